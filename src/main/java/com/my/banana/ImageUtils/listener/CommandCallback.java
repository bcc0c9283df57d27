package com.my.banana.ImageUtils.listener;

/** The end of an ffmpeg command. */
public interface CommandCallback {

    void onSuccess(String result);

    void onFailed(String errorMessage);
}
