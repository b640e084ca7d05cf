/*
 * Uses the title-edit layout for two jobs, chosen by the TITLE_EDIT extra. In edit mode it fills
 * and focuses the name field; in delete mode it hides the field and shows the question instead.
 * Every exit, by button or Back, goes through finishPopup, which builds the result Intent and
 * plays the slide-down exit.
 */
package com.garrono.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.garrono.R;

/**
 * Popup for a tape. With "TITLE_EDIT" true it edits the title passed in "ALBUM_TITLE" and returns
 * it under "album_title"; with false it asks whether to delete the tape and returns
 * "album_delete" true. Both with RESULT_OK; cancel or Back return RESULT_CANCELED.
 */
public class AlbumTitleEditPopup extends Activity implements View.OnClickListener {

    private EditText tape_name;
    private boolean bTitleEdit = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_album_title_edit);

        Intent intent = getIntent();
        // A missing extra gives false, which means delete mode.
        bTitleEdit = intent.getBooleanExtra("TITLE_EDIT", false);

        tape_name = (EditText) findViewById(R.id.tape_name);
        if (bTitleEdit) {
            // A missing ALBUM_TITLE gives null, which shows an empty field.
            tape_name.setText(intent.getStringExtra("ALBUM_TITLE"));
            tape_name.requestFocus();
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        } else {
            tape_name.setVisibility(View.GONE);
            findViewById(R.id.txt_question).setVisibility(View.VISIBLE);
        }

        findViewById(R.id.btn_edit_title_ok).setOnClickListener(this);
        findViewById(R.id.btn_edit_title_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Any click other than OK, which is the cancel button, is treated as a cancel.
        finishPopup(v.getId() == R.id.btn_edit_title_ok);
    }

    @Override
    public void onBackPressed() {
        finishPopup(false);
    }

    private void finishPopup(boolean bData) {
        Intent returnIntent = new Intent();
        if (bData) {
            if (bTitleEdit) {
                // The title is returned as typed, without trimming, and may be empty.
                returnIntent.putExtra("album_title", tape_name.getText().toString());
            } else {
                returnIntent.putExtra("album_delete", true);
            }
            setResult(RESULT_OK, returnIntent);
        } else {
            // An empty Intent is still attached, so the caller's data is never null, even on
            // cancel.
            setResult(RESULT_CANCELED, returnIntent);
        }

        finish();
        // Called after finish so the popup leaves with the slide-down animation and no enter
        // animation.
        overridePendingTransition(0, R.anim.view_slide_down);
    }
}
