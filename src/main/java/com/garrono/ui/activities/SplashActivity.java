/*
 * Shows a full-screen splash with a tinted progress spinner, then gets runtime permissions and
 * loads songs before moving on. On Android 6.0 and later it first requests any denied location
 * permissions; the result of that request leads to startSplashActivity whether or not they were
 * granted. startSplashActivity then makes sure read access to external storage is granted, asking
 * for it if needed, and starts the song load with this activity as the listener. When
 * onLoadComplete is called, a delayed CTRunnable opens the menu and the player and closes the
 * splash.
 */
package com.garrono.ui.activities;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ProgressBar;

import com.garrono.R;
import com.garrono.ui.activities.Player.PlayerActivity;
import com.garrono.utils.SongsListManager;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class SplashActivity extends AppCompatActivity implements SongsListManager.OnLoadListener{

    /**
     * Request code for the location request made in setPermission; onRequestPermissionsResult uses
     * it to continue to the storage step.
     */
    public static final int PERMISSION_REQUEST_CODE = 5005;
    /**
     * Request code for the storage request; only a grant of this one lets the song load start.
     */
    private static final int PERMISSION_REQUEST_READ_EXTERNAL_STORAGE = 1;

    /**
     * Set to true in onCreate if any location permission is denied; it is never reset.
     */
    private boolean needRequestPermission = false;
    List<String> permissions = new ArrayList<>();




    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView, because window features cannot be requested after
        // content has been added and the call would throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // making the window fullscreen
        this.getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // setStatusBarColor exists only from API 21, so older devices keep their default status
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            // let the window draw the system bar backgrounds:
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

            // finally change the color
            window.setStatusBarColor(getResources().getColor(R.color.colorAppWhite));
        }

        setContentView(R.layout.splash);

        ProgressBar progBar = (ProgressBar)
                findViewById(R.id.splash_progress);
        // The tint is applied only when the layout has the spinner and it has an indeterminate
        // drawable, so a layout without them does not crash here. MULTIPLY darkens the drawable's
        // pixels by the menu text color.
        if (progBar != null && progBar.getIndeterminateDrawable() != null)
            progBar.getIndeterminateDrawable()
                    .setColorFilter(
                            getResources().getColor(R.color.colorMenuText),
                            PorterDuff.Mode.MULTIPLY);


        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            // Coarse and fine location are placed at fixed indices 0 and 1 of the list that
            // setPermission later reads.
            permissions.add(0, Manifest.permission.ACCESS_COARSE_LOCATION);
            permissions.add(1, Manifest.permission.ACCESS_FINE_LOCATION);
            for (int i = 0; i < permissions.size(); i++) {
                if (ContextCompat.checkSelfPermission(getApplicationContext(), permissions.get(i)) == PackageManager.PERMISSION_DENIED) {
                    needRequestPermission = true;
                }
            }

            if (needRequestPermission) {
                // The storage step is put off until the location result arrives in
                // onRequestPermissionsResult.
                setPermission(permissions);
            } else {
                startSplashActivity();
            }
        }
        else {
            startSplashActivity();
        }
    }

    private void startSplashActivity() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // If the user declined once before, a dialog explains why storage access is needed,
            // and the request is made only after they confirm.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                new AlertDialog.Builder(this)
                        .setTitle(R.string.need_permission)
                        .setMessage(R.string.need_read_external_storage_permission)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    ActivityCompat.requestPermissions(SplashActivity.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_READ_EXTERNAL_STORAGE);
                                }
                            }
                        })
                        .create().show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_REQUEST_READ_EXTERNAL_STORAGE);
            }
        } else {
            // The activity is passed both as the context and as the OnLoadListener, so
            // onLoadComplete is called back on it.
            SongsListManager mManager = new SongsListManager(this, this);
            mManager.getSongs();
        }
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case PERMISSION_REQUEST_READ_EXTERNAL_STORAGE: {
                // An empty grantResults array means the request was cancelled and is treated the
                // same as a denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    SongsListManager mManager = new SongsListManager(this, this);
                    mManager.getSongs();
                } else {
                    new AlertDialog.Builder(this)
                            .setTitle(R.string.need_permission)
                            .setMessage(R.string.cannot_execute)
                            .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    // Without storage access the app cannot run, so confirming the
                                    // dialog closes the splash.
                                    finish();
                                }
                            })
                            .create().show();
                }
                break;
            }
            case PERMISSION_REQUEST_CODE : {
                // Any outcome of the location request, granted or not, moves on to the storage
                // check.
                startSplashActivity();
                break;
            }
        }
    }


    @Override
    public void onLoadComplete() {
        Handler mHandler = new Handler();
        // The Handler is bound to the looper of the calling thread, and the runnable starts the
        // next screens 500 ms later.
        mHandler.postDelayed(new CTRunnable(this), 500);
    }

    private void runNextActivity() {
        new CTRunnable(this).run();
    }

    private static class CTRunnable implements Runnable {

        /**
         * A weak reference lets a splash that is finished during the delay be collected; run then
         * does nothing.
         */
        private WeakReference<SplashActivity> mWeakRef;

        private CTRunnable(SplashActivity mActivity) {
            mWeakRef = new WeakReference<>(mActivity);
        }

        @Override
        public void run() {
            SplashActivity activity = mWeakRef.get();
            if (activity != null) {
                // Start activity
                Intent mainIntent = new Intent(activity, MenuActivity.class);
                // The menu is started first and the player second, so the player sits on top with
                // the menu under it in the back stack.
                activity.startActivity(mainIntent);
                Intent playerIntent = new Intent(activity, PlayerActivity.class);
                playerIntent.putExtra("launch", true);
                activity.startActivity(playerIntent);
                // Finishing removes the splash so Back from the menu does not return to it.
                activity.finish();
            }
        }
    }

    /**
     * Makes two passes over the list. The first records each permission's state in a map and
     * counts the denied ones, and the second copies the denied ones, in list order, into an array
     * of exactly that size. For example, if coarse is granted and fine is denied, the count is 1
     * and only fine is requested, with PERMISSION_REQUEST_CODE.
     */
    public synchronized void setPermission(List<String> arrPermissions) {

        int permissionCheck;
        int needRequestPermissionCount = 0;

        HashMap<String, Integer> permissionHashMap = new HashMap<>();

        for (int i = 0; arrPermissions.size() > i; i++) {
            permissionCheck = ContextCompat.checkSelfPermission(this,
                    arrPermissions.get(i));

            if(permissionCheck == PackageManager.PERMISSION_DENIED) {
                permissionHashMap.put(arrPermissions.get(i), PackageManager.PERMISSION_DENIED);
                needRequestPermissionCount++;
            } else {
                permissionHashMap.put(arrPermissions.get(i), PackageManager.PERMISSION_GRANTED);
            }
        }

        String[] permission = new String[needRequestPermissionCount];
        int permissionIndex = 0;
        for (int i = 0; arrPermissions.size() > i; i++) {
            if (permissionHashMap.get(arrPermissions.get(i)) == PackageManager.PERMISSION_DENIED) {
                permission[permissionIndex] = arrPermissions.get(i);
                permissionIndex++;
            }
        }

        // requestPermissions on the activity exists only from API 23, and an empty array is never
        // sent, so nothing is requested when all are granted.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
            if (permission.length > 0)
                SplashActivity.this.requestPermissions(permission, PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Shuffles the numbers 0 to nMaxLimit - 1 and returns the first nCount of them, so the results
     * are distinct. For example, nMaxLimit 5 and nCount 2 could give [3, 0]. nCount must not
     * exceed nMaxLimit, or get throws IndexOutOfBoundsException.
     */
    private ArrayList<Integer> getRandom(int nMaxLimit, int nCount) {
        ArrayList<Integer> tempRanNumber = new ArrayList<>();
        for (int idx = 0; idx < nMaxLimit; idx++) {
            tempRanNumber.add(idx);
        }

        Collections.shuffle(tempRanNumber);

        Log.d("SplashActivity", "=====================================");
        System.out.println("tempRanNumber : " + tempRanNumber);
        Log.d("SplashActivity", "=====================================");

        ArrayList<Integer> ranNumber = new ArrayList<>();
        for (int idx = 0; idx < nCount; idx++) {
            ranNumber.add(tempRanNumber.get(idx));
        }

        Log.d("SplashActivity", "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");
        System.out.println("ranNumber : " + ranNumber);
        Log.d("SplashActivity", "@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@@");

        return ranNumber;
    }

    // compare - 현재 날짜와 만료 날짜 값 음수 ,zero(같은 경우), 양수
    private int expiredAppExit() {

        int compare = 0;
        // Formatting the current time and parsing it back with the same day-only pattern drops the
        // time of day, so on the same calendar day compareTo returns zero.
        SimpleDateFormat mSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date currentTime = new Date();
        String oTime = mSimpleDateFormat.format ( currentTime );

        try {
            Date memDelStartDate = mSimpleDateFormat.parse("2018-06-30");
            Date  currentDate = mSimpleDateFormat.parse(oTime);

            compare = currentDate.compareTo(memDelStartDate);

            Log.d("SplashActivity", "cur date : " + oTime + " / compare : " + compare);
        }
        catch ( Exception e ) {}

        return compare;
    }
}
