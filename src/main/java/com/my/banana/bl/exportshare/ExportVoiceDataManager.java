/*
 * Exposes the inherited MP3 conversion without any sharing step. Callers reach the single instance
 * through getInstance and get the result through their ResultCallback.
 */
package com.my.banana.bl.exportshare;

public class ExportVoiceDataManager extends BaseShareExportVoiceDataManage {

    private static ExportVoiceDataManager instance = null;

    public static ExportVoiceDataManager getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from each creating one.
        if (instance == null) {
            synchronized (ExportVoiceDataManager.class) {
                if (instance == null) {
                    instance = new ExportVoiceDataManager();
                }

            }

        }
        return instance;
    }


    /**
     * 只是将文件转换并储存到指定文件 (不分享)
     */
    public void convertToMp3(String sourceFile, String outFile, String aigc, ResultCallback callback) {
        super.convertMp3(sourceFile, outFile, aigc, callback);
    }

}
