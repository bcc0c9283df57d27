/*
 * Lets the user pick one of three layouts, get an image for it from a picker screen, decorate it
 * with two corner titles, colors and sequence numbers, then cut the result into slices that are
 * saved as PNG files or shown on a preview screen. A choice in the select dialog starts the picker
 * with a pair of size extras and the shared imagePath. The returned result shows the settings
 * panel and draws a first layout render. Each later edit re-renders from the file at imagePath,
 * and currentBitmap holds the latest render, which the save step slices. Preview and save both
 * require a logged-in user.
 */
package com.my.banana.ui.tools;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.my.banana.R;
import com.my.banana.common.listener.OnItemSelectListener;
import com.my.banana.common.listener.SaveCallback;
import com.my.banana.common.tools.NumericUtil;
import com.my.banana.common.utils.AppStorage;
import com.my.banana.common.utils.FaceProcessorHelper;
import com.my.banana.common.utils.FileCleaner;
import com.my.banana.common.utils.ImageUtils;
import com.my.banana.common.utils.TaskExecutor;
import com.my.banana.base.ui.BaseActivity;
import com.my.banana.bl.bizinterface.model.ImagePiece;
import com.my.banana.bl.db.UserManager;
import com.my.banana.dialog.SelectDialog;
import com.my.banana.dialog.ColorPickerDialog;
import com.my.banana.ui.view.colorpicker.ColorChangeListener;
import com.my.utils.strings.StringUtil;
import com.my.widget.GradientView;

import java.util.ArrayList;
import java.util.List;

import common.core.tools.ToastUtil;
import toolkit.util.helper.IdGenerator;

public class AudioFaceActivity extends BaseActivity
{
    @BindView(R.id.m_title_tv)
    TextView mTitleTv;
    @BindView(R.id.m_pic_iv)
    ImageView mPicIv;
    @BindView(R.id.m_sequ_tv)
    GradientView mSequTv;
    @BindView(R.id.m_remove_tv)
    GradientView mRemoveTv;
    @BindView(R.id.m_preview_tv)
    GradientView mPreviewTv;
    @BindView(R.id.m_left_use_tv)
    GradientView mLeftUseTv;
    @BindView(R.id.m_right_use_tv)
    GradientView mRightUseTv;
    @BindView(R.id.m_set_ll)
    LinearLayout mSetLl;

    /**
     * Index of the layout picked in the select dialog, 0 to 2; it stays -1 until a choice is made,
     * and while it is -1 no layout branch in the render methods runs.
     */
    int layoutIndex = -1;
    //资源位置
    protected String imagePath;
    @BindView(R.id.m_choice_ll)
    LinearLayout mChoiceLl;
    @BindView(R.id.m_left_et)
    EditText mLeftEt;
    @BindView(R.id.m_right_et)
    EditText mRightEt;
    @BindView(R.id.m_color_tv)
    GradientView mColorTv;
    @BindView(R.id.m_left_color_tv)
    GradientView mLeftColorTv;
    @BindView(R.id.m_right_color_tv)
    GradientView mRightColorTv;
    /**
     * Overlay color passed to every applyLayout call; set when colorTarget is 1.
     */
    int firstColor;
    /**
     * Right title color, set when colorTarget is 2.
     */
    int secondColor;
    /**
     * Latest rendered image; processAndSave slices this bitmap, so the saved slices show whatever
     * the last render produced.
     */
    Bitmap currentBitmap;
    //1,2,3
    int colorTarget;
    /**
     * Left title color, set when colorTarget is 3.
     */
    int thirdColor;

    /**
     * Passed into each new picker dialog and flipped after each open; the three color buttons
     * share this field, so its value alternates across all of them.
     */
    private boolean colorPickerVisible;
    /**
     * Slice paths from the last save; processAndSave rebuilds the list and the preview screen
     * receives it.
     */
    ArrayList<String> previewPaths = new ArrayList<>();
    /**
     * Numbering order passed to the layout methods; the sequence button toggles it.
     */
    boolean positiveSequence = true;
    /**
     * When true, refreshPreview skips the layout step and shows only the titles.
     */
    boolean removeSequence = false;

