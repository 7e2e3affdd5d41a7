package com.lansosdk.videoplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.view.Surface;

import java.io.IOException;

/**
 * Stand-in for the video SDK's player (native, no registry serves it): android.media.MediaPlayer
 * under the SDK's calls. The speed, once enabled, is applied when playback starts.
 */
public class VPlayer extends VideoPlayer {
    private final MediaPlayer player = new MediaPlayer();
    private boolean speedEnabled;
    private float speed = 1f;

    public VPlayer(Context context) {
    }

    public void setVideoPath(String path) {
        try {
            player.setDataSource(path);
        } catch (IOException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setOnPreparedListener(OnPlayerPreparedListener listener) {
        player.setOnPreparedListener(mp -> listener.onPrepared(this));
    }

    public void setOnSeekCompleteListener(OnPlayerSeekCompleteListener listener) {
        player.setOnSeekCompleteListener(mp -> listener.onSeekComplete(this));
    }

    public void setOnCompletionListener(OnPlayerCompletionListener listener) {
        player.setOnCompletionListener(mp -> listener.onCompletion(this));
    }

    public void prepareAsync() {
        player.prepareAsync();
    }

    public void setSurface(Surface surface) {
        player.setSurface(surface);
    }

    public void setSpeedEnable() {
        speedEnabled = true;
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        if (speedEnabled && player.isPlaying()) {
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
    }

    public void start() {
        if (speedEnabled) {
            player.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        }
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public void stop() {
        player.stop();
    }

    public void release() {
        player.release();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public int getVideoWidth() {
        return player.getVideoWidth();
    }

    public int getVideoHeight() {
        return player.getVideoHeight();
    }

    public void setLooping(boolean looping) {
        player.setLooping(looping);
    }
}
