/*
 * Listens to the FfmpgeCMD conversion that Mp3ExportCallback starts. It then finishes the export
 * by passing the MP3 name and output path to saveRenamedMp3 on the shared manager. Copy failures
 * go to the caller's convertCallback.
 */
package com.my.banana.bl.exportshare;

import com.my.banana.bl.ffmpeg.FfmpgeCMD;
import com.my.banana.common.utils.FileCleaner;

import java.io.File;
import java.io.IOException;

class Mp3ConvertCallback implements FfmpgeCMD.ProgressListener {

    final String mp3Name;
    final String outputPath;
    /**
     * The file at the manager's save path, which is copied over outputPath only when progress is
     * nonzero.
     */
    final File sourceFile;
    final Mp3ExportCallback mp3ExportCallback;

    Mp3ConvertCallback(Mp3ExportCallback mp3ExportCallback, String mp3Name, String outputPath, File sourceFile) {
        this.mp3ExportCallback = mp3ExportCallback;
        this.mp3Name = mp3Name;
        this.outputPath = outputPath;
        this.sourceFile = sourceFile;
    }

    @Override
    public void onProgress(int progress, long duration) {
        try {
            // Progress 0 saves what is already at outputPath. Any other value first copies
            // sourceFile over outputPath, then saves. An IOException is printed and reported as an
            // error.
            if (progress == 0) {
                mp3ExportCallback.shareExportManager.saveRenamedMp3(mp3ExportCallback.convertCallback, mp3Name, outputPath);

            } else {
                FileCleaner.copyFile(sourceFile, new File(outputPath));
                mp3ExportCallback.shareExportManager.saveRenamedMp3(mp3ExportCallback.convertCallback, mp3Name, outputPath);

            }
        } catch (IOException e) {
            e.printStackTrace();
            // String.valueOf turns a null exception message into the text "null", so onError never
            // receives null.
            mp3ExportCallback.convertCallback.onError(String.valueOf(e.getMessage()));
        }

    }

    /**
     * Status changes are ignored, so only onProgress completes the export.
     */
    @Override
    public void onStatusChanged(int status) {

    }
}
