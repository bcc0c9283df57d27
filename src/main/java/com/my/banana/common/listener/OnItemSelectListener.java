/*
 * Receives a chosen index; the pay dialog sends 1 to pay and 0 to cancel.
 */
package com.my.banana.common.listener;

public interface OnItemSelectListener {

    void onItemSelected(int index);
}
