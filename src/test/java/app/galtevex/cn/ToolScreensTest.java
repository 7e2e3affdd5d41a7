package app.galtevex.cn;

import static app.galtevex.cn.TestSupport.answerCropper;
import static app.galtevex.cn.TestSupport.answerPicker;
import static app.galtevex.cn.TestSupport.clip;
import static app.galtevex.cn.TestSupport.duration;
import static app.galtevex.cn.TestSupport.idleFor;
import static app.galtevex.cn.TestSupport.latestToast;
import static app.galtevex.cn.TestSupport.picture;
import static app.galtevex.cn.TestSupport.probe;
import static app.galtevex.cn.TestSupport.rgbAt;
import static app.galtevex.cn.TestSupport.savedInDcim;
import static app.galtevex.cn.TestSupport.surfaceAvailable;
import static app.galtevex.cn.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.galtevex.cn.constant.IntentKey;
import app.galtevex.cn.lansong.activity.VideoAddCoverActivity;
import app.galtevex.cn.lansong.activity.VideoCompressionActivity;
import app.galtevex.cn.lansong.activity.VideoCutActivity;
import app.galtevex.cn.lansong.activity.VideoPlayBackActivity;
import app.galtevex.cn.lansong.activity.VideoPreviewActivity;
import app.galtevex.cn.lansong.activity.VideoRotateActivity;
import app.galtevex.cn.lansong.weight.ThumbnailView;
import app.galtevex.cn.util.BitmapUtil;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;

