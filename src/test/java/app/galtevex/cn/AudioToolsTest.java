/*
 * Drives the speed, voice, music and watermark screens end to end, using media files generated in
 * a temporary folder. Each test opens a screen on a clip, taps its buttons or sends touches to its
 * views, and waits for background work with waitFor and idleFor. It then checks the preview screen
 * that was started, the sheets shown, the latest toast or the file saved in DCIM. Results are
 * measured with TestSupport's duration, maxVolume and rgbAt.
 */
package app.galtevex.cn;

import static app.galtevex.cn.TestSupport.answerCropper;
import static app.galtevex.cn.TestSupport.answerPicker;
import static app.galtevex.cn.TestSupport.clip;
import static app.galtevex.cn.TestSupport.duration;
import static app.galtevex.cn.TestSupport.ffmpeg;
import static app.galtevex.cn.TestSupport.idleFor;
import static app.galtevex.cn.TestSupport.latestToast;
import static app.galtevex.cn.TestSupport.maxVolume;
import static app.galtevex.cn.TestSupport.open;
import static app.galtevex.cn.TestSupport.picture;
import static app.galtevex.cn.TestSupport.rgbAt;
import static app.galtevex.cn.TestSupport.savedInDcim;
import static app.galtevex.cn.TestSupport.surfaceAvailable;
import static app.galtevex.cn.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.galtevex.cn.constant.IntentKey;
import app.galtevex.cn.lansong.adapter.LocalMusicAdapter;
import app.galtevex.cn.lansong.activity.LocalMusicActivity;
import app.galtevex.cn.lansong.activity.VideoAddWatermarkActivity;
import app.galtevex.cn.lansong.activity.VideoChangeVoiceActivity;
import app.galtevex.cn.lansong.activity.VideoPreviewActivity;
import app.galtevex.cn.lansong.activity.VideoSpeedActivity;
import app.galtevex.cn.lansong.entity.LansongLocalMusicEntity;
import app.galtevex.cn.lansong.weight.StickerItem;
import app.galtevex.cn.lansong.weight.StickerView;

