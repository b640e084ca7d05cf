package com.garrono.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import com.garrono.R;
import com.garrono.utils.BitmapUtils;
import com.garrono.utils.C;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import io.togoto.imagezoomcrop.cropoverlay.CropOverlayView2;

/**
 * Asks the gallery ("ACTION" "action-gallery") or the camera ("action-camera") for a picture, shows
 * it under the tape guide, and on Done saves what lies under the guide as a skin file. Returns
 * RESULT_OK with "image-path" and "image-file-name", RESULT_CANCELED when the user backs out, and
 * RESULT_ERROR with "error_msg" when the picture can't be read or saved.
 */
public class ImageCropActivity extends Activity implements View.OnClickListener {

    public static final int RESULT_ERROR = RESULT_FIRST_USER;
    private static final int REQUEST_PICTURE = 1;

    private ImageView mImage;
    private CropOverlayView2 mOverlay;
    private Bitmap mPicture;
    private File mCameraFile;
    private boolean mCamera;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_crop);
        mImage = (ImageView) findViewById(R.id.img_crop);
        mOverlay = (CropOverlayView2) findViewById(R.id.crop_overlay);
        findViewById(R.id.btn_crop_cancel).setOnClickListener(this);
        findViewById(R.id.btn_crop_done).setOnClickListener(this);

        // The camera writes its picture into this file, through a content uri it may write to.
        mCameraFile = new File(getCacheDir(), "camera.jpg");
        mCamera = "action-camera".equals(getIntent().getStringExtra("ACTION"));
        if (savedInstanceState != null) {
            return;
        }
        Intent intent;
        if (mCamera) {
            intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", mCameraFile));
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        }
        startActivityForResult(intent, REQUEST_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            finishWith(RESULT_CANCELED, new Intent());
            return;
        }
        Uri uri = mCamera ? Uri.fromFile(mCameraFile) : data.getData();
        try {
            InputStream in = getContentResolver().openInputStream(uri);
            mPicture = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            mPicture = null;
        }
        if (mPicture == null) {
            finishWith(RESULT_ERROR, new Intent().putExtra("error_msg", getString(R.string.image_crop_error)));
            return;
        }
        mImage.setImageBitmap(mPicture);
        // The guide is placed once the overlay has its height.
        mOverlay.post(new Runnable() {
            @Override
            public void run() {
                Bitmap guide = BitmapFactory.decodeResource(getResources(), R.drawable.img_album_skin_alpha);
                DisplayMetrics dm = getResources().getDisplayMetrics();
                mOverlay.initGuideBitmap(guide, new Point(guide.getWidth(), guide.getHeight()),
                        new Point(dm.widthPixels, dm.heightPixels));
                mOverlay.invalidate();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_crop_cancel:
                finishWith(RESULT_CANCELED, new Intent());
                break;
            case R.id.btn_crop_done:
                saveCrop();
                break;
        }
    }

    /**
     * Draws the picture as the screen shows it, shifted so the guide's corner is at 0,0, into a
     * bitmap the guide's size, and saves it in the album skin folder.
     */
    private void saveCrop() {
        Rect bounds = mOverlay.getImageBounds();
        Bitmap crop = Bitmap.createBitmap(bounds.width(), bounds.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(crop);
        canvas.translate(-bounds.left, -bounds.top);
        canvas.concat(mImage.getImageMatrix());
        canvas.drawBitmap(mPicture, 0, 0, new Paint(Paint.FILTER_BITMAP_FLAG));

        String name = "skin_" + System.currentTimeMillis();
        File file = new File(BitmapUtils.getExternalAlbumSkinFolderPath() + name + C.ALBUM_SKIN_FORMAT);
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            crop.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            finishWith(RESULT_ERROR, new Intent().putExtra("error_msg", e.getMessage()));
            return;
        }
        finishWith(RESULT_OK, new Intent().putExtra("image-path", file.getPath()).putExtra("image-file-name", name));
    }

    private void finishWith(int resultCode, Intent data) {
        setResult(resultCode, data);
        finish();
    }
}