/** Jobs 6 to 10, 15 and 17: preview, compress, reverse, rotate, cut and add cover, on clips made here. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ToolScreensTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Before
    public void deviceMedia() {
        TestSupport.playAnyMedia();
    }

    /** Opens the screen and reports its surface, as the device does. */
    private static <T extends Activity> T open(Class<T> screen, File video) {
        T activity = TestSupport.open(screen, video);
        surfaceAvailable(activity, R.id.mVideoPlaySurface);
        idleFor(600);
        return activity;
    }

    private static void save(Activity activity) {
        activity.findViewById(R.id.mBaseRightTitleTv).performClick();
        waitFor("the save", () -> "保存成功".equals(latestToast()));
    }

    /** Whether the play/pause button shows this picture. */
    private static boolean shows(Activity activity, int drawable) {
        ImageView button = activity.findViewById(R.id.mVideoPauseIv);
        return button.getDrawable().getConstantState() == activity.getDrawable(drawable).getConstantState();
    }

    @Test
    public void previewPlaysPausesAndSavesACopyToDcim() throws Exception {
        File video = clip(tmp.getRoot(), "clip.mp4", "red", 1);
        VideoPreviewActivity preview = open(VideoPreviewActivity.class, video);
        assertTrue(shows(preview, R.drawable.lansong_video_play));
        preview.findViewById(R.id.mVideoPauseIv).performClick();
        assertTrue(shows(preview, R.drawable.lansong_video_pause));

        save(preview);
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(savedInDcim().toPath()));
    }

    @Test
    public void unsupportedFileShowsTheHintAndPlaysNothing() throws Exception {
        File text = tmp.newFile("notes.mp4");
        Files.write(text.toPath(), "not a video".getBytes());
        VideoPreviewActivity preview = open(VideoPreviewActivity.class, text);
        AlertDialog hint = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(hint).getMessage().toString().contains("不支持当前视频格式"));
        hint.dismiss();
        // With no player, the play button answers with the hint again.
        preview.findViewById(R.id.mVideoPauseIv).performClick();
        assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    @Test
    public void compressLowersTheBitRateAndSaveCopiesTheResult() throws Exception {
        File video = clip(tmp.getRoot(), "busy.mp4", "testsrc2", 2);
        VideoCompressionActivity compress = open(VideoCompressionActivity.class, video);
        compress.findViewById(R.id.mThreePercentBtn).performClick();
        waitFor("the compression", () -> "压缩成功".equals(latestToast()));

        save(compress);
        long before = Long.parseLong(probe(video, "v", "stream=bit_rate"));
        long after = Long.parseLong(probe(savedInDcim(), "v", "stream=bit_rate"));
        assertTrue(after + " vs " + before, after < before * 0.6);
    }

    @Test
    public void compressionThatFailsSaysSoAndSaveCopiesTheSource() throws Exception {
        // Matroska gives no per-stream bit rate, so there is nothing to compress from.
        File video = new File(tmp.getRoot(), "clip.mkv");
        TestSupport.ffmpeg("-f", "lavfi", "-i", "testsrc2=s=320x240:r=25:d=1", "-c:v", "libx264", video.getPath());
        VideoCompressionActivity compress = open(VideoCompressionActivity.class, video);
        compress.findViewById(R.id.mThreePercentBtn).performClick();
        waitFor("the failure", () -> "压缩失败".equals(latestToast()));

        save(compress);
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(savedInDcim().toPath()));
    }

    @Test
    public void reverseThatFailsShowsTheHintAndKeepsNoResult() throws Exception {
        File video = clip(tmp.getRoot(), "clip.mp4", "red", 1);
        VideoPlayBackActivity reverse = open(VideoPlayBackActivity.class, video);
        assertTrue(video.delete());
        reverse.findViewById(R.id.mPlayBackBtn).performClick();
        waitFor("the hint", () -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertTrue(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString().contains("视频执行错误"));
        assertEquals("", reverse.getDstPath());
    }

    @Test
    public void reverseRunsOnceAndSaveCopiesTheReversedVideo() throws Exception {
        File red = clip(tmp.getRoot(), "red.mp4", "red", 1);
        File blue = clip(tmp.getRoot(), "blue.mp4", "blue", 1);
        File video = new File(tmp.getRoot(), "redThenBlue.mp4");
        TestSupport.ffmpeg("-i", red.getPath(), "-i", blue.getPath(), "-filter_complex",
                "[0:v][0:a][1:v][1:a]concat=n=2:v=1:a=1", video.getPath());
        VideoPlayBackActivity reverse = open(VideoPlayBackActivity.class, video);
        reverse.findViewById(R.id.mPlayBackBtn).performClick();
        waitFor("the reverse", () -> !reverse.getDstPath().isEmpty());
        reverse.findViewById(R.id.mPlayBackBtn).performClick();
        assertEquals("视频已经倒序", latestToast());

        save(reverse);
        File saved = savedInDcim();
        assertTrue(rgbAt(saved, 0.1, 160, 120)[2] > 200);
        assertTrue(rgbAt(saved, 1.8, 160, 120)[0] > 200);
    }

    @Test
    public void rotateSaveWritesTheRotation() throws Exception {
        File video = clip(tmp.getRoot(), "clip.mp4", "red", 1);
        VideoRotateActivity rotate = open(VideoRotateActivity.class, video);
        rotate.findViewById(R.id.mChooseRightBtn).performClick();
        save(rotate);
        assertEquals("90", probe(savedInDcim(), "v", "stream_side_data=rotation"));
    }

    @Test
    public void rotateAngleWrapsBothWays() throws Exception {
        VideoRotateActivity rotate = open(VideoRotateActivity.class, clip(tmp.getRoot(), "clip.mp4", "red", 1));
        View surface = rotate.findViewById(R.id.mVideoPlaySurface);
        rotate.findViewById(R.id.mChooseLeftBtn).performClick();
        assertEquals(270f, surface.getRotation(), 0f);
        for (int i = 0; i < 3; i++) {
            rotate.findViewById(R.id.mChooseLeftBtn).performClick();
        }
        assertEquals(0f, surface.getRotation(), 0f);
        for (int i = 0; i < 4; i++) {
            rotate.findViewById(R.id.mChooseRightBtn).performClick();
        }
        assertEquals(360f, surface.getRotation(), 0f);
        rotate.findViewById(R.id.mChooseRightBtn).performClick();
        assertEquals(90f, surface.getRotation(), 0f);
    }

    private static void drag(View view, float fromX, float toX) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, toX, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 10, 0));
    }

    @Test
    public void cutShowsTheFramesAndSavesTheDraggedRange() throws Exception {
        File video = clip(tmp.getRoot(), "clip.mp4", "testsrc2", 8);
        VideoCutActivity cut = open(VideoCutActivity.class, video);
        LinearLayout strip = cut.findViewById(R.id.mVideoCutLl);
        waitFor("the thumbnails", () -> strip.getChildCount() == 15);
        assertTrue(((ImageView) strip.getChildAt(0)).getDrawable() != null);

        ThumbnailView borders = cut.findViewById(R.id.mVideoCutThumbnailView);
        drag(borders, borders.getWidth() - 1, borders.getWidth() / 2f);
        waitFor("the cut", () -> !cut.getDstPath().isEmpty());
        save(cut);
        assertEquals(4.0, duration(savedInDcim()), 0.15);
    }

    @Test
    public void cutOfAClipWithoutSoundUsesTheVideoLengthAndPlaysAgainAfterAPause() throws Exception {
        File video = new File(tmp.getRoot(), "silent.mp4");
        TestSupport.ffmpeg("-f", "lavfi", "-i", "testsrc2=s=320x240:r=25:d=8", "-c:v", "libx264", "-pix_fmt", "yuv420p",
                video.getPath());
        ActivityController<VideoCutActivity> screen = Robolectric.buildActivity(VideoCutActivity.class,
                new Intent().putExtra(IntentKey.VIDEO_PATH, video.getPath())).setup();
        VideoCutActivity cut = screen.get();
        surfaceAvailable(cut, R.id.mVideoPlaySurface);
        idleFor(600);
        ThumbnailView borders = cut.findViewById(R.id.mVideoCutThumbnailView);
        drag(borders, borders.getWidth() - 1, borders.getWidth() / 2f);
        waitFor("the cut", () -> !cut.getDstPath().isEmpty());
        assertEquals(4.0, duration(new File(cut.getDstPath())), 0.15);

        // The pause released the player; the button plays the cut again.
        screen.pause().resume();
        cut.findViewById(R.id.mVideoPauseIv).performClick();
        idleFor(100);
        assertTrue(shows(cut, R.drawable.zanting));
    }

    @Test
    public void coverCropThatFailsOrIsCancelledLeavesTheVideoAsItIs() throws Exception {
        File video = clip(tmp.getRoot(), "clip.mp4", "blue", 1);
        File image = picture(tmp.getRoot(), "cover.png", "red", 640, 360);
        VideoAddCoverActivity cover = open(VideoAddCoverActivity.class, video);
        for (int answer : new int[]{96, Activity.RESULT_CANCELED}) {
            cover.findViewById(R.id.mChooseCoverBtn).performClick();
            answerPicker(cover, image);
            Intent crop = shadowOf(cover).getNextStartedActivityForResult().intent;
            // The cropper's error answer carries no output.
            shadowOf(cover).receiveResult(crop, answer, answer == 96 ? new Intent() : null);
        }
        save(cover);
        assertArrayEquals(Files.readAllBytes(video.toPath()), Files.readAllBytes(savedInDcim().toPath()));
    }

    @Test
    public void zoomBitmapCropsTheCentreToTheTarget() {
        Bitmap wide = Bitmap.createBitmap(400, 200, Bitmap.Config.ARGB_8888);
        wide.eraseColor(Color.RED);
        new Canvas(wide).drawRect(100, 0, 300, 200, new Paint());
        Bitmap zoomed = BitmapUtil.zoomBitmap(wide, 100, 100);
        assertEquals(100, zoomed.getWidth());
        assertEquals(100, zoomed.getHeight());
        assertEquals(Color.BLACK, zoomed.getPixel(2, 50));
        assertEquals(Color.BLACK, zoomed.getPixel(97, 50));
    }

    @Test
    public void thumbnailBordersKeepTheMinimumInterval() {
        ThumbnailView borders = new ThumbnailView(Robolectric.buildActivity(Activity.class).get(), null);
        borders.layout(0, 0, 300, 50);
        borders.setMinInterval(3f, 10f);
        drag(borders, 299, 0);
        assertEquals(90f, borders.getRightInterval(), 0.01f);
        drag(borders, 0, 280);
        assertEquals(0f, borders.getLeftInterval(), 0.01f);
        drag(borders, 90, 200);
        drag(borders, 0, 150);
        assertEquals(110f, borders.getLeftInterval(), 0.01f);
        assertEquals(200f, borders.getRightInterval(), 0.01f);

        // Of a clip shorter than the minimum, the whole strip stays selected.
        borders.setMinInterval(3f, 2f);
        drag(borders, 110, 150);
        drag(borders, 200, 100);
        assertEquals(0f, borders.getLeftInterval(), 0.01f);
        assertEquals(300f, borders.getRightInterval(), 0.01f);
    }

    @Test
    public void addCoverPutsTheCroppedPictureOnTheFirstFrames() throws Exception {
        File video = clip(tmp.getRoot(), "clip.mp4", "blue", 2);
        File image = picture(tmp.getRoot(), "cover.png", "red", 640, 360);
        VideoAddCoverActivity cover = open(VideoAddCoverActivity.class, video);
        cover.findViewById(R.id.mChooseCoverBtn).performClick();
        assertEquals("image/*", answerPicker(cover, image).getType());
        answerCropper(cover);
        waitFor("the cover", () -> "更换成功".equals(latestToast()));

        save(cover);
        File saved = savedInDcim();
        int[] first = rgbAt(saved, 0, 160, 120);
        assertTrue(first[0] > 200 && first[2] < 60);
        assertTrue(rgbAt(saved, 1, 160, 120)[2] > 200);
        assertNotEquals(saved.length(), video.length());
    }
}
