package com.garrono.ui.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.garrono.R;

/**
 * Popup that shows the message passed in "txt_title" until its button or Back closes it. It
 * returns no result.
 */
public class TextPopup extends Activity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.layout_text_popup);

        TextView txt_title = (TextView) findViewById(R.id.txt_title);
        txt_title.setText(getIntent().getStringExtra("txt_title"));

        findViewById(R.id.btn_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        finishPopup();
    }

    @Override
    public void onBackPressed() {
        finishPopup();
    }

    private void finishPopup() {
        finish();
        overridePendingTransition(0, R.anim.view_slide_down);
    }
}
