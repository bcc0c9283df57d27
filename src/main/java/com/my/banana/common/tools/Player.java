package com.my.banana.common.tools;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;

import com.my.banana.MyApplication;
import com.my.banana.base.play.PlayController;
import com.my.banana.bl.db.UserManager;

/**
 * The app's hold on audio output. play takes the audio focus for a preview, so other apps go
 * quiet, and passes focus changes to the preview that sounds; stop ends that preview and gives
 * the focus back.
 */
public class Player {
    private static final AudioManager.OnAudioFocusChangeListener FOCUS_LISTENER = change -> {
        PlayController controller = PlayController.current();
        if (controller != null) {
            controller.onFocusChange(change == AudioManager.AUDIOFOCUS_GAIN,
                    change == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT || change == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        }
    };

    private static AudioManager audioManager() {
        return (AudioManager) MyApplication.getContext().getSystemService(Context.AUDIO_SERVICE);
    }

    public static void play() {
        audioManager().requestAudioFocus(FOCUS_LISTENER, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
    }

    public static void stop() {
        PlayController controller = PlayController.current();
        if (controller != null) {
            controller.stop();
        }
        audioManager().abandonAudioFocus(FOCUS_LISTENER);
    }

    public static boolean isVip() {
        return UserManager.getInstance().isVip();
    }

    /** A media file's length in ms, 0 when it can't be read. */
    public static long getDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String duration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return duration == null ? 0 : Long.parseLong(duration);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }
}
