/*
 * Runs a four-page walkthrough in a ViewPager. ManualPagerAdapter builds one ManualItemFragment
 * per page from two parallel arrays of images and background colors. A page-change listener keeps
 * the skip button and the caption text in step with the selected page, and the indicator dots
 * follow the same pager. The OK button steps forward through the pages; on the last page it, like
 * skip, calls finishManual. That method records "manual_intro" as true in the default shared
 * preferences and closes the activity.
 */
package com.garrono.ui.activities;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.rd.PageIndicatorView;
import com.garrono.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class ManualActivity extends AppCompatActivity {

    private ViewPager            mPager;
    private Button             mSkip;

    private TextView           tv_intro;
    private PageIndicatorView pageIndicatorView;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_manual );

        // setStatusBarColor exists only from Lollipop (API 21); older devices keep the default
        // status bar.
        if( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ){
            Window window = getWindow();
            window.addFlags( WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS );
            window.setStatusBarColor( getResources().getColor(R.color.colorAppMain));
        }

        mPager = (ViewPager) findViewById( R.id.pager );
        mSkip      = (Button) findViewById( R.id.skip );
        Button mOk = (Button) findViewById( R.id.ok );
        tv_intro   = (TextView)findViewById(R.id.tv_intro);

        pageIndicatorView = (PageIndicatorView) findViewById(R.id.indicator);
        // The dot colors are set here, before setViewPager below ties the indicator to the pager.
        pageIndicatorView.setUnselectedColor(getResources().getColor(R.color.colorAlbumListDotDefault));
        pageIndicatorView.setSelectedColor(getResources().getColor(R.color.colorAlbumListDotSelector));

        // The adapter and page listener are set up only when the layout contains the pager.
        if( mPager != null ) {
            mPager.setAdapter( new ManualPagerAdapter( getSupportFragmentManager() ) );
            mPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    // Index 3 is the fourth and last page, matching the four entries in IMAGE_IDS.
                    // Skip is hidden there because OK finishes the manual on that page. This
                    // number, the one in the OK handler and the cases in updateIntroTxt must
                    // change together if the page count changes.
                    if (position == 3)
                        mSkip.setVisibility(View.INVISIBLE);
                    else
                        mSkip.setVisibility(View.VISIBLE);

                    // The caption uses the same page index, so page 2 shows txt_intor_3.
                    updateIntroTxt(position);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }

        // This binds after the adapter is attached, so the indicator is tied to a pager that
        // already has its pages.
        pageIndicatorView.setViewPager(mPager);


        if( mSkip != null ) {
            mSkip.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishManual();
                }
            });
        }

        if( mOk != null ) {
            mOk.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( final View v ) {
                    // Example: on page 1, OK moves to page 2; on page 3 (the last), the condition
                    // fails and the manual finishes.
                    if ( mPager.getCurrentItem() < 3 ) {
                        mPager.setCurrentItem( mPager.getCurrentItem() + 1 );
                    } else {
                        finishManual();
                    }
                }
            } );
        }
    }

    /**
     * Maps a page index to its caption string. Any index outside 0 to 3 leaves the current text
     * unchanged.
     */
    private void updateIntroTxt(int nCurPos){
        switch (nCurPos){
            case 0:
                tv_intro.setText(getResources().getString(R.string.txt_intor_1));
                break;
            case 1:
                tv_intro.setText(getResources().getString(R.string.txt_intor_2));
                break;
            case 2:
                tv_intro.setText(getResources().getString(R.string.txt_intor_3));
                break;
            case 3:
                tv_intro.setText(getResources().getString(R.string.txt_intor_4));
                break;
            default:
                break;
        }
    }

    /**
     * FragmentPagerAdapter asks getItem for a page's fragment when it needs one. The same position
     * indexes both arrays, so they must stay aligned and equal in length.
     */
    private class ManualPagerAdapter extends FragmentPagerAdapter {

        /**
         * The order here is the page order, and its length is the page count given by getCount.
         */
        private final int[] IMAGE_IDS = new int[]{
                R.drawable.img_appintro1,
                R.drawable.img_appintro2,
                R.drawable.img_appintro3,
                R.drawable.img_appintro4
        };

        /**
         * ARGB colors with a full-opacity alpha byte, applied to each page's root view; entry n
         * belongs to page n.
         */
        private final int[] BACKGROUND_COLORS = new int[]{
            0xFF7DCDF3,
            0xFF07FD0C,
            0xFFED9348,
            0xFF34AA39
        };

        public ManualPagerAdapter( final FragmentManager fm ) {
            super( fm );
        }

        @Override
        public Fragment getItem( final int position ) {
            // Image and color go in the fragment's arguments Bundle, so a fragment recreated by
            // the framework gets the same values back.
            final ManualItemFragment fragment = new ManualItemFragment();
            final Bundle args = new Bundle();
            args.putInt( ManualItemFragment.ARGUMENT_IMAGE_ID, IMAGE_IDS[position] );
            args.putInt( ManualItemFragment.ARGUMENT_BACKGROUND_COLOR, BACKGROUND_COLORS[position] );
            fragment.setArguments( args );
            return fragment;
        }

        @Override
        public int getCount() {
            return IMAGE_IDS.length;
        }
    }

    /**
     * Public and static, so the framework can instantiate it with its no-argument constructor when
     * restoring pages.
     */
    public static class ManualItemFragment extends Fragment {

        public static final String ARGUMENT_IMAGE_ID = "image_id";
        public static final String ARGUMENT_BACKGROUND_COLOR = "background_color";
        @Nullable
        @Override
        public View onCreateView( final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState ) {
            final View v        = inflater.inflate(R.layout.fragment_manual_item, container, false);
            final Bundle args   = getArguments();
            final ImageView imageView1 = (ImageView)v.findViewById(R.id.image);
            final ImageView imageView2 = (ImageView)v.findViewById(R.id.image_view);
            if(v != null){
                // The last page's image goes into a second ImageView (image_view); every other
                // page uses R.id.image. Each branch hides the view it does not use, and both
                // branches apply the page's background color.
                if(args.getInt( ARGUMENT_IMAGE_ID ) == R.drawable.img_appintro4){
                    imageView1.setVisibility(View.GONE);
                    imageView2.setVisibility(View.VISIBLE);

                    imageView2.setImageResource(args.getInt( ARGUMENT_IMAGE_ID ));
                    v.setBackgroundColor( args.getInt( ARGUMENT_BACKGROUND_COLOR ) );
                } else {
                    imageView1.setVisibility(View.VISIBLE);
                    imageView2.setVisibility(View.GONE);

                    imageView1.setImageResource( args.getInt( ARGUMENT_IMAGE_ID ) );
                    v.setBackgroundColor( args.getInt( ARGUMENT_BACKGROUND_COLOR ) );
                }
            }
            return v;
        }
    }

    /**
     * Reached from skip and from OK on the last page. commit() writes the flag synchronously, so
     * it is stored before finish() closes the screen.
     */
    private void finishManual() {
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        sharedPref.edit().putBoolean( "manual_intro", true ).commit();

        finish();
    }

    private void db_export() {
        String currentDBPath = "/data/data/" + "com.lemoncubic.tapeplayer.lite" + "/databases/" + "GarroNo.db";
        File currentDB = new File(currentDBPath);

        //  DB를 덤프한다.
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            fis = new FileInputStream(currentDB);
            fos = new FileOutputStream("/mnt/sdcard/db_dump.db");
            while(true) {
                int i = fis.read();
                if(i!=-1)   {fos.write(i);}
                else    {break;}
            }
            fos.flush();
            Toast.makeText(this, "DB dump OK", Toast.LENGTH_LONG).show();
        } catch(Exception e) {
            e.printStackTrace();
            Toast.makeText(this, "DB dump ERROR", Toast.LENGTH_LONG).show();
        } finally {
            try {
                if (fos != null) fos.close();
                if (fis != null) fis.close();
            } catch(IOException e) {}
        }
    }

}
