/*
 * Collects stateless UI helpers for Android screens. They build blocking progress and alert
 * dialogs, hide the soft keyboard, style a tag container, check a tag's sub-tags, pull embedded
 * album art from a media URI, and colour the status bar through an added overlay view. The class
 * has no fields, so any instance serves the instance methods. The two status-bar methods are
 * static, and setStatusBarColored sizes its overlay with getStatusBarHeight.
 */
package com.garrono.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import co.lujun.androidtagview.TagContainerLayout;

import com.garrono.R;
import com.garrono.models.SubTag;
import com.garrono.models.Tag;

public class UIUtils {

    /**
     * Returns the dialog unshown, so the caller must show and dismiss it. Back-press and
     * outside-touch cancelling are both off, so only code can close it.
     */
    public ProgressDialog createProgressDialog(Context context) {

        ProgressDialog pd = new ProgressDialog(context);
        pd.setCancelable(false);
        pd.setCanceledOnTouchOutside(false);
        pd.setMessage(context.getString(R.string.dialog_loading));
        return pd;
    }

    public void hideSoftKeyboard(Activity activity) {

        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

        // Hides only when the input method is taking text and the focused view is attached to a
        // window. Without these checks a null focus or token would reach hideSoftInputFromWindow.
        if (inputMethodManager.isAcceptingText() && activity.getCurrentFocus() != null &&
                activity.getCurrentFocus().getWindowToken() != null) {
            inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    /**
     * The dialog can't be cancelled, so the user must press a button. The neutral confirm button
     * runs onClickListener, and when confirm is true a cancel button with no listener is added,
     * which simply dismisses.
     */
    public void showDialog(Context context, String message, boolean confirm, DialogInterface.OnClickListener onClickListener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setNeutralButton(context.getString(R.string.confirm), onClickListener);
        if (confirm) {
            builder.setNegativeButton(context.getString(R.string.dialog_cancel), null);
        }
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * Message-only variant: its single close button has no listener, so pressing it just dismisses
     * the dialog.
     */
    public void showDialog(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        builder.setMessage(message);
        builder.setNeutralButton(context.getString(R.string.dialog_close), null);
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    public void loadImage(String imagePathUrl, ImageView imageView) {
    }

    /**
     * Border and background share one colour and the radius is zero, so the container shows as a
     * flat grey block. Integer resources are passed as raw numbers for tag text size, padding and
     * radius.
     */
    public void setContentLayout(Context context, TagContainerLayout contentLayout) {
        Resources resources = context.getResources();
        contentLayout.setBackgroundColor(resources.getColor(R.color.colorLightGrey));
        contentLayout.setBorderColor(resources.getColor(R.color.colorLightGrey));
        contentLayout.setBorderRadius(0);
        contentLayout.setDragEnable(false);
        contentLayout.setTagTextSize(resources.getInteger(R.integer.tag_text_size));
        contentLayout.setTagVerticalPadding(resources.getInteger(R.integer.tag_padding));
        contentLayout.setTagBorderRadius(resources.getInteger(R.integer.tag_radius));
        contentLayout.setTagBackgroundColor(resources.getColor(R.color.colorTag));
        contentLayout.setTagTextColor(resources.getColor(R.color.colorAccent));
        contentLayout.setTagBorderColor(resources.getColor(R.color.colorDarkBlue));
    }

    /**
     * Returns true at the first enabled sub-tag; an empty sub-tag list yields false.
     */
    public boolean isEnableChild(Tag parent) {
        for (SubTag tag : parent.getSubTagsList()) {
            if (tag.isEnable()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Yields null for a null path or for media with no embedded picture. If setDataSource throws,
     * the exception still propagates, after the retriever is released.
     */
    public Bitmap getSongImage(Context context, Uri path) {
        if (path != null) {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            BitmapFactory.Options bfo =  new BitmapFactory.Options();

            byte[] rawArt;
            try {
                mmr.setDataSource(context, path);
                rawArt = mmr.getEmbeddedPicture();
            } finally {
                // Also when the source cannot be set: the retriever holds native resources.
                try {
                    mmr.release();
                } catch (java.io.IOException e) {
                    e.printStackTrace();
                }
            }

            // Stays null when there is no art; decodeByteArray can also return null for bytes it
            // cannot decode.
            Bitmap albumArtBitmap = null;

            if (rawArt != null) {
                albumArtBitmap = BitmapFactory.decodeByteArray(rawArt, 0, rawArt.length, bfo);
            }

            return albumArtBitmap;
        }
        return null;
    }

    public static void setStatusBarColored(Activity context, int nColor) {
        if (nColor != -1) {
            return;
        }
        // The translucent flag lets content draw under the status bar. A view the height of the
        // bar is then added to the decor view and coloured, so it shows through as the bar's
        // colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = context.getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            int nStatusBarHeight = getStatusBarHeight(context);

            View view = new View(context);
            view.setLayoutParams(new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            // The height is set explicitly because WRAP_CONTENT would size an empty view to zero.
            view.getLayoutParams().height = nStatusBarHeight;

            ((ViewGroup) w.getDecorView()).addView(view);
            view.setBackgroundColor(nColor);
        }
    }

    /**
     * getIdentifier returns 0 when the platform defines no such dimension, and the result then
     * stays 0.
     */
    public static int getStatusBarHeight(Activity context) {
        int result = 0;
        int resourceId = context.getResources()
                .getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = context.getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
