package app.galtevex.cn;

import static app.galtevex.cn.TestSupport.answerPicker;
import static app.galtevex.cn.TestSupport.latestToast;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.Fragment;

import app.galtevex.cn.activity.FeedbackActivity;
import app.galtevex.cn.activity.MainActivity;
import app.galtevex.cn.activity.OpenVipActivity;
import app.galtevex.cn.activity.SettingActivity;
import app.galtevex.cn.constant.IntentKey;
import app.galtevex.cn.lansong.activity.VideoAddCoverActivity;
import app.galtevex.cn.lansong.activity.VideoAddWatermarkActivity;
import app.galtevex.cn.lansong.activity.VideoChangeVoiceActivity;
import app.galtevex.cn.lansong.activity.VideoCompressionActivity;
import app.galtevex.cn.lansong.activity.VideoCutActivity;
import app.galtevex.cn.lansong.activity.VideoPlayBackActivity;
import app.galtevex.cn.lansong.activity.VideoRotateActivity;
import app.galtevex.cn.lansong.activity.VideoSpeedActivity;
import app.galtevex.cn.util.FileUtil;

import com.example.administrator.myapplication.fragment.HomeMineFragment;
import com.example.administrator.myapplication.fragment.HomeVideoFragment;
import com.lansosdk.box.LanSoEditorBox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

/** Jobs 1 to 5: the start, the tabs, the exit, the mine page and the home video tools. */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return main;
    }

    private static <T extends Fragment> T fragment(MainActivity main, Class<T> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError(type + " not added");
    }

    @Test
    public void startShowsVideoToolsAndInitialisesTheSdk() {
        MainActivity main = start();
        assertTrue(fragment(main, HomeVideoFragment.class).isVisible());
        assertFalse(fragment(main, HomeMineFragment.class).isVisible());
        assertTrue(main.findViewById(R.id.ll_home_video).isSelected());
        assertTrue(LanSoEditorBox.getTempFileDir().startsWith(main.getCacheDir().getPath()));
    }

    @Test
    public void tabsSwitchBetweenVideoToolsAndMine() {
        MainActivity main = start();
        main.findViewById(R.id.ll_home_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment(main, HomeMineFragment.class).isVisible());
        assertFalse(fragment(main, HomeVideoFragment.class).isVisible());
        assertTrue(main.findViewById(R.id.ll_home_mine).isSelected());
        assertFalse(main.findViewById(R.id.ll_home_video).isSelected());

        main.findViewById(R.id.ll_home_video).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(fragment(main, HomeVideoFragment.class).isVisible());
        assertFalse(fragment(main, HomeMineFragment.class).isVisible());
    }

    @Test
    public void backTwiceExits() {
        MainActivity main = start();
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("再按一次退出程序", latestToast());
        assertFalse(main.isFinishing());

        main.onBackPressed();
        assertTrue(main.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void backPressesMoreThanTwoSecondsApartOnlyToast() throws Exception {
        MainActivity main = start();
        main.onBackPressed();
        Thread.sleep(2500);
        main.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowToast.shownToastCount());
        assertFalse(main.isFinishing());
    }

    @Test
    public void eachMineEntryOpensItsScreenWhoseBackClosesIt() {
        MainActivity main = start();
        main.findViewById(R.id.ll_home_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        int[] entries = {R.id.mSettingLl, R.id.mProblemReportLayout, R.id.mOpenVipTv};
        Class<?>[] screens = {SettingActivity.class, FeedbackActivity.class, OpenVipActivity.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            Activity screen = Robolectric.buildActivity(screens[i].asSubclass(Activity.class), opened).setup().get();
            screen.findViewById(R.id.mBackIv).performClick();
            assertTrue(screens[i].getSimpleName(), screen.isFinishing());
        }
    }

    @Test
    public void feedbackTabsStayExclusive() {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        assertTrue(feedback.findViewById(R.id.mQQTv).isSelected());
        assertFalse(feedback.findViewById(R.id.mWeChatTv).isSelected());
        feedback.findViewById(R.id.mWeChatTv).performClick();
        assertFalse(feedback.findViewById(R.id.mQQTv).isSelected());
        assertTrue(feedback.findViewById(R.id.mWeChatTv).isSelected());
        feedback.findViewById(R.id.mQQTv).performClick();
        assertTrue(feedback.findViewById(R.id.mQQTv).isSelected());
        assertFalse(feedback.findViewById(R.id.mWeChatTv).isSelected());
    }

    @Test
    public void inviteDialogClosesFromItsIcon() {
        MainActivity main = start();
        main.findViewById(R.id.ll_home_mine).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.mInviteLayout).performClick();
        Dialog invite = ShadowDialog.getLatestDialog();
        assertTrue(invite.isShowing());
        invite.findViewById(R.id.mCloseIv).performClick();
        assertFalse(invite.isShowing());
    }

    @Test
    public void eachToolEntryPicksAVideoAndOpensItsScreenWithThePath() throws Exception {
        File video = tmp.newFile("picked.mp4");
        MainActivity main = start();
        int[] entries = {R.id.mVideoCutTv, R.id.mVideoCompressTv, R.id.mVideoPlayBackTv, R.id.mVideoRotateTv,
                R.id.mVideoSpeedTv, R.id.mVideoChangeVoiceTv, R.id.mVideoAddCoverTv, R.id.mVideoAddWatermarkTv};
        Class<?>[] screens = {VideoCutActivity.class, VideoCompressionActivity.class, VideoPlayBackActivity.class,
                VideoRotateActivity.class, VideoSpeedActivity.class, VideoChangeVoiceActivity.class,
                VideoAddCoverActivity.class, VideoAddWatermarkActivity.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            Intent picker = answerPicker(main, video);
            assertEquals("video/*", picker.getType());
            Intent opened = shadowOf(main).getNextStartedActivity();
            assertEquals(screens[i].getName(), opened.getComponent().getClassName());
            assertEquals(video.getPath(), opened.getStringExtra(IntentKey.VIDEO_PATH));
        }
    }

    /** Answers a content Uri with the file path its row names. */
    public static class FilesProvider extends TestSupport.QueryProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{"_data"});
            cursor.addRow(new Object[]{"/storage/emulated/0/DCIM/" + uri.getLastPathSegment()});
            return cursor;
        }
    }

    @Test
    public void fileUtilFindsTheFileBehindContentAndFileUris() throws Exception {
        MainActivity main = start();
        Robolectric.setupContentProvider(FilesProvider.class, "test.files");
        assertEquals("/storage/emulated/0/DCIM/a.mp4",
                FileUtil.getFilePathByUri(main, Uri.parse("content://test.files/video/a.mp4")));
        File file = tmp.newFile("b.mp4");
        assertEquals(file, FileUtil.getFileByUri(Uri.fromFile(file), main));

        Files.write(file.toPath(), new byte[]{1, 2, 3});
        File copy = new File(FileUtil.copyFileToDCIM(file.getPath()));
        assertTrue(copy.getPath().contains("DCIM"));
        assertEquals(3, copy.length());
    }
}
