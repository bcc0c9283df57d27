/*
 * Builds the BaseDialog from dialog_select at construction; setOnItemSelectListener binds each of
 * the three layout views to report its position in ITEMS. Listeners need setting before show, and
 * dismiss needs show first, since dialog is assigned only there.
 */
package com.my.banana.dialog;

import android.app.Activity;

import com.my.banana.R;
import com.my.banana.base.ui.BaseDialog;
import com.my.banana.common.listener.OnItemSelectListener;

/** Chooses one of the three cover layouts: 0 is 9:4, 1 is 9:8, 2 is 3:4. */
public class SelectDialog {
    private static final int[] ITEMS = {R.id.m_layout_one_tv, R.id.m_layout_two_tv, R.id.m_layout_three_tv};
    private final BaseDialog.DialogBuilder builder;
    private BaseDialog dialog;

    public SelectDialog(Activity activity) {
        builder = new BaseDialog.DialogBuilder(activity);
        builder.setContentView(R.layout.dialog_select);
    }

    public void setOnItemSelectListener(OnItemSelectListener listener) {
        for (int i = 0; i < ITEMS.length; i++) {
            // Copied into a fresh variable so each lambda captures its own index.
            int index = i;
            builder.setOnClick(ITEMS[i], (d, v) -> listener.onItemSelected(index));
        }
    }

    public void show() {
        dialog = builder.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