import com.lansosdk.videoeditor.LansongWatermarkEntity;
import com.xw.repo.BubbleSeekBar;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** Jobs 11 to 14 and 16: speed, change voice, local music, voice record and add watermark. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AudioToolsTest {
    /**
     * A new folder for each test holds the generated clips, tones and pictures.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Before each test the microphone permission is granted and external storage reads as mounted,
     * since the tests record and save there.
     */
    @Before
    public void device() {
        TestSupport.playAnyMedia();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    /** The file shown by the preview screen that the activity opened. */
    private static File openedPreview(Activity activity) {
        // The test waits until some screen has been started, then takes it off the queue; any
        // screen other than the preview fails the test.
        waitFor("the preview", () -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(VideoPreviewActivity.class.getName(), preview.getComponent().getClassName());
        // The exported file is read from the same extra that LaunchUtil writes the path under.
        return new File(preview.getStringExtra(IntentKey.VIDEO_PATH));
    }

    /** Taps "预览", which answers only once the mix has finished and the player is back. */
    private static File previewAfterTheMix(Activity activity) {
        // Each try taps again and then gives the screen 100 ms, so a tap made before the mix is
        // ready is simply repeated until one of them starts the preview.
        waitFor("the mix", () -> {
            activity.findViewById(R.id.mBaseRightTitleTv).performClick();
            idleFor(100);
            return shadowOf(activity).peekNextStartedActivity() != null;
        });
        return openedPreview(activity);
    }

    @Test
    public void speedExportsAtTheChosenSpeedAndOpensThePreview() throws Exception {
        File video = clip(tmp.getRoot(), "clip.mp4", "red", 4);
        VideoSpeedActivity speed = open(VideoSpeedActivity.class, video);
        TextView play = speed.findViewById(R.id.mSpeedStartPlayBtn);
        // With each tap the label switches between "播放" and "暂停".
        play.performClick();
        assertEquals("播放", play.getText().toString());
        play.performClick();
        assertEquals("暂停", play.getText().toString());

        ((BubbleSeekBar) speed.findViewById(R.id.mSpeedBubbleSeekBar)).setProgress(100);
        // With the seek bar set to 100, the 4-second clip must come back at 2 seconds within 0.15,
        // which means that setting doubles the speed.
        speed.findViewById(R.id.mBaseRightTitleTv).performClick();
        File exported = openedPreview(speed);
        assertEquals(2.0, duration(exported), 0.15);
    }

    @Test
    public void originalSoundToggleMixesASilentTrack() throws Exception {
        File video = clip(tmp.getRoot(), "clip.mp4", "red", 2);
        VideoChangeVoiceActivity change = open(VideoChangeVoiceActivity.class, video);
        TextView toggle = change.findViewById(R.id.mSpeedCloseOrOpenBtn);
        // Turning the original sound off relabels the button "打开原声".
        toggle.performClick();
        assertEquals("打开原声", toggle.getText().toString());

        File mixed = previewAfterTheMix(change);
        // The mix must be a new file of the same 2 seconds whose loudest point is below -80 dB
        // while the source peaks above -20 dB, which shows the sound was replaced by silence.
        assertNotEquals(video, mixed);
        assertEquals(2.0, duration(mixed), 0.1);
        assertTrue(maxVolume(mixed, "") < -80);
        assertTrue(maxVolume(video, "") > -20);
    }

    /**
     * The 100 ms wait lets a just-shown sheet be committed before it is looked up by tag; the
     * result is null when no such sheet is showing.
     */
    private static Fragment sheet(AppCompatActivity activity, String tag) {
        idleFor(100);
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Builds a one-pointer event at x 10 and the given y with no meta state, and sends it straight
     * to the view's dispatch.
     */
    private static void touch(View view, int action, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, 10, y, 0));
    }

    /** Holds the talk button while the microphone records a tone of this frequency, then lets go at y. */
    private static void record(AppCompatActivity activity, int frequency, float releaseY) throws Exception {
        // A one-second tone of the given frequency is written as speedAudioRecord.3gp in external
        // storage between the press and the release, so the file there holds a known sound.
        View talk = sheet(activity, "voice_record").getView().findViewById(R.id.mPressToSpeakTv);
        touch(talk, MotionEvent.ACTION_DOWN, 10);
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=" + frequency + ":duration=1", "-c:a", "aac", "-f", "3gp",
                new File(Environment.getExternalStorageDirectory(), "speedAudioRecord.3gp").getPath());
        // At -50 the finger ends above the button, the slide-up that cancels; at 10 it stays on
        // the button.
        touch(talk, MotionEvent.ACTION_MOVE, releaseY);
        touch(talk, MotionEvent.ACTION_UP, releaseY);
        idleFor(100);
    }

    /** Taps "选择音乐" on the sheet and answers the music list with this row, or backs out of it when null. */
    private static void answerMusicList(AppCompatActivity activity, View speedSheet, int resultCode,
                                        LansongLocalMusicEntity row) {
        speedSheet.findViewById(R.id.mMusicTv).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The launch for a result also sits in the plain started queue, and taking it off there
        // keeps openedPreview from taking it for the preview.
        shadowOf(activity).getNextStartedActivity();
        assertEquals(LocalMusicActivity.class.getName(), pick.getComponent().getClassName());
        // A null row sends back no intent at all.
        shadowOf(activity).receiveResult(pick, resultCode, row == null ? null : new Intent().putExtra("result", row));
    }

    @Test
    public void chosenMusicAndRecordedVoiceAreMixedIn() throws Exception {
        // The clip's audio is silent, so any sound in the mix comes from the music or the voice.
        File video = new File(tmp.getRoot(), "quiet.mp4");
        ffmpeg("-f", "lavfi", "-i", "color=c=red:s=320x240:r=25:d=2", "-f", "lavfi", "-i", "anullsrc=r=44100:cl=stereo",
                "-c:v", "libx264", "-pix_fmt", "yuv420p", "-c:a", "aac", "-shortest", video.getPath());
        File music = new File(tmp.getRoot(), "low.m4a");
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=100:duration=3", music.getPath());
        VideoChangeVoiceActivity change = open(VideoChangeVoiceActivity.class, video);

        change.findViewById(R.id.mSpeedAddMusicBtn).performClick();
        View speedSheet = sheet(change, "speed").getView();
        // The row's path is the 100 Hz tone and its duration, 3000 ms, matches that file.
        answerMusicList(change, speedSheet, 200, new LansongLocalMusicEntity(0, "low", "tone", music.getPath(), 3000));
        speedSheet.findViewById(R.id.mRecordingTv).performClick();
        // The voice is a 3000 Hz tone, far from the music's 100 Hz, so the filters below can tell
        // the two apart.
        record(change, 3000, 10);
        speedSheet.findViewById(R.id.mCompleteTv).performClick();

        File mixed = previewAfterTheMix(change);
        // A doubled 300 Hz low-pass leaves only the music and a doubled 1500 Hz high-pass leaves
        // only the voice; each must peak above -30 dB, so both were mixed in.
        assertTrue(maxVolume(mixed, "lowpass=f=300,lowpass=f=300") > -30);
        assertTrue(maxVolume(mixed, "highpass=f=1500,highpass=f=1500") > -30);
    }

    @Test
    public void backingOutOfTheMusicListKeepsTheSheetAndMixesTheVoice() throws Exception {
        File video = clip(tmp.getRoot(), "clip.mp4", "red", 1);
        VideoChangeVoiceActivity change = open(VideoChangeVoiceActivity.class, video);
        change.findViewById(R.id.mSpeedAddMusicBtn).performClick();
        View speedSheet = sheet(change, "speed").getView();
        speedSheet.findViewById(R.id.mRecordingTv).performClick();
        record(change, 3000, 10);
        // The music list is opened after recording and then cancelled; the sheet must keep the
        // voice so that the mix still yields a new file.
        answerMusicList(change, speedSheet, Activity.RESULT_CANCELED, null);
        speedSheet.findViewById(R.id.mCompleteTv).performClick();

        assertNotEquals(video, previewAfterTheMix(change));
    }

    @Test
    public void aChosenRowWithoutSoundStillMixesTheVideosOwnSound() throws Exception {
        File video = clip(tmp.getRoot(), "clip.mp4", "red", 1);
        VideoChangeVoiceActivity change = open(VideoChangeVoiceActivity.class, video);
        change.findViewById(R.id.mSpeedAddMusicBtn).performClick();
        View speedSheet = sheet(change, "speed").getView();
        // The row's path "assets" and zero duration give no sound of its own, yet the mix must be
        // new and keep the clip's sound above -30 dB.
        answerMusicList(change, speedSheet, 200, new LansongLocalMusicEntity(0, "ring", "", "assets", 0));
        speedSheet.findViewById(R.id.mCompleteTv).performClick();

        File mixed = previewAfterTheMix(change);
        assertNotEquals(video, mixed);
        assertTrue(maxVolume(mixed, "") > -30);
    }

    @Test
    public void voiceSheetRecordsPlaysClearsAndCompletes() throws Exception {
        VideoChangeVoiceActivity change = open(VideoChangeVoiceActivity.class, clip(tmp.getRoot(), "clip.mp4", "red", 1));
        change.findViewById(R.id.mSpeedAddMusicBtn).performClick();
        Fragment speedSheet = sheet(change, "speed");
        View view = speedSheet.getView();
        view.findViewById(R.id.mRecordingTv).performClick();
        // After a recording, the play controls replace the record button and the recording sheet
        // has closed.
        record(change, 1000, 10);
        assertEquals(View.VISIBLE, view.findViewById(R.id.mPlayLl).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.mRecordingTv).getVisibility());
        assertNull(sheet(change, "voice_record"));

        view.findViewById(R.id.mPlayTv).performClick();
        // No toast is expected on playing; when one does appear, the assertion message shows its
        // text.
        assertEquals(latestToast(), 0, ShadowToast.shownToastCount());
        view.findViewById(R.id.mClearTv).performClick();
        assertEquals(View.VISIBLE, view.findViewById(R.id.mRecordingTv).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.mPlayLl).getVisibility());
        view.findViewById(R.id.mCompleteTv).performClick();
        // Completing closes the speed sheet.
        assertNull(sheet(change, "speed"));
    }

    @Test
    public void slidingUpCancelsTheRecording() throws Exception {
        VideoChangeVoiceActivity change = open(VideoChangeVoiceActivity.class, clip(tmp.getRoot(), "clip.mp4", "red", 1));
        change.findViewById(R.id.mSpeedAddMusicBtn).performClick();
        View view = sheet(change, "speed").getView();
        view.findViewById(R.id.mRecordingTv).performClick();
        View recorder = sheet(change, "voice_record").getView();
        // The release lands above the button, so the hint must read the release-to-cancel text, no
        // play controls appear and nothing is toasted.
        record(change, 1000, -50);
        assertEquals(change.getString(R.string.release_to_cancel),
                ((TextView) recorder.findViewById(R.id.recording_hint)).getText().toString());
        assertEquals(View.GONE, view.findViewById(R.id.mPlayLl).getVisibility());
        assertEquals(latestToast(), 0, ShadowToast.shownToastCount());
    }

    /** The device's music: one long song, one short song and one long recording that is not music. */
    public static class MusicProvider extends TestSupport.QueryProvider {
        /**
         * Every query gets these same three rows whatever its arguments, so any filtering seen in
         * the list is done by the music screen.
         */
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST,
                    MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.IS_MUSIC});
            cursor.addRow(new Object[]{"Long song", "Singer", 30000L, "/music/long.mp3", 1});
            cursor.addRow(new Object[]{"Short song", "Singer", 29999L, "/music/short.mp3", 1});
            cursor.addRow(new Object[]{"Memo", "Me", 60000L, "/music/memo.mp3", 0});
            return cursor;
        }
    }

    @Test
    public void localMusicListsMusicOfThirtySecondsOrMoreAndReturnsTheTappedRow() {
        // The provider is registered under the MediaStore authority so that the music screen's
        // query reaches it.
        Robolectric.setupContentProvider(MusicProvider.class, MediaStore.AUTHORITY);
        LocalMusicActivity music = Robolectric.buildActivity(LocalMusicActivity.class).setup().get();
        RecyclerView list = music.findViewById(R.id.mMusicListRecyclerView);
        List<LansongLocalMusicEntity> rows = ((LocalMusicAdapter) list.getAdapter()).getMusicEntityList();
        // The assets root holds no .m4r, so only device music is listed.
        List<String> titles = new ArrayList<>();
        for (LansongLocalMusicEntity row : rows) {
            titles.add(row.getTitle());
        }
        // Only the first row qualifies: 29999 ms is one millisecond short and the memo's IS_MUSIC
        // is 0, so exactly 30000 ms counts as long enough.
        assertEquals(Collections.singletonList("Long song"), titles);

        // Scrolling makes the last row's holder exist before it is looked up.
        list.scrollToPosition(rows.size() - 1);
        idleFor(100);
        View longSong = list.findViewHolderForAdapterPosition(rows.size() - 1).itemView;
        assertEquals("Long song", ((TextView) longSong.findViewById(R.id.sMusicNameTv)).getText().toString());
        longSong.performClick();
        // A tap answers 200 with the tapped row under "result" and finishes the list.
        assertEquals(200, shadowOf(music).getResultCode());
        LansongLocalMusicEntity picked = (LansongLocalMusicEntity) shadowOf(music).getResultIntent().getSerializableExtra("result");
        assertEquals("/music/long.mp3", picked.getUrl());
        assertTrue(music.isFinishing());
    }

    @Test
    public void watermarkEntityTravelsWithItsLogo() throws Exception {
        Bitmap logo = Bitmap.createBitmap(20, 10, Bitmap.Config.ARGB_8888);
        logo.eraseColor(Color.RED);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Writing and reading back the entity checks that the logo's size and pixel colours
        // survive the round trip as well as its position.
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(new LansongWatermarkEntity(logo, 30f, 40f, -1));
        }
        LansongWatermarkEntity copy = (LansongWatermarkEntity) new ObjectInputStream(
                new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals(30f, copy.getLogoCenterX(), 0f);
        assertEquals(20, copy.getLogoBitmap().getWidth());
        assertEquals(Color.RED, copy.getLogoBitmap().getPixel(5, 5));
    }

    @Test
    public void watermarkWithoutAStickerAsksForOne() throws Exception {
        VideoAddWatermarkActivity mark = open(VideoAddWatermarkActivity.class, clip(tmp.getRoot(), "clip.mp4", "blue", 1));
        mark.findViewById(R.id.mAddWaterMarkBtn).performClick();
        // Adding with no sticker placed only toasts "请添加水印".
        assertEquals("请添加水印", latestToast());
    }

    @Test
    public void watermarkBurnsTheDraggedStickerInAtItsPlace() throws Exception {
        File video = clip(tmp.getRoot(), "clip.mp4", "blue", 1);
        VideoAddWatermarkActivity mark = open(VideoAddWatermarkActivity.class, video);
        // The player's surface is made available and the screen gets 400 ms before a sticker is
        // added.
        surfaceAvailable(mark, R.id.mVideoPlaySurface);
        idleFor(400);
        mark.findViewById(R.id.signTv).performClick();
        // A 200 by 200 red picture is picked and the crop answered, which must add exactly one
        // sticker.
        answerPicker(mark, picture(tmp.getRoot(), "logo.png", "red", 200, 200));
        answerCropper(mark);
        StickerView stickers = mark.findViewById(R.id.mAddWaterMarkView);
        assertEquals(1, stickers.bank.size());
        StickerItem sticker = stickers.bank.get(0);
        float x = sticker.dstRect.centerX();
        float y = sticker.dstRect.centerY();
        long t = SystemClock.uptimeMillis();
        // A down on the sticker's centre grabs it, the move shifts it 60 left and 20 down, and the
        // up lets go.
        stickers.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        stickers.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, x - 60, y + 20, 0));
        stickers.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x - 60, y + 20, 0));
        // The sticker's rectangle must move by exactly the finger's 60 pixels.
        assertEquals(x - 60, sticker.dstRect.centerX(), 0.01f);

        mark.findViewById(R.id.mAddWaterMarkBtn).performClick();
        // The export counts as done once the "保存成功" toast appears.
        waitFor("the export", () -> "保存成功".equals(latestToast()));
        View surface = mark.findViewById(R.id.mVideoPlaySurface);
        // View coordinates are scaled to the 320 by 240 clip; for example, a centre at 540 on a
        // 1080-wide surface lands at x 160.
        int videoX = Math.round(sticker.dstRect.centerX() * 320 / surface.getWidth());
        int videoY = Math.round(sticker.dstRect.centerY() * 240 / surface.getHeight());
        File saved = savedInDcim();
        // At 0.5 s the pixel under the sticker's centre must be red, and a pixel near the top
        // right must still be blue.
        assertTrue(rgbAt(saved, 0.5, videoX, videoY)[0] > 200);
        assertTrue(rgbAt(saved, 0.5, 319 - videoX / 4, 10)[2] > 200);
        // The sticker is scaled to video pixels as its place is: red just inside its edge, blue just outside.
        float halfHeight = sticker.dstRect.height() / 2 * 240 / surface.getHeight();
        assertTrue(rgbAt(saved, 0.5, videoX, Math.round(videoY - halfHeight * 0.85f))[0] > 200);
        assertTrue(rgbAt(saved, 0.5, videoX, Math.round(videoY - halfHeight * 1.15f))[2] > 200);
    }
}
