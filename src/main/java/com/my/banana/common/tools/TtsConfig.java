/*
 * Keeps the voice settings in one shared object: INSTANCE is built once when the class loads and
 * getInstance returns that same object each time, so values set on one screen are seen by later
 * callers. Fields hold Java defaults (null, 0, false) until set, and no locking guards them.
 */
package com.my.banana.common.tools;

/** The voice the dubbing screen uses next: set when an anchor is chosen. */
public class TtsConfig {
    private static final TtsConfig INSTANCE = new TtsConfig();
    private String vip;
    private String anchorId;
    private String anchorName;
    private int textLimit;
    private String language;
    private String supportSrt;
    private int position;
    private boolean autoPlay;
    private String style;
    private String degree;

    public static TtsConfig getInstance() {
        return INSTANCE;
    }

    public void setVip(String vip) { this.vip = vip; }
    public String getAnchorId() { return anchorId; }
    public void setAnchorId(String anchorId) { this.anchorId = anchorId; }
    public void setAnchorName(String anchorName) { this.anchorName = anchorName; }
    public int getTextLimit() { return textLimit; }
    public void setTextLimit(int textLimit) { this.textLimit = textLimit; }
    public void setLanguage(String language) { this.language = language; }
    public void setSupportSrt(String supportSrt) { this.supportSrt = supportSrt; }
    public void setPosition(int position) { this.position = position; }
    public void setAutoPlay(boolean autoPlay) { this.autoPlay = autoPlay; }
    public String getStyle() { return style; }
    public void setStyle(String style) { this.style = style; }
    public String getDegree() { return degree; }
    public void setDegree(String degree) { this.degree = degree; }
}