    /**
     * Only target 1 re-renders at once; colors for targets 2 and 3 are stored and appear at the
     * next refreshPreview, for example after a use button is pressed.
     */
    private ColorChangeListener colorPickListener = new ColorChangeListener()
    {
        @Override
        public void onColorChanged(ColorPickerDialog dialog, int color) {
            if (colorTarget == 1) {
                firstColor = color;
                refreshPreview();
            } else if (colorTarget == 2) {
                secondColor = color;
            } else if (colorTarget == 3) {
                thirdColor = color;
            }
        }

        @Override
        public void onColorConfirmed(ColorPickerDialog dialog, int color) { }

        @Override
        public void onCancel(ColorPickerDialog dialog) { }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_face);
        ButterKnife.bind(this);
        mTitleTv.setText("三联封面");
        setupTitleBar(findViewById(R.id.title_layout));
        // All three colors start as white, so titles and overlay are white until the user picks a
        // color.
        firstColor = Color.parseColor("#ffffff");
        secondColor = Color.parseColor("#ffffff");
        thirdColor = Color.parseColor("#ffffff");
        imagePath = AppStorage.getImageDir() + IdGenerator.generate() + ".jpg";
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Deletes the picked image. The slices stay, since refreshAlbum has put them in the album.
        FileCleaner.deleteFile(imagePath);
    }

    // 刷新预览图
    private void refreshPreview()
    {
        String leftText    = mLeftEt.getText().toString();
        String rightText   = mRightEt.getText().toString();
        // Decodes the file afresh on each call, so repeated edits never draw text over earlier
        // text. The steps run as left title, right title, then layout with numbers, each feeding
        // the next through currentBitmap.
        currentBitmap      = BitmapFactory.decodeFile(imagePath);
        Bitmap previewBmp  = null;

        if (!StringUtil.isEmpty(leftText)) {
            previewBmp   = FaceProcessorHelper.addLeftText(this, currentBitmap, leftText, 12, thirdColor, 12, 8);
            currentBitmap = previewBmp;
        }
        if (!StringUtil.isEmpty(rightText)) {
            previewBmp   = FaceProcessorHelper.addRightText(this, currentBitmap, rightText, 12, secondColor, 12, 8);
            currentBitmap = previewBmp;
        }
        // With numbers removed the layout step is skipped, and currentBitmap stays the image with
        // titles only, which the last line shows.
        if (!removeSequence) {
            if (layoutIndex == 0) {
                previewBmp = FaceProcessorHelper.applyLayoutOne(this, currentBitmap, positiveSequence, 12, firstColor);
                mPicIv.setImageBitmap(previewBmp);
            } else if (layoutIndex == 1) {
                previewBmp = FaceProcessorHelper.applyLayoutTwo(this, currentBitmap, positiveSequence, 12, firstColor);
                mPicIv.setImageBitmap(previewBmp);
            } else if (layoutIndex == 2) {
                previewBmp = FaceProcessorHelper.applyLayoutThree(this, currentBitmap, positiveSequence, 12, firstColor);
                mPicIv.setImageBitmap(previewBmp);
            }
            // The layout render becomes currentBitmap, so the final setImageBitmap shows that same
            // image again.
            currentBitmap = previewBmp;
        }
        mPicIv.setImageBitmap(currentBitmap);
    }

    private void reloadBitmap()
    {
        Bitmap result = null;
        // Draws only the layout over the freshly picked image, without titles and whatever
        // removeSequence holds; it runs when the picker returns.
        Bitmap original = BitmapFactory.decodeFile(imagePath);

        if (layoutIndex == 0) {
            result = FaceProcessorHelper.applyLayoutOne(this, original, positiveSequence, 12, firstColor);
            mPicIv.setImageBitmap(result);
        } else if (layoutIndex == 1) {
            result = FaceProcessorHelper.applyLayoutTwo(this, original, positiveSequence, 12, firstColor);
            mPicIv.setImageBitmap(result);
        } else if (layoutIndex == 2) {
            result = FaceProcessorHelper.applyLayoutThree(this, original, positiveSequence, 12, firstColor);
            mPicIv.setImageBitmap(result);
        }
        currentBitmap = result;
    }

    private void processAndSave(final SaveCallback callback)
    {
        showLoading("处理中...");
        TaskExecutor.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // Runs on the executor's thread. It passes 3 and layoutIndex + 1, so layout 1
                // passes 3 and 2. The callback or toast follows, on that same thread, once every
                // slice has been written.
                List<ImagePiece> slices = FaceProcessorHelper.splitBitmap(currentBitmap, 3, layoutIndex + 1);
                previewPaths = new ArrayList<>();
                for (int i = 0; i < slices.size(); i++) {
                    // Names take the form face_<index>_<seconds>.png; the index keeps slices of
                    // one save apart, while two saves in the same second get the same names.
                    String savePath = AppStorage.getImageDir() + "face_" + i + "_" + System.currentTimeMillis() / 1000L + ".png";
                    previewPaths.add(savePath);
                    ImageUtils.saveBitmap(slices.get(i).bitmap, savePath);
                }
                refreshAlbum();
                if (callback != null) {
                    // The path argument is empty; the preview callback reads previewPaths, which
                    // is filled by this point.
                    callback.onSuccess("");
                } else {
                    toast("保存成功,请到相册查看!");
                }
                hideLoading();
            }
        });
    }

    @OnClick({R.id.m_back_iv, R.id.m_save_tv, R.id.m_choice_ll, R.id.m_change_tv, R.id.m_sequ_tv,
              R.id.m_left_use_tv, R.id.m_right_use_tv, R.id.m_preview_tv, R.id.m_remove_tv, R.id.m_color_tv,
              R.id.m_left_color_tv, R.id.m_right_color_tv})
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.m_back_iv:
                finish();
                break;
            case R.id.m_choice_ll:
            case R.id.m_change_tv:
                // Old slice paths are dropped because a new layout and image will replace them.
                previewPaths.clear();
                final SelectDialog selectDialog = new SelectDialog(this);
                selectDialog.setOnItemSelectListener(new OnItemSelectListener() {
                    @Override
                    public void onItemSelected(int index) {
                        layoutIndex = index;
                        Intent intent = new Intent();
                        intent.setClass(AudioFaceActivity.this, PictureSelectorActivity.class);
                        // Each layout sends its own xaxis and yaxis pair to the picker: 9 and 4, 9
                        // and 8, or 3 and 4.
                        if (layoutIndex == 0) {
                            intent.putExtra("xaxis", 9);
                            intent.putExtra("yaxis", 4);
                        } else if (layoutIndex == 1) {
                            intent.putExtra("xaxis", 9);
                            intent.putExtra("yaxis", 8);
                        } else if (layoutIndex == 2) {
                            intent.putExtra("xaxis", 3);
                            intent.putExtra("yaxis", 4);
                        }
                        intent.putExtra("image_name", imagePath);
                        // 1008 is the request code here; onActivityResult compares the result
                        // code, not the request code, with the same number.
                        startActivityForResult(intent, 1008);
                        selectDialog.dismiss();
                    }
                });
                selectDialog.show();
                break;
            case R.id.m_sequ_tv:
                // Flips the numbering order, updates the button label and re-renders at once.
                if (positiveSequence) {
                    positiveSequence = false;
                    mSequTv.setText("反序序号");
                } else {
                    positiveSequence = true;
                    mSequTv.setText("正序序号");
                }
                refreshPreview();
                break;
            case R.id.m_remove_tv:
                // Flips whether numbers are drawn; the label names the action the next press
                // performs.
                if (removeSequence) {
                    removeSequence = false;
                    mRemoveTv.setText("移除序号");
                } else {
                    removeSequence = true;
                    mRemoveTv.setText("添加序号");
                }
                refreshPreview();
                break;
            case R.id.m_preview_tv:
                // Without login the user is sent to log in and nothing is saved.
                if (!UserManager.getInstance().isLogin()) {
                    NumericUtil.startLogin(this);
                    return;
                }
                // Preview first saves the slices, then opens the preview screen from the callback
                // with their paths.
                processAndSave(new SaveCallback() {
                    @Override
                    public void onSuccess(String path) {
                        Intent intent = new Intent();
                        intent.setClass(AudioFaceActivity.this, PreviewActivity.class);
                        intent.putStringArrayListExtra("previews", previewPaths);
                        startActivity(intent);
                    }
                });
                break;
            case R.id.m_save_tv:
                if (!UserManager.getInstance().isLogin()) {
                    NumericUtil.startLogin(this);
                    return;
                }
                processAndSave(null);
                break;
            case R.id.m_left_use_tv:
                // Each use button checks only its own field; refreshPreview then draws whichever
                // of the two titles are filled.
                if (StringUtil.isEmpty(mLeftEt.getText().toString())) {
                    ToastUtil.show(this, "请输入左上角标题");
                } else {
                    refreshPreview();
                }
                break;
            case R.id.m_right_use_tv:
                if (StringUtil.isEmpty(mRightEt.getText().toString())) {
                    ToastUtil.show(this, "请输入右上角标题");
                } else {
                    refreshPreview();
                }
                break;
            case R.id.m_left_color_tv:
                // The dialog always opens with the primary theme color, not with the color
                // currently stored for this target.
                colorTarget = 3;
                new ColorPickerDialog(this, getResources().getColor(R.color.colorPrimary),
                        colorPickerVisible, colorPickListener).showPicker();
                colorPickerVisible = !colorPickerVisible;
                break;
            case R.id.m_right_color_tv:
                colorTarget = 2;
                new ColorPickerDialog(this, getResources().getColor(R.color.colorPrimary),
                        colorPickerVisible, colorPickListener).showPicker();
                colorPickerVisible = !colorPickerVisible;
                break;
            case R.id.m_color_tv:
                colorTarget = 1;
                new ColorPickerDialog(this, getResources().getColor(R.color.colorPrimary),
                        colorPickerVisible, colorPickListener).showPicker();
                colorPickerVisible = !colorPickerVisible;
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result code 1008 swaps the choice panel for the settings panel and draws the first
        // render; any other result leaves the screen as it was.
        if (resultCode == 1008) {
            mChoiceLl.setVisibility(View.GONE);
            mSetLl.setVisibility(View.VISIBLE);
            reloadBitmap();
        }
    }
}
