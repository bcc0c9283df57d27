/*
 * Drives AudioFaceActivity under Robolectric and checks how it picks and crops an image, draws
 * titles and sequence numbers, saves slices and cleans up. Each test starts from a freshly set-up
 * activity. choosePicture then makes the whole round trip: it opens the layout dialog, runs
 * PictureSelectorActivity on a 900x600 blue PNG served from a registered content URI, and returns
 * the result. Tests then click the activity's buttons. They compare the preview bitmap before and
 * after with assertSame, differs and has, or inspect the files written for the picked image and
 * the saved slices. The last test calls FaceProcessorHelper.splitBitmap directly.
 */
package com.my.banana.ui.tools;

import android.app.AlertDialog;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.my.banana.R;
import com.my.banana.TestApp;
import com.my.banana.bl.bizinterface.model.ImagePiece;
import com.my.banana.bl.db.UserManager;
import com.my.banana.common.utils.AppStorage;
import com.my.banana.common.utils.FaceProcessorHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.List;

import standin.LoginActivity;

import static com.my.banana.TestApp.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AudioFaceActivityTest {
    private ActivityController<AudioFaceActivity> controller;
    private AudioFaceActivity activity;

    @Before
    public void setUp() throws Exception {
        TestApp.setUp();
        // setup() takes the activity through create, start, resume and visible, so its views exist
        // before any test looks them up.
        controller = Robolectric.buildActivity(AudioFaceActivity.class).setup();
        activity = controller.get();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        TestApp.idle();
    }

    /**
     * Returns the very bitmap object the image view holds, so assertSame and assertNotSame tell
     * whether the activity replaced the image or left it alone. It throws ClassCastException if
     * the view holds another kind of drawable.
     */
    private Bitmap shown() {
        return ((BitmapDrawable) activity.mPicIv.getDrawable()).getBitmap();
    }

    /** Chooses a layout, picks a 900x600 blue image in the picker and comes back with it. */
    private Intent choosePicture(int layoutView) throws Exception {
        click(R.id.m_choice_ll);
        // The latest dialog is the layout chooser the click above opened. Clicking a layout in it
        // makes the activity start the picker, whose intent nextStarted takes.
        ShadowDialog.getLatestDialog().findViewById(layoutView).performClick();
        Intent pickerIntent = nextStarted();
        // A 900x600 source gives room to crop. Layout one asks for 9:4, so 900 wide becomes
        // 900/9*4 = 400 high.
        Bitmap source = Bitmap.createBitmap(900, 600, Bitmap.Config.ARGB_8888);
        source.eraseColor(Color.BLUE);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        source.compress(Bitmap.CompressFormat.PNG, 100, png);
        Uri uri = Uri.parse("content://media/picked.png");
        // Reading uri through the content resolver now returns these PNG bytes, as if a gallery
        // app had supplied them.
        shadowOf(activity.getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));

        // Robolectric does not launch started activities itself, so the picker is built by hand
        // from the intent the activity sent.
        PictureSelectorActivity picker = Robolectric.buildActivity(PictureSelectorActivity.class, pickerIntent).setup().get();
        Intent get = shadowOf(picker).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
        // Answers the picker's ACTION_GET_CONTENT request with RESULT_OK and the uri as data. The
        // picker must then finish with result code 1008.
        shadowOf(picker).receiveResult(get, Activity.RESULT_OK, new Intent().setData(uri));
        assertEquals(1008, shadowOf(picker).getResultCode());
        assertTrue(picker.isFinishing());
        // The result reaches the activity with null data; the tests afterwards find the cropped
        // image at activity.imagePath.
        shadowOf(activity).receiveResult(pickerIntent, 1008, null);
        return pickerIntent;
    }

    @Test
    public void openingShowsTitleAndChoiceArea() {
        assertEquals("三联封面", activity.mTitleTv.getText().toString());
        assertEquals(View.VISIBLE, activity.mChoiceLl.getVisibility());
        assertEquals(View.GONE, activity.mSetLl.getVisibility());
        // imagePath is already set under the app's image directory before any picture is chosen.
        assertTrue(activity.imagePath.startsWith(AppStorage.getImageDir()));
    }

    @Test
    public void layoutAndPictureAreChosenCroppedAndNumbered() throws Exception {
        Intent picker = choosePicture(R.id.m_layout_one_tv);
        // The ratio the activity requests for layout one travels in the picker intent as xaxis 9
        // and yaxis 4.
        assertEquals(9, picker.getIntExtra("xaxis", 0));
        assertEquals(4, picker.getIntExtra("yaxis", 0));
        Bitmap saved = BitmapFactory.decodeFile(activity.imagePath);
        assertEquals(900, saved.getWidth());
        assertEquals(400, saved.getHeight());
        assertEquals(View.GONE, activity.mChoiceLl.getVisibility());
        assertEquals(View.VISIBLE, activity.mSetLl.getVisibility());
        Bitmap preview = shown();
        // Pixel (5,5) is still plain source blue, since nothing is drawn in that corner.
        assertEquals(Color.BLUE, preview.getPixel(5, 5));
        assertEquals(900, preview.getWidth());
        // The saved file and the preview differ in the box x 130..169, y 170..229, the same area
        // where the number colour test finds number pixels. So numbers appear on the preview but
        // not in the saved image.
        assertTrue(differs(saved, preview, 130, 170, 170, 230));
    }

    @Test
    public void titlesAreDrawnAndEmptyTitleOnlyToasts() throws Exception {
        choosePicture(R.id.m_layout_three_tv);
        Bitmap before = shown();
        // With the left title empty, the click only toasts. The image object stays the same, so no
        // redraw happened.
        click(R.id.m_left_use_tv);
        assertEquals("请输入左上角标题", ShadowToast.getTextOfLatestToast());
        assertSame(before, shown());

        activity.mLeftEt.setText("第一集");
        click(R.id.m_left_use_tv);
        assertNotSame(before, shown());
        // The applied left title changes the top-left 200x60 box.
        assertTrue(differs(before, shown(), 0, 0, 200, 60));
        // Setting the right title text alone does not redraw; only the click below does, so left
        // still holds the image from before the right title.
        activity.mRightEt.setText("完结");
        Bitmap left = shown();
        click(R.id.m_right_use_tv);
        // The box is the top-right 200x60 corner, computed from the current preview width.
        assertTrue(differs(left, shown(), shown().getWidth() - 200, 0, shown().getWidth(), 60));
    }

    /**
     * Scans x0..x1-1 by y0..y1-1, with exclusive ends, and stops at the first differing pixel.
     * Both bitmaps must cover the box, or getPixel throws IllegalArgumentException.
     */
    private static boolean differs(Bitmap a, Bitmap b, int x0, int y0, int x1, int y1) {
        for (int x = x0; x < x1; x++) {
            for (int y = y0; y < y1; y++) {
                if (a.getPixel(x, y) != b.getPixel(x, y)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Needs an exact ARGB match, so blended edge pixels of text do not count; one solid pixel of
     * the colour inside the box is enough.
     */
    private static boolean has(Bitmap bitmap, int color, int x0, int y0, int x1, int y1) {
        for (int x = x0; x < x1; x++) {
            for (int y = y0; y < y1; y++) {
                if (bitmap.getPixel(x, y) == color) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void numberColourRedrawsAtOnceTitleColourOnNextRedraw() throws Exception {
        choosePicture(R.id.m_layout_one_tv);
        click(R.id.m_color_tv);
        // The colour dialog's custom view holds a LinearLayout of swatches as its first child.
        // Swatch 2 gives 0xFFE53935.
        LinearLayout swatches = (LinearLayout) ((ViewGroup) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.custom)).getChildAt(0);
        swatches.getChildAt(2).performClick();
        assertEquals(0xFFE53935, activity.firstColor);
        // The number colour takes effect at once: red number pixels appear in x 120..179, y
        // 170..229.
        assertTrue(has(shown(), 0xFFE53935, 120, 170, 180, 230));

        Bitmap numbered = shown();
        click(R.id.m_left_color_tv);
        ((LinearLayout) ((ViewGroup) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.custom)).getChildAt(0)).getChildAt(1).performClick();
        // The title colour swatch 1 is stored as thirdColor, but the image object is unchanged. A
        // title colour shows only on the next redraw.
        assertEquals(Color.BLACK, activity.thirdColor);
        assertSame(numbered, shown());
    }

    @Test
    public void sequenceFlipsAndNumbersCanBeRemoved() throws Exception {
        choosePicture(R.id.m_layout_one_tv);
        Bitmap positive = shown();
        click(R.id.m_sequ_tv);
        assertEquals("反序序号", activity.mSequTv.getText().toString());
        // Reversing the order redraws numbers inside x 100..199, y 100..299, so that box differs
        // from the original preview.
        assertTrue(differs(positive, shown(), 100, 100, 200, 300));
        click(R.id.m_sequ_tv);
        assertEquals("正序序号", activity.mSequTv.getText().toString());

        click(R.id.m_remove_tv);
        assertEquals("添加序号", activity.mRemoveTv.getText().toString());
        // With numbers removed, the pixel (150,200), which lies within the number area, shows
        // plain source blue again.
        assertEquals(Color.BLUE, shown().getPixel(150, 200));
        click(R.id.m_remove_tv);
        assertEquals("移除序号", activity.mRemoveTv.getText().toString());
    }

    @Test
    public void saveAndPreviewNeedLoginThenSplitIntoThreeFiles() throws Exception {
        choosePicture(R.id.m_layout_two_tv);
        click(R.id.m_save_tv);
        // Without a logged-in user, saving starts LoginActivity instead.
        assertEquals(LoginActivity.class.getName(), nextStarted().getComponent().getClassName());

        UserManager.getInstance().login("local_tester");
        click(R.id.m_save_tv);
        // Saving completes asynchronously, so the test polls for the success toast rather than
        // asserting right after the click.
        TestApp.waitFor(() -> "保存成功,请到相册查看!".equals(ShadowToast.getTextOfLatestToast()));
        // The latest alert dialog shown during saving is closed once saving is done.
        assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());
        // Layout two yields three slice files, and each one is handed to the media scanner.
        assertEquals(3, activity.previewPaths.size());
        assertTrue(ShadowMediaScannerConnection.getSavedPaths().containsAll(activity.previewPaths));
        assertEquals(450, BitmapFactory.decodeFile(activity.previewPaths.get(0)).getWidth());

        click(R.id.m_preview_tv);
        // Preview also works asynchronously; the test waits until a started activity is queued
        // before taking it.
        TestApp.waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent preview = nextStarted();
        List<String> paths = preview.getStringArrayListExtra("previews");
        assertEquals(3, paths.size());
        PreviewActivity screen = Robolectric.buildActivity(PreviewActivity.class, preview).setup().get();
        // PreviewActivity adds one child view per path passed in "previews".
        assertEquals(3, ((LinearLayout) screen.findViewById(R.id.m_preview_ll)).getChildCount());
    }

    @Test
    public void leavingDeletesPickedImageButKeepsSavedSlices() throws Exception {
        choosePicture(R.id.m_layout_one_tv);
        UserManager.getInstance().login("local_tester");
        click(R.id.m_save_tv);
        TestApp.waitFor(() -> "保存成功,请到相册查看!".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(new File(activity.imagePath).exists());
        // Destroying the activity deletes the cropped pick at imagePath, while the saved slices
        // stay on disk.
        controller.pause().stop().destroy();
        assertFalse(new File(activity.imagePath).exists());
        for (String slice : activity.previewPaths) {
            assertTrue(new File(slice).exists());
        }
    }

    @Test
    public void splitRulesOfEachLayout() {
        Bitmap wide = Bitmap.createBitmap(900, 400, Bitmap.Config.ARGB_8888);
        List<ImagePiece> one = FaceProcessorHelper.splitBitmap(wide, 3, 1);
        // Type 1 cuts 900x400 into three equal columns: 900/3 = 300 wide, full 400 high.
        assertEquals(300, one.get(2).bitmap.getWidth());
        assertEquals(400, one.get(2).bitmap.getHeight());
        Bitmap big = Bitmap.createBitmap(900, 800, Bitmap.Config.ARGB_8888);
        List<ImagePiece> two = FaceProcessorHelper.splitBitmap(big, 3, 2);
        // Type 2 cuts one large piece of 600x800 from 900x800, leaving a 300-wide column for
        // pieces 1 and 2, each 800/2 = 400 high.
        assertEquals(600 * 800, two.get(0).bitmap.getWidth() * two.get(0).bitmap.getHeight());
        assertEquals(300, two.get(1).bitmap.getWidth());
        assertEquals(400, two.get(2).bitmap.getHeight());
        Bitmap tall = Bitmap.createBitmap(300, 400, Bitmap.Config.ARGB_8888);
        List<ImagePiece> three = FaceProcessorHelper.splitBitmap(tall, 3, 3);
        assertEquals(300, three.get(1).bitmap.getWidth());
        // Type 3 cuts 300x400 into three rows; 400/3 rounds down to 133.
        assertEquals(133, three.get(1).bitmap.getHeight());
    }
}
