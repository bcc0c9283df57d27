/*
 * Receives the user's answer from ExportHelper.exportData: confirm comes after the coins are
 * taken, cancel when they are left.
 */
package com.my.banana.ImageUtils.export;

public interface CoinConsumeCallback {

    void onConfirm();

    void onCancel();
}
