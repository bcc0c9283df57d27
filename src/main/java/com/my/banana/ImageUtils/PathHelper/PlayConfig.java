/*
 * Keeps the player screen's next item in one shared instance; each setter fills its field, and the
 * value stays until it is set again.
 */
package com.my.banana.ImageUtils.PathHelper;

/** What the player screen plays next. */
public class PlayConfig {
    private static final PlayConfig INSTANCE = new PlayConfig();
    private boolean autoPlay;
    private String url;
    private String title;

    public static PlayConfig getInstance() {
        return INSTANCE;
    }

    public void setAutoPlay(boolean autoPlay) { this.autoPlay = autoPlay; }
    public void setUrl(String url) { this.url = url; }
    public void setTitle(String title) { this.title = title; }
}
