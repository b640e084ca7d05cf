/*
 * Shows the intro screen and routes its controls. The start button opens the menu screen and
 * closes this one, and the checkbox stores whether the intro should appear next time. Click
 * listeners are attached in onResume and removed in onPause, so onClick only fires while the
 * screen is in the foreground.
 */
package com.garrono.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;

import com.garrono.R;
import com.garrono.application.GarroNoApp;

public class IntroActivity extends Activity implements View.OnClickListener{
    private Button  mStartActivities;
    private Button  mUserManual;
    private CheckBox    mDontShowPage;
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        mStartActivities    = (Button)findViewById(R.id.start_app);
        mUserManual         = (Button)findViewById(R.id.user_manual);
        mDontShowPage       = (CheckBox)findViewById(R.id.dont_show_page);
    }

    private void startMenuActivity(){
        startActivity(new Intent(this, MenuActivity.class));
        // finish() drops the intro from the back stack, so pressing Back on the menu screen does
        // not return here.
        finish();
    }

    @Override
    protected void onResume(){
        super.onResume();
        mStartActivities.setOnClickListener(this);
        mUserManual.setOnClickListener(this);
        mDontShowPage.setOnClickListener(this);
    }

    @Override
    protected void onPause(){
        super.onPause();
        // Clearing the listeners mirrors onResume; the views keep no reference to this activity
        // while it is paused.
        mStartActivities.setOnClickListener(null);
        mUserManual.setOnClickListener(null);
        mDontShowPage.setOnClickListener(null);
    }

    @Override
    public void onClick(View v){
        switch (v.getId()){
            case R.id.start_app:
                startMenuActivity();
                break;
            case R.id.user_manual:
                break;
            case R.id.dont_show_page:
                // The stored value is the inverse of the box, so checked means the intro is
                // hidden. It is rewritten on every click, which means unchecking the box turns the
                // intro back on.
                GarroNoApp.sPref.setShowIntro(!mDontShowPage.isChecked());
                break;
            default:
                break;
        }
    }

}
