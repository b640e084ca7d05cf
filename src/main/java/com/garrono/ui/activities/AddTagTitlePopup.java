/*
 * Title-less popup activity that either collects a new tag name from a text field or asks the user
 * to confirm a name passed in by the caller, then hands the chosen name back through setResult.
 * The "confirm" extra picks the mode in onCreate, and finishPopup later reads whichever view that
 * mode showed.
 */
package com.garrono.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garrono.R;

public class AddTagTitlePopup extends Activity implements View.OnClickListener {

    private EditText tag_name;
    private TextView txt_user_tag;
    /**
     * Set once in onCreate and read again in finishPopup, so both steps agree on which view holds
     * the name.
     */
    private boolean bConfirm = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, since Android rejects window features requested after
        // the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_tag_title_edit);

        // retrieve info from intent
        Intent intent = getIntent();
        bConfirm = intent.getBooleanExtra("confirm",false);

        tag_name = (EditText) findViewById(R.id.tape_name);
        txt_user_tag = (TextView) findViewById(R.id.txt_user_tag);
        if (bConfirm)
        {
            String strUserTag = intent.getStringExtra("txt_user_tag");

            txt_user_tag.setVisibility(View.VISIBLE);
            txt_user_tag.setText(strUserTag);

            tag_name.setVisibility(View.GONE);
        }
        else
        {
            tag_name.requestFocus();

            // Opens the keyboard together with the popup and pans the window rather than resizing
            // it, so the focused field stays in view.
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        }

        Button btn_ok = (Button) findViewById(R.id.btn_edit_title_ok);
        Button btn_cancel = (Button) findViewById(R.id.btn_edit_title_cancel);

        // if button is clicked, close the popup
        btn_ok.setOnClickListener(this);
        btn_cancel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_edit_title_cancel:
                finishPopup(false);
                break;

            case R.id.btn_edit_title_ok:
                finishPopup(true);
                break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bRet = false;
        // Back is consumed here and reported as a cancel, so the default back handling never runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK)) {
            Log.d("!!!!!!!!!!!!!","onKeyDown call ");
            bRet = true;
            finishPopup(false);
        } else {
            bRet = super.onKeyDown(keyCode, event);
        }
        return bRet;
    }

    /**
     * OK returns RESULT_OK with the name under "tag_name"; cancel or back returns RESULT_CANCELED
     * with an intent that carries no extras. Either way the exit plays a slide-down with no enter
     * animation.
     */
    private void finishPopup(boolean bData) {
        if (bData) {

            Intent returnIntent = new Intent();
            if (bConfirm)
            {
                returnIntent.putExtra("tag_name",txt_user_tag.getText().toString());
            }
            else
            {
                returnIntent.putExtra("tag_name", tag_name.getText().toString());
            }
            setResult(RESULT_OK, returnIntent);
        } else {
            Intent returnIntent = new Intent();
            setResult(RESULT_CANCELED, returnIntent);
        }

        finish();
        overridePendingTransition(0, R.anim.view_slide_down);
    }

}
