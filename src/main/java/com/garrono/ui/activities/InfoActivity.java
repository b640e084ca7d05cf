/*
 * Shows an about screen: a version label built from a string resource plus the package's
 * versionName, and two tappable views that open the same web page through ACTION_VIEW.
 */
package com.garrono.ui.activities;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.garrono.R;

public class InfoActivity extends BaseActivity{
    @SuppressLint("InflateParams")
    @Override
    protected View setView() {

        // Centers the inflated info view inside BaseActivity's content layout.
        mContentLayout.setGravity(Gravity.CENTER);

        View view = getLayoutInflater().inflate(R.layout.activity_info, null, false);
        String version = getString(R.string.info_version);
        // If the package lookup fails, the stack trace is printed and the label shows only the
        // resource prefix.
        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version += pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        ((TextView)view.findViewById(R.id.version)).setText(version);
        
        view.findViewById(R.id.youtube_icon).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_VIEW with a web Uri hands the page to whichever app handles it. If no app
                // does, startActivity throws ActivityNotFoundException.
                Intent intent =
                        new Intent(Intent.ACTION_VIEW, Uri.parse("https://media.example/guide"));
                startActivity(intent);
            }
        });

        // Opens the same address as the icon above.
        view.findViewById(R.id.manual).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =
                        new Intent(Intent.ACTION_VIEW, Uri.parse("https://media.example/guide"));
                startActivity(intent);
            }
        });

        return view;
    }

    @Override
    protected boolean setNativeAd() {
        return false;
    }

    @Override
    protected boolean setBannerAd() {
        return false;
    }

    @Override
    protected boolean setBackArrow() {
        // Unlike the store screen, this one returns true for the back arrow.
        return true;
    }
}
