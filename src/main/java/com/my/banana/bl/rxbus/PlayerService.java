/*
 * Plays one file per start command in the background. Each command first releases any player still
 * running, then prepares the new path asynchronously and starts it once ready. The service stops
 * itself when playback completes or setup fails, and onDestroy frees the player.
 */
package com.my.banana.bl.rxbus;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * Plays a work in the background: the intent's "path" extra. Stopping the service stops it.
 */
public class PlayerService extends Service {
    private MediaPlayer mediaPlayer;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Releasing first means a new start replaces the sound that is playing instead of
        // overlapping it.
        release();
        try {
            mediaPlayer = new MediaPlayer();
            mediaPlayer.setDataSource(intent.getStringExtra("path"));
            // prepareAsync returns at once; playback begins only when the prepared listener fires.
            mediaPlayer.setOnPreparedListener(MediaPlayer::start);
            mediaPlayer.setOnCompletionListener(mp -> stopSelf());
            mediaPlayer.prepareAsync();
        } catch (Exception e) {
            // A missing path or intent, or a source that setDataSource rejects, throws here and
            // ends the service.
            stopSelf();
        }
        // The system does not restart the service after killing its process.
        return START_NOT_STICKY;
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onDestroy() {
        release();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
