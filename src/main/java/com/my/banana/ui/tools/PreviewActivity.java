/*
 * Builds one ImageView per path in the "previews" list, in list order, inside a vertical
 * container; the back button only finishes the screen.
 */
package com.my.banana.ui.tools;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.banana.R;
import com.my.banana.base.ui.BaseActivity;

/** Shows the saved cover pieces ("previews" paths) one under another. */
public class PreviewActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);
        ((TextView) findViewById(R.id.m_title_tv)).setText("预览");
        findViewById(R.id.m_back_iv).setOnClickListener(v -> finish());
        LinearLayout list = findViewById(R.id.m_preview_ll);
        // The "previews" extra has to be present, and each file is decoded at full size on the
        // main thread.
        for (String path : getIntent().getStringArrayListExtra("previews")) {
            ImageView image = new ImageView(this);
            // Lets the view change its bounds to keep each bitmap's aspect ratio.
            image.setAdjustViewBounds(true);
            image.setImageBitmap(BitmapFactory.decodeFile(path));
            list.addView(image);
        }
    }
}
