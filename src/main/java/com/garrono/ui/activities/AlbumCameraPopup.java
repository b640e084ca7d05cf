/*
 * Title-less popup activity that only shows its layout and closes itself; it sets no result, and
 * the back key or a click routed to the cancel button ends it.
 */
package com.garrono.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;

import com.garrono.R;

public class AlbumCameraPopup extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_album_camera_popup);

        Log.d("~~~~~~~~~~~~~~~~~~~","AlbumCameraPopup begin !!");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                finishPopup(false);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bRet = false;
        // Consuming back here keeps the default handling from also finishing the activity, so the
        // custom slide-down exit is used.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            Log.d("!!!!!!!!!!!!!","onKeyDown call ");
            bRet = true;
            finishPopup(false);
        } else {
            bRet = super.onKeyDown(keyCode, event);
        }
        return bRet;
    }

    private void finishPopup(boolean bData) {
        // Closing always plays the slide-down exit with no enter animation, whatever the argument.
        finish();
        overridePendingTransition(0, R.anim.view_slide_down);
    }

}
