package com.my.banana.bl.db;

import com.my.banana.common.utils.AppStorage;

import java.io.Serializable;

/** A voice work: its text, voice, audio files and export state. */
public class TTSData implements Serializable {
    /** The work's creation time in ms, also its key in the store. */
    public long time;
    public int type;
    public String title;
    public String desc;
    public String text;
    public int textLength;
    public String voiceName;
    public String anchorid;
    public boolean isVip;
    public int coins;
    public boolean mp3Purchased;
    public String rawPcmFileName;
    public String mixPcmFileName;
    public String lrcFileName;
    public String mp3worksName;
    public String ossMp3Url;
    public String aigc;

    /** The work's mp3 in the works dir. */
    public String getMp3worksPath() {
        return AppStorage.getWorksDir() + mp3worksName;
    }

    /** The exported copy in the default dir. */
    public String getExportWorksPath() {
        return AppStorage.getDefaultDir() + mp3worksName;
    }
}
