/*
 * Builds full-width dialogs from one layout. DialogBuilder inflates the layout into a BaseDialog
 * with no title, wires clicks and text on its views, then sizes and animates the window in show.
 * setContentView must come before setOnClick, setText or getView, because those search the
 * inflated view.
 */
package com.my.banana.base.ui;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

/** A dialog made from one layout by DialogBuilder. */
public class BaseDialog extends Dialog {

    public interface OnClickListener {
        void onClick(BaseDialog dialog, View view);
    }

    public BaseDialog(Activity activity) {
        super(activity);
        // Window features must be requested before content is set, so this runs in the
        // constructor, before the builder adds a layout.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class DialogBuilder {
        private final Activity activity;
        private final BaseDialog dialog;
        private View view;
        private int heightPercent;
        private int animStyle;

        public DialogBuilder(Activity activity) {
            this.activity = activity;
            this.dialog = new BaseDialog(activity);
        }

        public DialogBuilder setContentView(int layoutId) {
            // Inflated without a parent, so the layout root's own size attributes have no effect;
            // show sets the window size instead.
            view = LayoutInflater.from(activity).inflate(layoutId, null);
            dialog.setContentView(view);
            return this;
        }

        /** Height as a percentage of the screen's height. */
        public DialogBuilder setHeight(int percent) {
            heightPercent = percent;
            return this;
        }

        public DialogBuilder setAnimStyle(int style) {
            animStyle = style;
            return this;
        }

        public DialogBuilder setOnClick(int id, OnClickListener listener) {
            // The listener also receives the dialog, so it can dismiss it or read other views.
            view.findViewById(id).setOnClickListener(v -> listener.onClick(dialog, v));
            return this;
        }

        public DialogBuilder setText(int id, CharSequence text) {
            ((TextView) view.findViewById(id)).setText(text);
            return this;
        }

        public View getView() {
            return view;
        }

        public BaseDialog show() {
            Window window = dialog.getWindow();
            // E.g. 60 percent of a 2000-pixel-high screen gives 1200 pixels; 0 or below wraps the
            // content.
            int height = heightPercent > 0 ? activity.getResources().getDisplayMetrics().heightPixels * heightPercent / 100 : ViewGroup.LayoutParams.WRAP_CONTENT;
            if (animStyle != 0) {
                window.setWindowAnimations(animStyle);
            }
            dialog.show();
            // Applied after show, to the window that is now displayed; the width always fills the
            // screen.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
            return dialog;
        }
    }
}
