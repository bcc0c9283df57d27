package com.my.banana.base.play;

import android.media.MediaPlayer;

/**
 * Plays one preview URL at a time on a MediaPlayer and tells its listener how it goes: onStart
 * while it loads and plays, onPaused when the app's audio focus is taken for a while, onStop and
 * onStopped when it ends or is stopped.
 */
public class PlayController {
    private static PlayController current;
    private MediaPlayer mediaPlayer;
    private PlayStateListener listener;
    private boolean playing;
    private boolean paused;

    public interface PlayStateListener {
        void onStart();

        void onStop();

        void onPaused();

        void onStopped();
    }

    public void setListener(PlayStateListener listener) {
        this.listener = listener;
    }

    public void play(String url) {
        release();
        current = this;
        playing = true;
        if (listener != null) {
            listener.onStart();
        }
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(url);
            mediaPlayer.setOnPreparedListener(MediaPlayer::start);
            mediaPlayer.setOnCompletionListener(mp -> stop());
            mediaPlayer.setOnErrorListener((mp, what, extra) -> {
                stop();
                return true;
            });
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            stop();
        }
    }

    public void stop() {
        boolean wasActive = playing || paused;
        release();
        if (wasActive && listener != null) {
            listener.onStop();
            listener.onStopped();
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public boolean isPaused() {
        return paused;
    }

    private void release() {
        playing = false;
        paused = false;
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
        if (current == this) {
            current = null;
        }
    }

    /** The preview that sounds now, if any. */
    public static PlayController current() {
        return current;
    }

    /** Audio focus lost for a while: pause; regained: go on; lost for good: stop. */
    public void onFocusChange(boolean gained, boolean transientLoss) {
        if (mediaPlayer == null) {
            return;
        }
        if (gained && paused) {
            mediaPlayer.start();
            paused = false;
            playing = true;
            if (listener != null) {
                listener.onStart();
            }
        } else if (!gained && transientLoss && playing) {
            mediaPlayer.pause();
            playing = false;
            paused = true;
            if (listener != null) {
                listener.onPaused();
            }
        } else if (!gained && !transientLoss) {
            stop();
        }
    }
}
