/*
 * A hold-to-talk recording overlay: a host forwards a button's touch events and a completion
 * callback to onPressToSpeakBtnTouch, which drives the whole flow. A press asks for microphone
 * permission and then starts the recorder. A move switches between the send and cancel hints. A
 * release stops the recording, either sending it or silently discarding it, and the handler
 * advances a timer while recording. The recorder, the isRecording flag, the pressed state of the
 * stored view and lastClickTime are shared between these steps. Every recording goes to one fixed
 * file, so each new one overwrites the last.
 */
package app.galtevex.cn.lansong.weight;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.galtevex.cn.R;

import com.blankj.utilcode.util.PermissionUtils;
import com.blankj.utilcode.util.SDCardUtils;
import com.blankj.utilcode.util.ToastUtils;

import java.util.List;

public class VoiceRecorderView extends RelativeLayout {
    private MediaRecorder voiceRecorder = null;
    private String fileName = null;
    private static final String LOG_TAG = "AudioRecordTest";
    /**
     * Only messages with what == 1 are handled; startRecording posts the first one.
     */
    protected Handler micImageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Ticks once a second and reschedules itself only while a recording runs. stopRecording
            // removes any pending tick, so the count stops with the recorder.
            if (msg.what == 1 && voiceRecorder != null && isRecording) {
                currentSecond += 1000;
                timeShowTv.setText(getFormatHMS(currentSecond));
                micImageHandler.sendEmptyMessageDelayed(1, 1000);
            }
        }
    };
    protected ImageView micImage;
    protected TextView timeShowTv;
    protected TextView recordingHint;
    protected Context context;
    private EaseVoiceRecorderCallback recorderCallback;
    /**
     * Set on every release, even one that stops nothing, so startRecording can reject a new press
     * that comes too soon after it.
     */
    private long lastClickTime = 0;//用于记录上次点击的时间
    private static final int SPACE_TIME = 500;//用于控制点击的间隔时间
    /**
     * Holds elapsed milliseconds, not seconds: each tick adds 1000 and getFormatHMS divides by
     * 1000.
     */
    private int currentSecond;
    private boolean isRecording;
    private View view;

    public VoiceRecorderView(Context context) {
        super(context);
        init(context);
    }

    public VoiceRecorderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public VoiceRecorderView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        this.context = context;
        LayoutInflater.from(context).inflate(R.layout.lansong_widget_voice_recorder, this);
        micImage = findViewById(R.id.mic_image);
        recordingHint = findViewById(R.id.recording_hint);
        timeShowTv = findViewById(R.id.time_show_tv);
    }

    @SuppressLint("WrongConstant")
    public boolean onPressToSpeakBtnTouch(final View v, final MotionEvent event, EaseVoiceRecorderCallback recorderCallback) {
        this.recorderCallback = recorderCallback;
        this.view = v;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                PermissionUtils.permission(Manifest.permission.RECORD_AUDIO)
                        .callback(new PermissionUtils.FullCallback() {
                            @Override
                            public void onGranted(List<String> permissionsGranted) {
                                // The event is read again when the grant arrives, so recording
                                // starts only if that object still reports ACTION_DOWN.
                                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                    startRecording();
                                }
                            }

                            @Override
                            public void onDenied(List<String> permissionsDeniedForever,
                                                 List<String> permissionsDenied) {
                                ToastUtils.showShort("请开启应用麦克风权限");
                                stopRecording(false,false);
                            }
                        }).request();
                return true;
            case MotionEvent.ACTION_UP:
                lastClickTime = System.currentTimeMillis();
                // An unpressed view means startRecording never marked it or stopRecording already
                // cleared it, so there is nothing to stop.
                if (!v.isPressed()) {
                    return true;
                }
                // A negative y means the finger was lifted above the view's top edge, which
                // cancels; any other position sends.
                if (event.getY() < 0) {
                    stopRecording(false,true);
                } else {
                    stopRecording(true,false);
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (event.getY() < 0) {
                    showReleaseToCancelHint();
                } else {
                    showMoveUpToCancelHint();
                }
                return true;
            default:
                stopRecording(false,false);
                return false;
        }
    }

    private void startRecording() {
        try {
            // The view is marked pressed before the checks below, so the matching release still
            // reaches stopRecording and hides the overlay even when a check returns early.
            view.setPressed(true);
            // For example, a release at t followed by a press at t + 300 ms gives 300 < 500, so
            // the press is refused.
            if (System.currentTimeMillis() - lastClickTime < SPACE_TIME) {
                ToastUtils.showShort("请勿频繁操作");
                return;
            }
            if (!SDCardUtils.isSDCardEnableByEnvironment()) {
                ToastUtils.showShort("发送语音需要sdcard支持");
                return;
            }
            if (!isRecording && view.isPressed()) {
                if (voiceRecorder == null) {
                    voiceRecorder = new MediaRecorder();
                }
                // MediaRecorder needs the source, then the format, encoder and output file, all
                // set before prepare and start.
                voiceRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
                voiceRecorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
                voiceRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
                voiceRecorder.setOnErrorListener(new MediaRecorder.OnErrorListener() {

                    @Override
                    public void onError(MediaRecorder mr, int what, int extra) {
                        stopRecording(false,false);
                    }
                });
                fileName = Environment.getExternalStorageDirectory().getAbsolutePath();

                // The path is fixed, and this same string is what the callback later receives.
                fileName += "/speedAudioRecord.3gp";
                voiceRecorder.setOutputFile(fileName);

                voiceRecorder.prepare();
                voiceRecorder.start();
                isRecording = true;

                setVisibility(VISIBLE);
                showMoveUpToCancelHint();
                currentSecond = 0;
                timeShowTv.setText(getFormatHMS(currentSecond));
                // The first tick comes one second after start, so the label shows 00:00 and then
                // 00:01.
                micImageHandler.sendEmptyMessageDelayed(1, 1000);
            }
        } catch (Exception e) {
            // Any failure while setting up falls back to the hidden, unpressed state, and a
            // recorder that never started is freed so the next press builds a fresh one.
            stopRecording(false,false);
            if (voiceRecorder != null) {
                voiceRecorder.release();
                voiceRecorder = null;
            }
            Log.e(LOG_TAG, "prepare() failed");
        }
    }

    private void showReleaseToCancelHint() {
        recordingHint.setText(context.getString(R.string.release_to_cancel));
        recordingHint.setBackgroundResource(R.drawable.lansong_bg_voice_cancel_send);
        micImage.setImageResource(R.drawable.im_chehui_icon_quxiaofasong);
    }

    private void showMoveUpToCancelHint() {
        recordingHint.setText(context.getString(R.string.move_up_to_cancel));
        recordingHint.setBackgroundResource(R.color.translucent);
        micImage.setImageResource(R.drawable.im_yuyin_icon_fasong);
    }

    /**
     * isSend delivers the file, isCancel discards it silently, and both false shows a failure
     * toast. These effects apply only while a recording runs; the view, timer and visibility are
     * reset on every call.
     */
    private void stopRecording(boolean isSend,boolean isCancel) {
        try {
            view.setPressed(false);
            micImageHandler.removeMessages(1);
            setVisibility(View.GONE);
            if (isRecording) {
                isRecording = false;
                // stop throws when nothing was recorded yet; the recorder is freed either way.
                try {
                    voiceRecorder.stop();
                } finally {
                    voiceRecorder.release();
                    voiceRecorder = null;
                }
                // A denied permission calls this with both flags false, but isRecording is still
                // false then, so no failure toast appears.
                if (!isSend&&!isCancel) {
                    ToastUtils.showShort(context.getResources().getString(R.string.recoding_fail));
                }
                if (isSend){
                    // The path is handed over only after stop and release, so the callback gets a
                    // finished file.
                    recorderCallback.onVoiceRecordComplete(fileName);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    public interface EaseVoiceRecorderCallback {
        /**
         * on voice record complete
         */
        void onVoiceRecordComplete(String voiceFilePath);
    }

    /**
     * For example, 75000 ms becomes 75 s and then "01:15". Minutes are not wrapped into hours, so
     * 3600000 ms gives "60:00".
     */
    private String getFormatHMS(long time) {
        time = time / 1000;//总秒数
        int s = (int) (time % 60);//秒
        int m = (int) (time / 60);//分
        return String.format("%02d:%02d", m, s);
    }
}
