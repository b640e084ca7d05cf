/*
 * Tests choosing a tape's skin in AlbumSkinActivity with native graphics: owned and locked
 * built-in skins, a picture brought in through ImageCropActivity from the gallery or the camera,
 * and the cancel and error paths. Each test starts a fresh media store and runs a scan; tape()
 * reads the first tape from the database, skins() opens the screen for it, pick() goes through the
 * album/camera panel to the crop screen's request, and done() saves and waits for the screen to
 * finish. Results are passed by hand from one shadow activity to the next with receiveResult.
 */
package com.garrono;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.Toolbar;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.RadioButton;

import com.garrono.application.GarroNoApp;
import com.garrono.models.Tape;
import com.garrono.ui.activities.AlbumCameraPopup;
import com.garrono.ui.activities.AlbumSkinActivity;
import com.garrono.ui.activities.ImageCropActivity;
import com.garrono.utils.BitmapUtils;
import com.garrono.utils.Consts;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

// Real pixels: the mask is drawn with XOR.
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class SkinTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() throws Exception {
        Phone.start();
        Phone.scan(Robolectric.buildActivity(Activity.class).setup().get());
    }

    @Test
    public void ownedSkinChosenAndSavedOnTape() throws Exception {
        // Marking the third inner tape skin as bought and reloading the buy history shows row 2
        // without a purchase button and lets it be chosen.
        GarroNoApp.mDataBase.updateBuyHistory(Consts.BUY_SKIN_INNER_TAPE_03, "Y");
        GarroNoApp.callBuyHistoryDatabase();
        AlbumSkinActivity a = skins();
        View row = row(a, 2);
        assertEquals(View.GONE, row.findViewById(R.id.btn_purchase_player).getVisibility());
        row.findViewById(R.id.img_skin).performClick();
        assertTrue(radio(a, 2).isChecked());
        // Row 2 is img_tape003, which done() checks is stored on the tape.
        done(a, "img_tape003");
    }

    @Test
    public void lockedSkinOpensStoreAndIsNotChosenBackSavesNothing() throws Exception {
        AlbumSkinActivity a = skins();
        View row = row(a, 0);
        // A locked skin has no radio button; its purchase button opens the store, and tapping its
        // image leaves the choice as it was.
        assertEquals(View.GONE, row.findViewById(R.id.radio_button).getVisibility());
        row.findViewById(R.id.btn_purchase_player).performClick();
        assertEquals("com.garrono.ui.activities.InAppStoreActivity",
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        row.findViewById(R.id.img_skin).performClick();
        // The last built-in skin, the tape's, stays the chosen one.
        assertTrue(radio(a, 17).isChecked());

        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Back cancels, so the tape keeps img_tape018, row 17 of the 18 built-in skins.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(a).getResultCode());
        assertEquals("img_tape018", tape().getBigImageId());
    }

    @Test
    public void galleryPictureMaskedSavedListedFirstAndOnTape() throws Exception {
        AlbumSkinActivity a = skins();
        IntentForResult crop = pick(a, R.id.btn_album, "action-gallery");
        ImageCropActivity c = Robolectric.buildActivity(ImageCropActivity.class, crop.intent).setup().get();
        IntentForResult gallery = shadowOf(c).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        assertEquals("image/*", gallery.intent.getType());
        File picture = folder.newFile("photo.png");
        // A 400 by 300 opaque red picture, so a reel hole of the saved skin must show that red.
        write(picture, 0xFFFF0000);
        // The gallery's answer is fed back by hand, carrying the picture as a file uri.
        shadowOf(c).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        // Running the posted work lets the picture load before crop done is pressed.
        idle();
        c.findViewById(R.id.btn_crop_done).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(c).getResultCode());

        Intent result = shadowOf(c).getResultIntent();
        // The saved skin's file name comes back in the image-file-name extra and is handed on to
        // the skin screen.
        String name = result.getStringExtra("image-file-name");
        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, result);
        Bitmap skin = BitmapFactory.decodeFile(BitmapUtils.getExternalAlbumSkinFilePath(name));
        // The saved skin is 640 by 400 although the picture was 400 by 300.
        assertEquals(640, skin.getWidth());
        assertEquals(400, skin.getHeight());
        // The picture shows in a reel hole; the tape frame covers the middle.
        assertEquals(0xFFFF0000, skin.getPixel(192, 180));
        assertEquals(0xFF3366CC, skin.getPixel(320, 200));
        // A new picture becomes item 0 of the grid and the chosen skin.
        assertEquals(name, grid(a).getAdapter().getItem(0));
        assertTrue(radio(a, 0).isChecked());
        done(a, name);
        // Read back from the skin folder when the screen opens again.
        assertTrue(radio(skins(), 0).isChecked());
    }

    @Test
    public void cameraBackedOutChangesNothing() throws Exception {
        AlbumSkinActivity a = skins();
        IntentForResult crop = pick(a, R.id.btn_camera, "action-camera");
        ImageCropActivity c = Robolectric.buildActivity(ImageCropActivity.class, crop.intent).setup().get();
        IntentForResult camera = shadowOf(c).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // A cancelled camera ends the crop screen with RESULT_CANCELED; the skin screen then keeps
        // its 18 built-in skins and choice 17.
        shadowOf(c).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertTrue(c.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(c).getResultCode());

        shadowOf(a).receiveResult(crop.intent, Activity.RESULT_CANCELED, shadowOf(c).getResultIntent());
        assertEquals(18, grid(a).getAdapter().getCount());
        assertTrue(radio(a, 17).isChecked());
    }

    @Test
    public void unreadablePictureGivesTheErrorMessage() throws Exception {
        AlbumSkinActivity a = skins();
        IntentForResult crop = pick(a, R.id.btn_album, "action-gallery");
        ImageCropActivity c = Robolectric.buildActivity(ImageCropActivity.class, crop.intent).setup().get();
        File picture = folder.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            // Bytes that do not decode as a picture end the crop screen with RESULT_ERROR, which
            // the skin screen turns into the image_crop_error toast.
            out.write("not a picture".getBytes());
        }
        shadowOf(c).receiveResult(shadowOf(c).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        assertEquals(ImageCropActivity.RESULT_ERROR, shadowOf(c).getResultCode());

        shadowOf(a).receiveResult(crop.intent, ImageCropActivity.RESULT_ERROR, shadowOf(c).getResultIntent());
        assertEquals(a.getString(R.string.image_crop_error), ShadowToast.getTextOfLatestToast());
        assertEquals(18, grid(a).getAdapter().getCount());
    }

    @Test
    public void cameraPopupCancelCloses() {
        AlbumCameraPopup p = Robolectric.buildActivity(AlbumCameraPopup.class).setup().get();
        p.findViewById(R.id.btn_cancel).performClick();
        assertTrue(p.isFinishing());
    }

    private static Tape tape() {
        // Called again after a save, so the check reads the tape's stored skin.
        return GarroNoApp.mDataBase.getTapesList().get(0);
    }

    private static AlbumSkinActivity skins() {
        AlbumSkinActivity a = Robolectric.buildActivity(AlbumSkinActivity.class,
                new Intent().putExtra("Tape", tape())).setup().get();
        idle();
        return a;
    }

    /** Opens the album/camera panel and taps one of its buttons; returns the crop screen's request. */
    private static IntentForResult pick(AlbumSkinActivity a, int button, String action) {
        a.findViewById(R.id.btn_add_skin).performClick();
        // The panel must be showing before its album or camera button is pressed.
        assertEquals(View.VISIBLE, a.findViewById(R.id.layout_album_camera).getVisibility());
        a.findViewById(button).performClick();
        IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
        // The ACTION extra tells the crop screen which source to start: action-gallery or
        // action-camera.
        assertEquals(action, crop.intent.getStringExtra("ACTION"));
        return crop;
    }

    /** Done saves the tape's skin in the background, then the screen returns. */
    private static void done(final AlbumSkinActivity a, String skin) throws Exception {
        // The toolbar menu's done item is triggered directly; performIdentifierAction returns true
        // when the item was handled.
        assertTrue(((Toolbar) a.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_done, 0));
        // The save runs in the background, so until() keeps running the main looper for up to 20 s
        // until the screen finishes.
        Phone.until(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.isFinishing();
            }
        }, 20000);
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // change_skin true tells the caller the skin changed; the tape's stored big image must
        // then be the chosen name.
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("change_skin", false));
        assertEquals(skin, tape().getBigImageId());
    }

    private static void write(File file, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect and the red stays exact.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static GridView grid(Activity a) {
        return (GridView) a.findViewById(R.id.skin_grid_view);
    }

    private static View row(Activity a, int position) {
        GridView grid = grid(a);
        // A fresh row view from the adapter, with no view to reuse, works for any position, on
        // screen or not.
        return grid.getAdapter().getView(position, null, grid);
    }

    private static RadioButton radio(Activity a, int position) {
        return (RadioButton) row(a, position).findViewById(R.id.radio_button);
    }

    private static void idle() {
        // Runs only the tasks already due and does not move the clock, unlike the idle helper in
        // PlayerTest.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
