package com.my.banana.ImageUtils.callback;

/** A task's end: a code (2 done, 3 failed) and its text. */
public interface ResultCallback {

    void onResult(int code, String result);
}
