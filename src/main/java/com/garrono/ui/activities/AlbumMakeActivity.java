/*
 * Opens the title dialog with the keyboard showing. On OK it builds a Tape from the typed name,
 * stores it through GarroNoApp.mDataBase and then finishes.
 */
package com.garrono.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;

import com.garrono.R;
import com.garrono.application.GarroNoApp;
import com.garrono.models.Tape;
import com.garrono.utils.C;
import com.garrono.utils.DataMan;

/**
 * Asks the new tape's name and saves the tape with the built-in skin the first default tape gets.
 * Returns RESULT_OK once saved, RESULT_CANCELED on cancel or Back.
 */
public class AlbumMakeActivity extends Activity implements View.OnClickListener {

    private EditText tape_name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_album_title_edit);

        tape_name = (EditText) findViewById(R.id.tape_name);
        tape_name.requestFocus();
        // The keyboard is shown at once, and the window pans rather than resizes so the name field
        // stays in view.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);

        findViewById(R.id.btn_edit_title_ok).setOnClickListener(this);
        findViewById(R.id.btn_edit_title_cancel).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_edit_title_ok) {
            // Trimmed, so input of only spaces counts as empty.
            String name = tape_name.getText().toString().trim();

            Tape tape = new Tape();
            // Empty input falls back to the no_title string, so a saved tape always has a name.
            tape.setName(name.length() == 0 ? getString(R.string.no_title) : name);
            // The big image is the last entry of TAPE_DRAWABLE_NAME, and the small image is set
            // separately, so changing one does not change the other.
            tape.setBigImageId(C.TAPE_DRAWABLE_NAME[C.TAPE_DRAWABLE_NAME.length - 1]);
            tape.setSmallImageId(R.drawable.ic_tape_blue_small);
            // The add time comes from DataMan's date formatter.
            tape.setAddTime(DataMan.getInstance().getDateTime());
            GarroNoApp.mDataBase.insertReplaceTape(tape);

            // RESULT_OK is set only after the insert call returns.
            setResult(RESULT_OK);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back counts as cancel, so nothing is saved.
        setResult(RESULT_CANCELED);
        finish();
    }
}
