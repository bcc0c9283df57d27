package com.my.banana.ImageUtils.listener;

/** The VIP dialog's answer: 0 cancel, 1 open VIP. */
public interface VipDialogListener {

    void onResult(int flag);
}
