/*
 * Has no layout of its own: onCreate hands off to the system picker, and onActivityResult does the
 * cropping and saving and then always finishes, so the activity lasts for a single pick.
 */
package com.my.banana.ui.tools;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.my.banana.base.ui.BaseActivity;
import com.my.banana.common.utils.ImageUtils;

import java.io.InputStream;

/**
 * Lets the user pick an image through the system picker, crops its centre to xaxis:yaxis, saves
 * it at image_name and ends with result code 1008.
 */
public class PictureSelectorActivity extends BaseActivity {
    private static final int PICK = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Only on first creation; after a recreation the pending pick still comes back, and
        // starting again would open a second picker.
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"), PICK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or a missing Uri goes straight to finish with no result set.
        if (requestCode == PICK && resultCode == RESULT_OK && data != null && data.getData() != null) {
            try (InputStream in = getContentResolver().openInputStream(data.getData())) {
                Bitmap picked = BitmapFactory.decodeStream(in);
                int x = getIntent().getIntExtra("xaxis", 1);
                int y = getIntent().getIntExtra("yaxis", 1);
                // For a 1000×800 image and xaxis 16, yaxis 9: w = min(1000, 800*16/9 = 1422) =
                // 1000 and h = 1000*9/16 = 562 with integer division, so the crop starts at (0,
                // 119).
                int w = Math.min(picked.getWidth(), picked.getHeight() * x / y);
                int h = w * y / x;
                Bitmap cropped = Bitmap.createBitmap(picked, (picked.getWidth() - w) / 2, (picked.getHeight() - h) / 2, w, h);
                ImageUtils.saveBitmap(cropped, getIntent().getStringExtra("image_name"));
                setResult(1008);
            } catch (Exception e) {
                toast("图片读取失败");
            }
        }
        finish();
    }
}
