/*
 * Drives a cassette-styled music player screen that shows one layout in three ways: a list of
 * tapes (isOpen true), the song list of the chosen tape (isOpen false), and a full-screen player
 * view reached by tilting (isShowPlayer true). Playback itself is held by GarroNoApp. This
 * fragment reads its state, calls its play, pause, next and pick methods, and hears back through
 * onTrackChanged while it is resumed. onCreateView binds views and ads, onActivityCreated builds
 * the adapters and picks the starting mode, and onResume and onPause attach and detach the click,
 * item and track listeners. Two one-second Timers run alongside. One is an idle counter that tilts
 * into full screen after a set time of playback without user input. The other is an ads counter
 * that shows ads after 45 seconds in full screen.
 */
package com.garrono.ui.activities.Player;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Fragment;
import android.content.ContentUris;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.NativeExpressAdView;
import com.google.android.gms.ads.VideoController;
import com.google.android.gms.ads.VideoOptions;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.garrono.R;
import com.garrono.application.GarroNoApp;
import com.garrono.database.DataBaseHelper;
import com.garrono.models.Song;
import com.garrono.models.Tape;
import com.garrono.ui.adapters.SongPlayerAdapter3;
import com.garrono.ui.adapters.TapePlayerAdapter;
import com.garrono.utils.BitmapUtils;
import com.garrono.utils.C;
import com.garrono.utils.DataMan;
import com.garrono.utils.MusicService;
import com.garrono.utils.OnSwipeTouchListener;
import com.garrono.utils.RotateTextView;

import es.claucookie.miniequalizerlibrary.EqualizerView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The fragment is its own click, item-click, long-click, seek bar, volume, track-change and touch
 * listener. Every callback therefore runs here on the UI thread and works on the same mode flags,
 * isOpen, isShowPlayer and m_nCurPageIdx.
 */
public class PlayerFragment extends Fragment
		implements View.OnClickListener, AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener,
		SeekBar.OnSeekBarChangeListener, PlayerActivity.VolumeListener,
		MusicService.TrackChangeListener, View.OnTouchListener {
	public static final String TAG_MY_NAME = "TAG_PlayerFragment";

	public static DataBaseHelper mDataBase;
	/**
	 * Read from the "launch" argument. When true, onActivityCreated loads the first tape through
	 * initPlayer, and initUI then opens straight to that tape's song list if it has songs.
	 */
	private boolean mLaunch;

	private RelativeLayout mPlayerFront;
	private ImageView mPlayerClosedBackground;
	private ImageView mMainPlayer;
	private ImageButton mTop, mEject, mEqualizer;
	private ImageButton mShuffle, mRepeat;
	private ImageButton mRewind, mPause, mForward, mTilt;

	private View mHeaderLayout;
	private ListView mListView;
	private ImageView mOpenTapeImage, mTapeImage;
	private LinearLayout mListLayout, mOpenLayout, mControlLayout;
	private TextView mTapeHeader, mSongCount;
	private RotateTextView txt_front_1, txt_front_2, txt_effect_1;
	private LinearLayout layout_front_1, layout_front_2, layout_effect;
	private SeekBar mSeekBar;
	private ViewGroup mListViewClipContainer;

	private View mPlayerView;
	private ImageView mInternalTape, mTopWheel, mBottomWheel;
	private ImageButton mTiltPlayer;

	private RotateTextView mTapeName, mSongName;

	private NativeExpressAdView mNativeAd;
	private LinearLayout mNativeAdLinearLayout;
	private EqualizerView mGraphicEqualizer;
	private ImageButton mBtn_effects_on_off;

	private SongPlayerAdapter3 mSongAdapter;
	private TapePlayerAdapter mTapeAdapter;

	/**
	 * The tape whose songs fill mSongAdapter. updatePlayerUI(false) and tilt2Play dereference it,
	 * so it must be non-null before the song list or the full-screen view is shown.
	 */
	private Tape mCurrentTape;
	/**
	 * True while the list shows tapes (eject open) and false while it shows songs. It is assigned
	 * in updatePlayerUI, and initPlayer also sets it to false.
	 */
	private boolean isOpen;
	/**
	 * True between tilt2Play and tilt2Songs. Both timers read it to decide whether to tilt or to
	 * show ads.
	 */
	private boolean isShowPlayer;

	VideoController mVideoController;

	private RewardedVideoAd mRewardAd;
	private ImageView mBtnRewardImageView;


	/**
	 * Page indices read only by backKeyPressed. The first three are assigned by this code; any
	 * other value makes the back key do nothing.
	 */
	private static final int IDX_PAGE_PLAYER_LIST = 0;
	private static final int IDX_PAGE_PLAYER_FULL_SCREEN = 1;
	private static final int IDX_PAGE_TAPE_LIST = 2;
	private static final int IDX_PAGE_EQUALIZER = 3;
	private static final int IDX_PAGE_MUSIC_INFO = 4;
	private int m_nCurPageIdx = IDX_PAGE_PLAYER_LIST;



    /**
     * Both Timers are null whenever they are stopped. autoFullscreenPlayer owns mTimer, and
     * autoAdsViewTimer together with the ads task owns mTimerBanner.
     */
    Timer mTimer   = null;
    Timer mTimerBanner = null;
	/**
	 * Records the last state requested from autoFullscreenPlayer. A repeated request with the same
	 * value is ignored, so at most one idle Timer is created per start.
	 */
	private boolean bActionFullScreenTimer = false;
    /**
     * Set by onTrackChanged and cleared when the list leaves the fling state. While it is set,
     * onScroll does not reset the idle count, so the scroll caused by a track change is not taken
     * as a user touch.
     */
    private boolean bSongChange = false;
	private boolean bActionAdsTimer = false;

    private int mEffectsOrgStatus = 0;
	/**
	 * Row of the tape chosen last: 0 after initPlayer, or the clicked row after a tape click in
	 * onItemClick.
	 */
	private int nCurTapePos = 0;

    /**
     * Seconds of idle time, raised by mTimer on the UI thread and set back to 0 by clicks, item
     * clicks, user scrolls and setZeroFullScreenTimer.
     */
    private int autoPlayerChangeTime = 0;
    /**
     * Seconds counted by the ads Timer. It is raised on the Timer thread and reset only when
     * autoAdsViewTimer(false) stops that timer.
     */
    private int autoAdsChangeTime = 0;


    /**
     * Puts the launch flag in the argument Bundle rather than a field, because Android keeps
     * fragment arguments when it re-creates the fragment, while a field would be lost.
     */
    public static PlayerFragment getFragment(boolean launch) {
		PlayerFragment fragment = new PlayerFragment();
		Bundle args = new Bundle();
		args.putBoolean("launch", launch);
		fragment.setArguments(args);
		return fragment;
	}

	@SuppressLint("InflateParams") @Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.d(TAG_MY_NAME, "===============================");
        Log.d(TAG_MY_NAME, "onCreateView !!");
        Log.d(TAG_MY_NAME, "===============================");

		// Inflating with a null root leaves the layout's own root layout_ attributes unresolved
		// against a parent, which is why the InflateParams lint warning is suppressed above.
		View        view    = inflater.inflate(R.layout.fragment_player_list, null, false);
		// onTouch returns true, so any touch that reaches the root view is consumed instead of
		// falling through to views behind this fragment.
		view.setOnTouchListener(this);

		// Requires the fragment to have been built by getFragment. getArguments() is null
		// otherwise, and this line would throw.
		mLaunch = getArguments().getBoolean("launch", false);

		mPlayerFront = view.findViewById(R.id.player_front);
		mPlayerClosedBackground = view.findViewById(R.id.player_closed_background);
		
		mMainPlayer = view.findViewById(R.id.player_main_background);
		mTop = view.findViewById(R.id.btn_tags);
		mEject = view.findViewById(R.id.btn_eject);
		mEqualizer = view.findViewById(R.id.btn_equalizer);
		mShuffle = view.findViewById(R.id.btn_shuffle);
		mRepeat = view.findViewById(R.id.btn_repeat);
		mRewind = view.findViewById(R.id.btn_rewind);
		mPause = view.findViewById(R.id.btn_pause);
		mForward = view.findViewById(R.id.btn_forward);
		mTilt = view.findViewById(R.id.btn_tilt);
		mHeaderLayout = view.findViewById(R.id.header_main_layout);
		mListView = view.findViewById(R.id.items_list);
		mOpenTapeImage = view.findViewById(R.id.open_tape);
		mTapeImage = view.findViewById(R.id.tape_image);
		mListLayout = view.findViewById(R.id.list_layout);
		mOpenLayout = view.findViewById(R.id.open_tape_layout);
		mControlLayout = view.findViewById(R.id.control_layout);
		mTapeHeader = view.findViewById(R.id.item_tape_name);
		Typeface t = GarroNoApp.getTapeFont(getActivity().getApplicationContext());
		mTapeHeader.setTypeface(t);

		txt_front_1 = view.findViewById(R.id.txt_front_1);
		txt_effect_1 = view.findViewById(R.id.txt_effect_1);
		layout_front_1 = view.findViewById(R.id.layout_front_1);
		layout_effect = view.findViewById(R.id.layout_effect);

		mListView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
		mListViewClipContainer = view.findViewById(R.id.list_view_clip_container);
		// The song-list header starts hidden. updatePlayerUI shows it only in song-list mode.
		mHeaderLayout.setVisibility(View.GONE);

		mPlayerView = view.findViewById(R.id.player_main);
		// SwipeListener's swipe callbacks are empty, so this listener has no effect on the player
		// yet.
		mPlayerView.setOnTouchListener(new SwipeListener(PlayerFragment.this));
		mInternalTape = mPlayerView.findViewById(R.id.internal_tape);
		mTopWheel = mPlayerView.findViewById(R.id.top_wheel);
		mBottomWheel = mPlayerView.findViewById(R.id.bottom_wheel);
		mTiltPlayer = mPlayerView.findViewById(R.id.btn_player_tilt);
		mTapeName = mPlayerView.findViewById(R.id.tape_name);
		mSongName = mPlayerView.findViewById(R.id.song_name);
		Typeface sf = GarroNoApp.getSongFont(getActivity().getApplicationContext());
		mSongName.setTypeface(sf);
		mTapeName.setTypeface(t);
		txt_front_2 = view.findViewById(R.id.txt_front_2);
		layout_front_2 = view.findViewById(R.id.layout_front_2);
		mShuffle.setSelected(GarroNoApp.shuffle());
		mShuffle.setSelected(GarroNoApp.shuffle());
		mRepeat.setSelected(GarroNoApp.repeat());
		mRepeat.setSelected(GarroNoApp.repeat());

		mGraphicEqualizer = mPlayerView.findViewById(R.id.equalizer_view);
		mBtn_effects_on_off = view.findViewById(R.id.btn_effects_on_off);
		mEffectsOrgStatus = GarroNoApp.getEffectStatus();
		// Brings the effects button and the service into line with the stored option before
		// anything plays. With the option off, the service's effect flag is cleared and any
		// running effect is paused.
		if(!GarroNoApp.isPlayerEffOption()) {
			mBtn_effects_on_off.setSelected(false);
			GarroNoApp.setMusicServiceEffectPlay(false);
			GarroNoApp.pauseEffect();
		}
		else {
			mBtn_effects_on_off.setSelected(true);
		}

		// The rewarded ad is set up before the native ad. Neither depends on the other, and both
		// go through MobileAds.initialize.
		initializeRewardAd();

		initializeNativeAd(view);

		GarroNoApp.callBuyHistoryDatabase();


		// Any scroll that is not part of a track change resets the idle count (see the comments
		// inside the listener), so browsing the song list delays the automatic tilt into full
		// screen.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// The automatic scroll is over once it comes to rest or the user touches the list.
				if(scrollState != SCROLL_STATE_FLING)
					bSongChange = false;
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
								 int totalItemCount) {
				// A track change smooth-scrolls the list to the new song. Its scroll callbacks
				// are skipped so that this automatic scroll does not count as user activity; any
				// other scroll resets the idle count.
				if(bSongChange == false)
					autoPlayerChangeTime = 0;
			}
		});
		return view;
	}

	/**
	 * Always returns true, so touches on the root are swallowed. Child views that handle their own
	 * touches get them first.
	 */
	@Override public boolean onTouch(View v, MotionEvent event) {
        Log.d(TAG_MY_NAME, "=======================================");
        Log.d(TAG_MY_NAME, "onTouch call !!" );
        Log.d(TAG_MY_NAME, "=======================================");
		return true;
	}

	// This is for initializing
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
        Log.d(TAG_MY_NAME, "=======================================");
        Log.d(TAG_MY_NAME, "onActivityCreated call !!" );
        Log.d(TAG_MY_NAME, "=======================================");
		// The full-screen player starts gone. tilt2Play fades it in from alpha 0.
		mPlayerView.setVisibility(View.GONE);
		// The tape adapter gets the database's tape list once, here. The song adapter starts empty
		// and is refilled from mCurrentTape by updatePlayerUI(false).
		mTapeAdapter = new TapePlayerAdapter(getActivity(), GarroNoApp.mDataBase.getTapesList());
		mSongAdapter = new SongPlayerAdapter3(getActivity(), new ArrayList<Song>());

		// The app's current tape is the default. initPlayer may replace it when launching, and
		// isOpen starts true until initUI decides.
		mCurrentTape = GarroNoApp.getCurrentTape();
		isOpen = true;
		isShowPlayer = false;

		mPlayerFront.setOnTouchListener(new SwipeListener(PlayerFragment.this));
		mOpenTapeImage.setOnTouchListener(new SwipeListener(PlayerFragment.this));
		// initPlayer reads row 0 of mTapeAdapter, so it has to run after the adapter is built
		// above and before initUI, which works from the tape it chooses.
		if (mLaunch)
			initPlayer();

		// initControls only syncs the pause button and registers the volume listener. initUI then
		// chooses tape-list or song-list mode from mCurrentTape.
		initControls();
		initUI();

	}

	/**
	 * Every click, item-click and track listener is attached here and removed again in onPause, so
	 * nothing reaches the fragment while it is paused. The method also re-highlights the playing
	 * song, refreshes the tape header, shows or hides the native ad, and, when not in full screen,
	 * restarts the progress and idle timers and reloads the checked tape's artwork.
	 */
	@Override
	public void onResume() {
		super.onResume();
        Log.d(TAG_MY_NAME, "onResume call !! ");
        // Registered only while resumed, so onTrackChanged and its list updates never run against
        // a paused fragment.
        GarroNoApp.setTrackListener(this);
		mTop.setOnClickListener(this);
		mEject.setOnClickListener(this);
		mEqualizer.setOnClickListener(this);
		mShuffle.setOnClickListener(this);
		mRepeat.setOnClickListener(this);
		mRewind.setOnClickListener(this);
		mPause.setOnClickListener(this);
		mForward.setOnClickListener(this);
		mTilt.setOnClickListener(this);

		mListView.setOnItemClickListener(this);
		mListView.setOnItemLongClickListener(this);

		mTiltPlayer.setOnClickListener(this);

		layout_front_2.setOnClickListener(this);

		mBtn_effects_on_off.setOnClickListener(this);

		if(mCurrentTape != null) {
            Log.d(TAG_MY_NAME, "onResume updatePlayPosition position : " + GarroNoApp.getCurrentPosition() );
			// Marks and scrolls to the song GarroNoApp is on. A position of -1, meaning no song,
			// is ignored by updatePlayPosition.
			updatePlayPosition(GarroNoApp.getCurrentPosition());

			// Reads the tape again by id and, when the held name and the stored name are not the
			// same String object, shows the stored name in the header 100 ms later through a
			// Handler on the main thread.
			if (mCurrentTape.getName() != GarroNoApp.mDataBase.getTape(""+mCurrentTape.getId()).getName()) {
				String strTapeName = GarroNoApp.mDataBase.getTape(""+mCurrentTape.getId()).getName();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						mTapeHeader.setText(strTapeName);
                        Log.d(TAG_MY_NAME, "!!!!!!!!!!! onResume strTapeName : " + strTapeName);
                        Log.d(TAG_MY_NAME, "!!!!!!!!!!! onResume mTapeHeader text : " + mTapeHeader.getText().toString());
					}
				}, 100);
			}
		}

        // The native ad is shown only in tape-list mode with ads active. close() hides it again
        // when a tape is inserted.
        if(GarroNoApp.getActiveNativeAdStatus() == true && isOpen) {
            mNativeAd.setVisibility(View.VISIBLE);
        }
        else {
            mNativeAd.setVisibility(View.GONE);
        }



		// Coming back to the tape list with a usable tape goes straight to that tape's song list.
		// An empty or missing tape only shows a toast from checkCurrentTape.
		if (isOpen && checkCurrentTape()) {
			close();
		}

		// Keeps the screen on while returning to full screen, matching what tilt2Play set before
		// the pause.
		if (isShowPlayer) {
			((PlayerActivity) getActivity()).setKeepScreen(true);
		}

		if(isShowPlayer == false){
            Log.d(TAG_MY_NAME, "!!!! onResume isShowPlayer false");
			// After 200 ms the adapter's progress timer is restarted if music is playing. After
			// 500 ms the list is redrawn and the idle timer is started, so the automatic tilt
			// resumes.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(GarroNoApp.isPlaying())
						mSongAdapter.start_player_timer();
				}
			}, 200);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					if(GarroNoApp.isPlaying()){
						mSongAdapter.notifyDataSetChanged();
                        Log.d(TAG_MY_NAME, "!!!!!!!!!! onResume autoFullscreenPlayer true !!");
						autoFullscreenPlayer(true);
					}
				}
			}, 500);

            // Finds the first checked tape in the adapter, then reads the tape at the same index
            // from a new getTapesList call. This relies on both lists having the same order.
            Tape checkedTape = null;
            for(int i=0;i<mTapeAdapter.getCount();i++) {
                Tape curTape = mTapeAdapter.getItem(i);
                if(curTape.isChecked()) {
                    checkedTape = GarroNoApp.mDataBase.getTapesList().get(i);
                    break;
                }
            }

            if(checkedTape != null) {
                // Copies the image id onto mCurrentTape so that a later tilt2Play shows the same
                // artwork.
                mCurrentTape.setBigImageId(checkedTape.getBigImageId());

				String res = checkedTape.getBigImageId();
				Log.d(TAG_MY_NAME, "######## onResume res : " + res );

				// A name that resolves to a drawable is loaded from resources. Any other name is
				// decoded from the external album skin path, and a failed decode (null) leaves the
				// previous image in place.
				boolean bExistDrawable = BitmapUtils.isResource(getActivity(), res);
				if(bExistDrawable) {
					int drawableId = getActivity().getResources().getIdentifier(res, "drawable", getActivity().getPackageName());
					Drawable d3 = getActivity().getResources().getDrawable(drawableId);
					mTapeImage.setImageDrawable(d3);
				}
				else {
					String strFilePath = BitmapUtils.getExternalAlbumSkinFilePath(res);
					Bitmap myBitmap = BitmapFactory.decodeFile(strFilePath);
					if(myBitmap != null)
						mTapeImage.setImageBitmap(myBitmap);
				}
                Log.d(TAG_MY_NAME, "######## onResume res : " + res );
                // The full-screen view uses a separate image chosen by getFullPlayerTapeRes,
                // turned 90 degrees. createBitmap with the rotation matrix swaps the sides, so a
                // 300x100 bitmap becomes 100x300.
                if(bExistDrawable) {
                    int drawableId = getFullPlayerTapeRes(res);
                    Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(), drawableId);

                    Matrix matrix = new Matrix();
                    matrix.postRotate(90);

                    Bitmap rotatedBitmap = Bitmap.createBitmap(bitmapOrg , 0, 0, bitmapOrg.getWidth(), bitmapOrg.getHeight(), matrix, true);
                    mInternalTape.setImageBitmap(rotatedBitmap);
                }
                else {
                    String strFilePath = BitmapUtils.getExternalAlbumSkinFilePath(res);
                    Bitmap myBitmap = BitmapFactory.decodeFile(strFilePath);
                    if(myBitmap != null) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(90);
                        Bitmap rotatedBitmap = Bitmap.createBitmap(myBitmap , 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);
                        mInternalTape.setImageBitmap(rotatedBitmap);
                    }
                }

                mTapeName.setText(checkedTape.getName());
                mSongName.setText(GarroNoApp.getCurrentSongName());
            }
        }
	}

	/**
	 * Mirrors onResume by removing every listener it attached. It also stops the idle timer, so
	 * the automatic tilt cannot fire while the fragment is not visible.
	 */
	@Override
	public void onPause() {
		super.onPause();
		GarroNoApp.setTrackListener(null);
		mTop.setOnClickListener(null);
		mEject.setOnClickListener(null);
		mEqualizer.setOnClickListener(null);
		mShuffle.setOnClickListener(null);
		mRepeat.setOnClickListener(null);
		mRewind.setOnClickListener(null);
		mPause.setOnClickListener(null);
		mForward.setOnClickListener(null);
		mTilt.setOnClickListener(null);
		mListView.setOnItemClickListener(null);
		mListView.setOnItemLongClickListener(null);
		mTiltPlayer.setOnClickListener(null);
		layout_front_2.setOnClickListener(null);
		mBtn_effects_on_off.setOnClickListener(null);

		autoFullscreenPlayer(false);
	}

	/**
	 * The pause button's selected state means "playing". Any exception, such as a
	 * ClassCastException when the host is not a PlayerActivity, is printed and the method returns
	 * without a volume listener.
	 */
	private void initControls() {
		try {
			mPause.setSelected(GarroNoApp.isPlaying());
			((PlayerActivity) getActivity()).setVolumeListener(this);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

    // Region Animation timer
	public void autoFullscreenPlayer(boolean bAction){
        // Acts only when the requested state differs from bActionFullScreenTimer. For example,
        // true, true, false starts one Timer, ignores the second call, then cancels it, drops it
        // and resets the count to 0.
        Log.d(TAG_MY_NAME, "autoFullscreenPlayer call !! ");
        if(bActionFullScreenTimer != bAction) {
            bActionFullScreenTimer = bAction;

            if(bActionFullScreenTimer) {
            	start_player_timer();
            }
            else {
                if(mTimer != null)
                    mTimer.cancel();
                mTimer = null;
                autoPlayerChangeTime = 0;
            }
        }
    }

	/**
	 * Lets code outside this fragment restart the idle count the same way a click does, without
	 * stopping the Timer.
	 */
	public void setZeroFullScreenTimer(){
        autoPlayerChangeTime = 0;
    }

	/**
	 * Schedules a tick every 1000 ms, the first one 1000 ms after the call. Each tick adds one to
	 * autoPlayerChangeTime on the UI thread, where clicks, item clicks and user scrolls set it
	 * back to 0. Start it only through autoFullscreenPlayer, which keeps a
	 * single Timer alive.
	 */
	public void start_player_timer(){
        Log.d(TAG_MY_NAME, "start_player_timer call !!");
        final TimerTask taskForFullScreen = new TimerTask() {
            @Override
            public void run() {
                try {
                    // The seconds value is used only for the log line. The counter itself keeps
                    // growing past 60.
                    int sec = autoPlayerChangeTime%60;

                    Log.d(TAG_MY_NAME, "===============================");
                    Log.d(TAG_MY_NAME, "full screen " + "change timer " + String.format("%s sec", sec));
                    Log.d(TAG_MY_NAME, "===============================");

                    // getActivity() is null once the fragment is detached. The
                    // NullPointerException that follows is caught below, so a late tick is dropped
                    // instead of crashing the Timer thread.
                    PlayerFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            autoPlayerChangeTime++;
                            // Tilts only while playing and not already in full screen, and only
                            // when the count is a non-zero multiple of
                            // C.INTERVAL_AUTO_PLAYER_FULL_SCREEN. With an interval of N, a tilt
                            // that fails because the tape is empty is tried again at 2N. A
                            // successful tilt stops this Timer through tilt2Play.
                            if((GarroNoApp.isPlaying()) && autoPlayerChangeTime%C.INTERVAL_AUTO_PLAYER_FULL_SCREEN == 0  && autoPlayerChangeTime != 0 && !isShowPlayer) {
                                if(GarroNoApp.isPlaying()) {
                                    pressedTilt();
                                }
                            }
                        }
                    });
                } catch (Exception e) { e.printStackTrace(); }
            }
        };

        mTimer = new Timer();
        // Timer.schedule with a period is fixed-delay: the first tick is at 1000 ms, and each
        // later tick is 1000 ms after the previous one ran.
        mTimer.schedule(taskForFullScreen, 1000, 1000);
    }

	/**
	 * Same start/stop pattern as autoFullscreenPlayer, but once remove-ads has been bought the
	 * call does nothing at all: no Timer starts and the flag stays as it was.
	 */
	private void autoAdsViewTimer(boolean bAction){

		if(bActionAdsTimer != bAction && !GarroNoApp.IsBuyRemoveAds ) {
			bActionAdsTimer = bAction;

			if(bActionAdsTimer) {
				start_Ads_timer();
			}
			else {
				if(mTimerBanner != null)
					mTimerBanner.cancel();
				mTimerBanner = null;
				autoAdsChangeTime = 0;
			}
		}
	}

	/**
	 * Starts a Timer that ends itself either at tick 45, after asking the activity to show ads if
	 * still in full screen, or at the first tick after leaving full screen. bActionAdsTimer stays
	 * true after that, so a new autoAdsViewTimer(true) starts nothing until
	 * autoAdsViewTimer(false) has run, as tilt2Songs does.
	 */
	public void start_Ads_timer(){
		final TimerTask task = new TimerTask() {
			@Override
			public void run() {
				try {

					// Unlike the idle counter, this one is raised on the Timer thread before the
					// UI Runnable reads it. For example, entering full screen at 0 s gives ticks 1
					// to 45, and setAdsShow(true) runs at 45 s.
					autoAdsChangeTime++;
					int sec = autoAdsChangeTime%60;

					Log.d("TAG_close()", "===============================");
					Log.d("TAG_close()", "ads " + "timer " + String.format("%s sec", sec));
					Log.d("TAG_close()", "===============================");

					PlayerFragment.this.getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {

							if(!GarroNoApp.IsBuyRemoveAds && autoAdsChangeTime%45 == 0  && autoAdsChangeTime != 0) {
								if(isShowPlayer) {
									setAdsShow(true);// player mode = true
								}

								if(mTimerBanner != null)
									mTimerBanner.cancel();
								mTimerBanner = null;
							}

							if (isShowPlayer == false) {
								if(mTimerBanner != null)
									mTimerBanner.cancel();
								mTimerBanner = null;
							}
						}
					});
				} catch (Exception e) { e.printStackTrace(); }
			}
		};

		mTimerBanner = new Timer();
		mTimerBanner.schedule(task, 1000, 1000);
	}
    // EndRegion Animtion Timer

	public void backKeyPressed() {

        // Back in the song list leaves through the activity, back in full screen tilts down to the
        // song list, and back in the tape list acts like the eject button.
        Log.d(TAG_MY_NAME, "onBackPressed call !! m_nCurPageIdx : " + m_nCurPageIdx);
		switch (m_nCurPageIdx) {
			case IDX_PAGE_PLAYER_LIST:
				getActivity().onBackPressed();
				break;
			case IDX_PAGE_PLAYER_FULL_SCREEN:
				tilt2Songs();
				break;
			case IDX_PAGE_TAPE_LIST:
				btnPressed_eject();
				break;
			default:
				break;
		}
	}

	/**
	 * In tape-list mode the eject button closes only onto a tape that passes checkCurrentTape. In
	 * song-list mode it always reopens the tape list.
	 */
	private void btnPressed_eject(){
		if (isOpen) {
			if (checkCurrentTape())
				close();
		} else {
			open();
		}
	}

	/**
	 * A selected pause button means playing, so pressing it now stops the idle timer, and pressing
	 * it while stopped starts it. With no current song (-1), the first row is clicked instead, and
	 * nothing happens if the list is empty.
	 */
	private void btnPressed_pause(View v){
		Log.d(TAG_MY_NAME, "btnPressed_pause call!!");
		if(mPause.isSelected()) {
			Log.d(TAG_MY_NAME, "btnPressed_pause  stop timer");
			autoFullscreenPlayer(false);
		}
		else {
			Log.d(TAG_MY_NAME, "btnPressed_pause  begin timer");
			autoFullscreenPlayer(true);
		}

		if(GarroNoApp.getCurrentPosition() == -1) {
			if (mListView.getCount() > 0) {
                Log.d(TAG_MY_NAME, "btnPressed_pause  pos == -1 force selection 0 !!");
				// onItemClick reads only the parent and the position, so passing a null view here
				// is enough to start song 0.
				mListView.performItemClick(null, 0, mListView.getItemIdAtPosition(0));
			}
		}
		else {
            Log.d(TAG_MY_NAME, "btnPressed_pause  pos = " + GarroNoApp.getCurrentPosition());
			GarroNoApp.pause();

			// Flips the button at once for feedback, then sets it again from isPlaying() 200 ms
			// later in case the service ended in a different state.
			mPause.setSelected(!mPause.isSelected());
			v.postDelayed(new Runnable() {
				@Override
				public void run() {
					mPause.setSelected(GarroNoApp.isPlaying());
				}
			}, 200);

            // Starts the adapter's progress only when the button now shows playing.
            if(mPause.isSelected()){
                mSongAdapter.startMusicProgress();
            }
		}
	}

	@Override public void onClick(View v) {
        // Any click counts as user activity and restarts the idle count toward the automatic tilt.
        autoPlayerChangeTime = 0;
        Log.d(TAG_MY_NAME, "onClick autoPlayerChangeTime : 0" );

		switch (v.getId()) {
			case R.id.btn_eject:
				btnPressed_eject();
				break;
			case R.id.btn_pause:
				btnPressed_pause(v);
				break;
			case R.id.btn_forward:
				GarroNoApp.next();
				break;
			case R.id.btn_rewind:
				GarroNoApp.previous();
				break;
			case R.id.btn_shuffle: {
				boolean isShuffle = GarroNoApp.shuffle();
				Toast.makeText(getActivity(), getActivity().getString(isShuffle ? R.string.shuffle_on
						: R.string.shuffle_off), Toast.LENGTH_SHORT)
						.show();
				mShuffle.setSelected(isShuffle);
				break; }
			case R.id.btn_repeat: {
				boolean isRepeat = GarroNoApp.repeat();
				Toast.makeText(getActivity(), getActivity().getString(isRepeat ? R.string.repeat_on
						: R.string.repeat_off), Toast.LENGTH_SHORT)
						.show();
				mRepeat.setSelected(isRepeat);
				break; }
			case R.id.btn_tilt:
				pressedTilt();
				break;
			case R.id.btn_tags:{
                Log.d(TAG_MY_NAME, "click to btn_tags !!");
                // Stops the adapter's progress timer before leaving so it doesn't keep ticking on
                // a screen that is gone.
                if(mSongAdapter != null)
                    mSongAdapter.stop_player_timer();
                getActivity().onBackPressed();
                break;}
			case R.id.btn_player_tilt:
			case R.id.layout_front_2:
				tilt2Songs();
				break;
			case R.id.btn_equalizer:
				// The idle timer is stopped before the equalizer screen opens so the player can't
				// tilt behind it.
				autoFullscreenPlayer(false);
				getActivity().startActivity(new Intent(getActivity(), EqualizerActivity.class));
				break;
			case R.id.btn_effects_on_off:
				pressedEffects();
				break;
		}
	}

	/**
	 * Switching off clears the service flag, pauses the effect and stores the option. Switching on
	 * stores the option and sets the flag, but plays the effect only if music is already playing.
	 */
	private void pressedEffects() {
		if(mBtn_effects_on_off.isSelected()) {
			mBtn_effects_on_off.setSelected(false);
			GarroNoApp.setMusicServiceEffectPlay(false);
			GarroNoApp.pauseEffect();
			GarroNoApp.setPlayerEffOption(false);
		}
		else {
			mBtn_effects_on_off.setSelected(true);
			GarroNoApp.setPlayerEffOption(true);
			GarroNoApp.setMusicServiceEffectPlay(true);
			if(GarroNoApp.isPlaying())
				GarroNoApp.playEffect();
		}
	}

	/**
	 * Three cases. In tape-list mode with a usable tape, the tape is inserted (close) and the
	 * player tilts to full screen. In tape-list mode with no usable tape, only checkCurrentTape's
	 * toast appears. In song-list mode, GarroNoApp.pause() (the call the pause button makes) and
	 * the progress start run first if nothing is playing, then the player tilts.
	 */
	private void pressedTilt() {
        Log.d(TAG_MY_NAME, "isOpen : " + isOpen );
		if (isOpen && checkCurrentTape()) {
            Log.d(TAG_MY_NAME, "pressedTilt call isOpen && checkCurrentTape() call !!");
			close();
			tilt2Play();
		} else if (!isOpen) {
            Log.d(TAG_MY_NAME, "!isOpen call 000!!");

			if (!GarroNoApp.isPlaying()) {
                Log.d(TAG_MY_NAME, "!isOpen call 111!");
				GarroNoApp.pause();

				mSongAdapter.startMusicProgress();
			}
            else {
                Log.d(TAG_MY_NAME, "!isOpen call 222!");
            }
			tilt2Play();
		}
		// The tape list stays open when its tape is missing or empty: nothing went full screen.
		if (!isOpen)
			m_nCurPageIdx = IDX_PAGE_PLAYER_FULL_SCREEN;
	}


	private void open(){
        Log.d("TAG_open()", "===============================");
        Log.d("TAG_open()", "call to open() begin !!");
        Log.d("TAG_open()", "===============================");

		Log.d(TAG_MY_NAME, " R.drawable.ic_tape_red_small : "+  R.drawable.ic_tape_red_small );

		Resources resources = this.getResources();
		String name = resources.getResourceEntryName(R.drawable.ic_tape_red_small);
		String packName = this.getContext().getPackageName();
		int resId = resources.getIdentifier(name, "drawable", packName);
		Log.d(TAG_MY_NAME, " R.drawable.ic_tape_red_small getIdentifier : "+  resId);

		Log.d(TAG_MY_NAME, " R.drawable.ic_tape_blue_small : "+  R.drawable.ic_tape_blue_small );
		Log.d(TAG_MY_NAME, " R.drawable.ic_tape_grey_small : "+  R.drawable.ic_tape_grey_small );
		Log.d(TAG_MY_NAME, " R.drawable.ic_tape_yellow_small : "+  R.drawable.ic_tape_yellow_small );
		Log.d(TAG_MY_NAME, " R.drawable.ic_tape_pink_small : "+  R.drawable.ic_tape_pink_small );
		Log.d(TAG_MY_NAME, " R.drawable.ic_tape_delete : "+  R.drawable.ic_tape_delete );

		if(GarroNoApp.getActiveNativeAdStatus() == true) {
		}

		// Ejecting while music plays pauses it. open() does not stop playback or clear the current
		// song.
		if (!GarroNoApp.isPaused() && GarroNoApp.isPlaying()) {
			GarroNoApp.pause();
		}

		// Must come before the page index and timer changes so the list and buttons are already in
		// tape-list form. The idle timer is then stopped because the automatic tilt applies only
		// to the song list.
		updatePlayerUI(true);
		m_nCurPageIdx = IDX_PAGE_TAPE_LIST;

        autoFullscreenPlayer(false);
	}

	/**
	 * Validates mCurrentTape and updates the display as it goes. No tape or an empty tape shows a
	 * toast and returns false, and an empty tape is also unticked in the list. A usable tape is
	 * ticked and made GarroNoApp's current tape if it isn't already, using the null-safe equals
	 * below.
	 */
	private boolean checkCurrentTape() {
        Log.d(TAG_MY_NAME, "checkCurrentTape call !!");
        if (mCurrentTape != null)
            Log.d(TAG_MY_NAME, "mCurrentTape : " + mCurrentTape.getName() + " / mCurrentTape song count : " + mCurrentTape.getSongList().size() );
		if (mCurrentTape == null) {
            Log.d(TAG_MY_NAME, "checkCurrentTape null !!");
			Toast.makeText(getActivity(), "tape is not selected", Toast.LENGTH_SHORT).show();
			return false;
		} else if (mCurrentTape.getSongList().isEmpty()) {
            Log.d(TAG_MY_NAME, "checkCurrentTape song null !!");
			Toast.makeText(getActivity(), "tape is empty", Toast.LENGTH_SHORT).show();
			mCurrentTape.setIsChecked(false);
			mTapeAdapter.notifyDataSetChanged();
			return false;
		}

        Log.d(TAG_MY_NAME, "checkCurrentTape else  !!");
		mCurrentTape.setIsChecked(true);
		mTapeAdapter.notifyDataSetChanged();

		if (!equals(GarroNoApp.getCurrentTape(), mCurrentTape)) {
			GarroNoApp.setCurrentTape(mCurrentTape);
		}
		return true;
	}

	/**
	 * Switches the shared layout between tape-list mode (open true) and song-list mode (open
	 * false). With true, eject is turned 180 degrees, the controls are hidden, the tape adapter is
	 * shown with the dimension divider, and clipping is off. With false, eject is at 0, the
	 * controls show, and the song adapter is refilled from mCurrentTape with a 1 px divider.
	 */
	private void updatePlayerUI(boolean open) {
		isOpen = open;

		mEject.setRotation(isOpen ? 180f : 0f);
        mControlLayout.setVisibility(isOpen ? View.GONE : View.VISIBLE);
		mOpenLayout.setVisibility(isOpen ? View.VISIBLE : View.GONE);

		// isOpen has to be assigned first because setSkinTheme reads it to choose the open or
		// closed tape background.
		setSkinTheme(GarroNoApp.PlayerSkinId);

		if (!isOpen) {
			mSongAdapter.clear();
			// Refills the song adapter from the current tape's list each time song-list mode is
			// entered, which requires mCurrentTape to be non-null here.
			mSongAdapter.addAll(mCurrentTape.getSongList());
		}

		mListView.setAdapter(isOpen ? mTapeAdapter : mSongAdapter);
		mListView.setDividerHeight(isOpen ? getResources().getDimensionPixelSize(R.dimen.list_tape_divider_height) :
				1);
		// Clipping is turned off in tape-list mode so tape rows may draw outside the container's
		// bounds and padding, and turned back on for songs.
		mListViewClipContainer.setClipChildren(!isOpen);
		mListViewClipContainer.setClipToPadding(!isOpen);

		mHeaderLayout.setVisibility(isOpen ? View.GONE : View.VISIBLE);


		// Song-list mode needs a tape: the header name and the cassette image come from
		// mCurrentTape. The image follows the same resource-or-file rule as in onResume.
		if(isOpen == false) {
			mTapeHeader.setText(mCurrentTape.getName());

			String res = mCurrentTape.getBigImageId();
			boolean bExistDrawable = BitmapUtils.isResource(getActivity(), res);
			if(bExistDrawable) {
				int drawableId = getActivity().getResources().getIdentifier(res, "drawable", getActivity().getPackageName());
				Drawable d = getActivity().getResources().getDrawable(drawableId);
				mTapeImage.setImageDrawable(d);
			}
			else {
				String strFilePath = BitmapUtils.getExternalAlbumSkinFilePath(res);
				Bitmap myBitmap = BitmapFactory.decodeFile(strFilePath);
				if(myBitmap != null)
					mTapeImage.setImageBitmap(myBitmap);
			}

			String s = String.valueOf(mCurrentTape.getSongList().size()) +
					getString(R.string.songs_count);
		}
		if (isOpen){
			mTop.setVisibility(View.GONE);
		}
		else {
			mTop.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Picks the drawables and text colours for skin ids 0 to 7, and the default set for any other
	 * id. Branches 0, 3, 4, 5 and 7 set no layout params, so they keep whatever an earlier call or
	 * the layout file gave layout_front_1, layout_front_2 and layout_effect.
	 */
	private void setSkinTheme(int playerSkinId){

		if(playerSkinId == 0) { // IndiePink
			mMainPlayer.setBackgroundResource(R.drawable.main_player_indiepink);

			mPlayerClosedBackground.setImageResource(R.drawable.closed_bg_indiepink);
			mOpenTapeImage.setBackgroundResource(isOpen ? R.drawable.open_tape_new : R.drawable.closed_tape_new_indiepink);
			mEject.setImageResource(R.drawable.btn_player_eject_indiepink);
			mEqualizer.setImageResource(R.drawable.btn_player_equalizer_indiepink);
			mShuffle.setImageResource(R.drawable.btn_player_shuffle_indiepink);
			mRepeat.setImageResource(R.drawable.btn_player_repeat_indiepink);
			mRewind.setImageResource(R.drawable.btn_player_rewind_indiepink);
			mPause.setImageResource(R.drawable.btn_player_pause_indiepink);
			mForward.setImageResource(R.drawable.btn_player_forward_indiepink);
			mTilt.setImageResource(R.drawable.btn_frontside_leather);
			mTiltPlayer.setImageResource(R.drawable.btn_frontside_leather_);
			mBtn_effects_on_off.setImageResource(R.drawable.btn_player_effect_on_off_lightyellow);
			txt_front_1.setTextColor(Color.WHITE);
			txt_front_2.setTextColor(Color.WHITE);
			txt_effect_1.setTextColor(Color.WHITE);
			mSongName.setTextColor(getResources().getColor(R.color.colorMenuText));
		} else if(playerSkinId == 1) { // LightYellow
			mMainPlayer.setBackgroundResource(R.drawable.main_player_lightyellow);

			mPlayerClosedBackground.setImageResource(R.drawable.closed_bg_lightyellow);
			mOpenTapeImage.setBackgroundResource(isOpen ? R.drawable.open_tape_new : R.drawable.closed_tape_new_lightyellow);
			mEject.setImageResource(R.drawable.btn_player_eject_square);
			mEqualizer.setImageResource(R.drawable.btn_player_equalizer_square);
			mShuffle.setImageResource(R.drawable.btn_player_shuffle_square);
			mRepeat.setImageResource(R.drawable.btn_player_repeat_square);
			mRewind.setImageResource(R.drawable.btn_player_rewind_square);
			mPause.setImageResource(R.drawable.btn_player_pause_square);
			mForward.setImageResource(R.drawable.btn_player_forward_square);
			mTilt.setImageResource(R.drawable.btn_frontside_orange);
			mTiltPlayer.setImageResource(R.drawable.btn_frontside_orange_);
			mBtn_effects_on_off.setImageResource(R.drawable.btn_player_effect_on_off_lightyellow);
			txt_front_1.setTextColor(getResources().getColor(R.color.colorMenuText));
			txt_front_2.setTextColor(getResources().getColor(R.color.colorMenuText));
			txt_effect_1.setTextColor(getResources().getColor(R.color.colorMenuText));
			mSongName.setTextColor(getResources().getColor(R.color.colorAccent));

			// The dimensions come back in pixels as floats and are cut down to int, so 12.7 px
			// becomes a 12 px margin.
			float myMarginTop = getResources().getDimension(R.dimen.player_full_lightyellow_top);
			float myMarginLeft = getResources().getDimension(R.dimen.player_full_lightyellow_left);
			// Height 0 with a weight lets the parent LinearLayout size the view by its share of
			// the weights. Here that share is 0.4, where most other skins use 0.5.
			LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.4f);
			param3.setMargins((int)myMarginLeft, (int)myMarginTop, 0, 0);
			layout_front_2.setLayoutParams(param3);
		} else if(playerSkinId == 2) { // Mint
			mMainPlayer.setBackgroundResource(R.drawable.main_player_mint);

			mPlayerClosedBackground.setImageResource(R.drawable.closed_bg_mint);
			mOpenTapeImage.setBackgroundResource(isOpen ? R.drawable.open_tape_new : R.drawable.closed_tape_new_mint);
			mEject.setImageResource(R.drawable.btn_player_eject_mint);
			mEqualizer.setImageResource(R.drawable.btn_player_equalizer_mint);
			mShuffle.setImageResource(R.drawable.btn_player_shuffle_mint);
			mRepeat.setImageResource(R.drawable.btn_player_repeat_mint);
			mRewind.setImageResource(R.drawable.btn_player_rewind_mint);
			mPause.setImageResource(R.drawable.btn_player_pause_mint);
			mForward.setImageResource(R.drawable.btn_player_forward_mint);
			mTilt.setImageResource(R.drawable.btn_frontside_metal);
			mTiltPlayer.setImageResource(R.drawable.btn_frontside_metal_);
			mBtn_effects_on_off.setImageResource(R.drawable.btn_player_effect_on_off_mint);
			txt_front_1.setTextColor(Color.WHITE);
			txt_front_2.setTextColor(Color.WHITE);
			txt_effect_1.setTextColor(Color.WHITE);
			mSongName.setTextColor(getResources().getColor(R.color.colorAccent));

			LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.5f);
			layout_front_2.setLayoutParams(param3);
		} else if(playerSkinId == 3) { // Purple
			mMainPlayer.setBackgroundResource(R.drawable.main_player_purple);

			mPlayerClosedBackground.setImageResource(R.drawable.closed_bg_purple);
			mOpenTapeImage.setBackgroundResource(isOpen ? R.drawable.open_tape_new : R.drawable.closed_tape_new_purple);
			mEject.setImageResource(R.drawable.btn_player_eject_hexagon);
			mEqualizer.setImageResource(R.drawable.btn_player_equalizer_hexagon);
			mShuffle.setImageResource(R.drawable.btn_player_shuffle_hexagon);
			mRepeat.setImageResource(R.drawable.btn_player_repeat_hexagon);
			mRewind.setImageResource(R.drawable.btn_player_rewind_hexagon);
			mPause.setImageResource(R.drawable.btn_player_pause_hexagon);
			mForward.setImageResource(R.drawable.btn_player_forward_hexagon);
			mTilt.setImageResource(R.drawable.btn_frontside_red);
			mTiltPlayer.setImageResource(R.drawable.btn_frontside_red_);
			mBtn_effects_on_off.setImageResource(R.drawable.btn_player_effect_on_off_purple);
			txt_front_1.setTextColor(Color.WHITE);
			txt_front_2.setTextColor(Color.WHITE);
			txt_effect_1.setTextColor(Color.WHITE);
			mSongName.setTextColor(getResources().getColor(R.color.colorMenuText));
		} else if(playerSkinId == 4) { // Red
			mMainPlayer.setBackgroundResource(R.drawable.main_player_red);

			mPlayerClosedBackground.setImageResource(R.drawable.closed_bg_red);
			mOpenTapeImage.setBackgroundResource(isOpen ? R.drawable.open_tape_new : R.drawable.closed_tape_new_red);
			mEject.setImageResource(R.drawable.btn_player_eject_red);
			mEqualizer.setImageResource(R.drawable.btn_player_equalizer_red);
			mShuffle.setImageResource(R.drawable.btn_player_shuffle_red);
			mRepeat.setImageResource(R.drawable.btn_player_repeat_red);
			mRewind.setImageResource(R.drawable.btn_player_rewind_red);
			mPause.setImageResource(R.drawable.btn_player_pause_red);
			mForward.setImageResource(R.drawable.btn_player_forward_red);
			mTilt.setImageResource(R.drawable.btn_frontside_darkred);
			mTiltPlayer.setImageResource(R.drawable.btn_frontside_darkred_);
			mBtn_effects_on_off.setImageResource(R.drawable.btn_player_effect_on_off_red);
			txt_front_1.setTextColor(Color.WHITE);
			txt_front_2.setTextColor(Color.WHITE);
			txt_effect_1.setTextColor(Color.WHITE);
			mSongName.setTextColor(getResources().getColor(R.color.colorAccent));
		} else if(playerSkinId == 5) { // Silver
			mMainPlayer.setBackgroundResource(R.drawable.main_player_silver);

			mPlayerClosedBackground.setImageResource(R.drawable.closed_bg_silver);
			mOpenTapeImage.setBackgroundResource(isOpen ? R.drawable.open_tape_new : R.drawable.closed_tape_new_silver);
			mEject.setImageResource(R.drawable.btn_player_eject_silver);
			mEqualizer.setImageResource(R.drawable.btn_player_equalizer_silver);
			mShuffle.setImageResource(R.drawable.btn_player_shuffle_silver);
			mRepeat.setImageResource(R.drawable.btn_player_repeat_silver);
			mRewind.setImageResource(R.drawable.btn_player_rewind_silver);
			mPause.setImageResource(R.drawable.btn_player_pause_silver);
			mForward.setImageResource(R.drawable.btn_player_forward_silver);
			mTilt.setImageResource(R.drawable.btn_frontside_silver);
			mTiltPlayer.setImageResource(R.drawable.btn_frontside_silver_);
			mBtn_effects_on_off.setImageResource(R.drawable.btn_player_effect_on_off_silver);
			txt_front_1.setTextColor(Color.WHITE);
			txt_front_2.setTextColor(Color.WHITE);
			txt_effect_1.setTextColor(Color.WHITE);
			mSongName.setTextColor(getResources().getColor(R.color.colorAccent));
		} else if(playerSkinId == 6) {
			mMainPlayer.setBackgroundResource(R.drawable.main_player_blue);

			mPlayerClosedBackground.setImageResource(R.drawable.closed_bg_blue);
			mOpenTapeImage.setBackgroundResource(isOpen ? R.drawable.open_tape_new : R.drawable.closed_tape_new_blue);
			mEject.setImageResource(R.drawable.btn_player_eject);
			mEqualizer.setImageResource(R.drawable.btn_player_equalizer);
			mShuffle.setImageResource(R.drawable.btn_player_shuffle);
			mRepeat.setImageResource(R.drawable.btn_player_repeat);
			mRewind.setImageResource(R.drawable.btn_player_rewind);
			mPause.setImageResource(R.drawable.btn_player_pause);
			mForward.setImageResource(R.drawable.btn_player_forward);
			mTilt.setImageResource(R.drawable.btn_frontside_khaki);

			mTiltPlayer.setImageResource(R.drawable.btn_frontside_khaki_);
			mBtn_effects_on_off.setImageResource(R.drawable.btn_player_effect_on_off_blue);

			txt_front_1.setTextColor(getResources().getColor(R.color.colorMenuText));
			txt_front_2.setTextColor(getResources().getColor(R.color.colorMenuText));
			txt_effect_1.setTextColor(getResources().getColor(R.color.colorMenuText));

			mSongName.setTextColor(getResources().getColor(R.color.colorMenuText));

			// Only this skin resizes layout_front_1 and layout_effect. It also gives
			// layout_front_2 the smallest weight, 0.35.
			LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.5f);
			layout_front_1.setLayoutParams(param1);

			LinearLayout.LayoutParams param2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.5f);
			layout_effect.setLayoutParams(param1);

			LinearLayout.LayoutParams param3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.35f);
			layout_front_2.setLayoutParams(param3);
		} else if(playerSkinId == 7) {
			mMainPlayer.setBackgroundResource(R.drawable.main_player_pink);

			mPlayerClosedBackground.setImageResource(R.drawable.closed_bg_pink);
			mOpenTapeImage.setBackgroundResource(isOpen ? R.drawable.open_tape_new : R.drawable.closed_tape_new_pink);
			mEject.setImageResource(R.drawable.btn_player_eject_round);
			mEqualizer.setImageResource(R.drawable.btn_player_equalizer_round);
			mShuffle.setImageResource(R.drawable.btn_player_shuffle_round);
			mRepeat.setImageResource(R.drawable.btn_player_repeat_round);
			mRewind.setImageResource(R.drawable.btn_player_rewind_round);
			mPause.setImageResource(R.drawable.btn_player_pause_round);
			mForward.setImageResource(R.drawable.btn_player_forward_round);
			mTilt.setImageResource(R.drawable.btn_frontside_pink);
			mTiltPlayer.setImageResource(R.drawable.btn_frontside_pink_);
			mBtn_effects_on_off.setImageResource(R.drawable.btn_player_effect_on_off_pink);

			txt_front_1.setTextColor(getResources().getColor(R.color.colorMenuText));
			txt_front_2.setTextColor(getResources().getColor(R.color.colorMenuText));
			txt_effect_1.setTextColor(getResources().getColor(R.color.colorMenuText));

			mSongName.setTextColor(getResources().getColor(R.color.colorAccent));
		} else {
			mMainPlayer.setBackgroundResource(R.drawable.main_player);
			mPlayerClosedBackground.setImageResource(R.drawable.closed_bg_default);
			mOpenTapeImage.setBackgroundResource(isOpen ? R.drawable.open_tape_new : R.drawable.closed_tape_new_default);
			mEject.setImageResource(R.drawable.btn_player_eject_default);
			mEqualizer.setImageResource(R.drawable.btn_player_equalizer_default);
			mShuffle.setImageResource(R.drawable.btn_player_shuffle_default);
			mRepeat.setImageResource(R.drawable.btn_player_repeat_default);
			mRewind.setImageResource(R.drawable.btn_player_rewind_default);
			mPause.setImageResource(R.drawable.btn_player_pause_default);
			mForward.setImageResource(R.drawable.btn_player_forward_default);
			mTilt.setImageResource(R.drawable.btn_frontside_default);
			mTiltPlayer.setImageResource(R.drawable.btn_frontside_up_default);
			mBtn_effects_on_off.setImageResource(R.drawable.btn_player_effect_on_off);

			txt_front_1.setTextColor(getResources().getColor(R.color.colorMenuText));
			txt_front_2.setTextColor(getResources().getColor(R.color.colorMenuText));
			txt_effect_1.setTextColor(getResources().getColor(R.color.colorMenuText));

			mSongName.setTextColor(getResources().getColor(R.color.colorAccent));

			LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 0.5f);
			layout_front_2.setLayoutParams(param);
		}
	}

	/**
	 * Goes to song-list mode when launched with a non-empty tape, or when a non-empty tape is
	 * current and playing. Otherwise the tape list shows. It then ticks every adapter row equal to
	 * mCurrentTape, so the highlight holds even when the adapter's Tape object is not the same
	 * instance.
	 */
	private void initUI() {
		if ((mLaunch && mCurrentTape != null && !mCurrentTape.getSongList().isEmpty()) ||
				(mCurrentTape != null && !mCurrentTape.getSongList().isEmpty() && GarroNoApp.isPlaying())) {
			mCurrentTape.setIsChecked(true);
			mTapeAdapter.notifyDataSetChanged();

			updatePlayerUI(false);
		} else {
			updatePlayerUI(true);
		}
		if (mCurrentTape != null) {
			for (int i = 0; i < mTapeAdapter.getCount(); i++) {
				if (equals(mTapeAdapter.getItem(i), mCurrentTape)) {
					mTapeAdapter.getItem(i).setIsChecked(true);
					mTapeAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	private void initPlayer() {
		// Always starts from row 0 of the tape list. loadSongsToTape reloads its songs and resets
		// the song position to -1, so nothing is highlighted until a song is picked.
		nCurTapePos = 0;
		mCurrentTape = mTapeAdapter.getItem(0);
		loadSongsToTape(mCurrentTape);
		GarroNoApp.setCurrentTape(mCurrentTape);
		// isOpen is set to false here only as a hint. initUI, which runs next, makes the actual
		// mode switch. An empty first tape shows the "tape is empty" toast.
		if (checkCurrentTape()) {
			isOpen = false;
		}
	}

	/**
	 * Inserts the current tape: hides the native ad, switches to song-list mode and sets the page
	 * to the song list. It assumes checkCurrentTape has just returned true.
	 */
	private void close() {
        Log.d("TAG_close()", "===============================");
        Log.d("TAG_close()", "call to close() begin !!");
        Log.d("TAG_close()", "===============================");
        mNativeAd.setVisibility(View.GONE);
		updatePlayerUI(false);

		// When GarroNoApp reports paused, it calls GarroNoApp.pause() and starts the idle timer so
		// the automatic tilt can follow.
		if (GarroNoApp.isPaused()) {
			GarroNoApp.pause();
			autoFullscreenPlayer(true);
		} else if (!GarroNoApp.isPlaying()) {
		}

        Log.d(TAG_MY_NAME, "close updatePlayPosition position : " + GarroNoApp.getCurrentPosition() );
        // With a current song, the list highlights it and the pause button shows playing.
        if(GarroNoApp.getCurrentPosition() != -1) {
            updatePlayPosition(GarroNoApp.getCurrentPosition());
			mPause.setSelected(true);
        }

		updatePlayPosition(GarroNoApp.getCurrentPosition());
		m_nCurPageIdx = IDX_PAGE_PLAYER_LIST;
	}

	/**
	 * Moves to full screen. The background fades from white to black over 500 ms, the player view
	 * fades in while the list, tape, front panel and top button fade out and are set GONE, the
	 * rotated tape artwork and names are filled in, the ads countdown starts and the screen is
	 * kept on.
	 */
	private void tilt2Play() {
		isShowPlayer = true;
        animate(true);

        //----color trans ---------------------------
        int colorFrom = getResources().getColor(R.color.colorAppWhite);
        int colorTo =  getResources().getColor(android.R.color.black);
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.setDuration(500);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animator) {
                getView().setBackgroundColor((int) animator.getAnimatedValue());
                Log.d(TAG_MY_NAME, "onAnimationUpdate !!!!!!!!!");
            }
        });

        colorAnimation.start();

        //====== animation ======
		mPlayerView.setAlpha(0f);
		mPlayerView.setVisibility(View.VISIBLE);
		mPlayerView.animate().alpha(1f)
				.setDuration(500)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
					}
				});
		mListLayout.animate().alpha(0f)
				.setDuration(500)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						mListLayout.setVisibility(View.GONE);
					}
				});
		mOpenTapeImage.animate().alpha(0f)
				.setDuration(500)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						mOpenTapeImage.setVisibility(View.GONE);
					}
				});
		mPlayerFront.animate().alpha(0f)
				.setDuration(500)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						mPlayerFront.setVisibility(View.GONE);
					}
				});
		mTop.animate().alpha(0f)
				.setDuration(500)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
                mTop.setVisibility(View.GONE);
            }
        });

        // Same resource-or-file rule and 90-degree rotation as onResume. getFullPlayerTapeRes
        // falls back to a default image, so a resource name always yields some drawable.
        String res = mCurrentTape.getBigImageId();
		Log.d(TAG_MY_NAME, "######## onResume res : " + res );
		boolean bExistDrawable = BitmapUtils.isResource(getActivity(), res);
		if(bExistDrawable) {
			int drawableId = getFullPlayerTapeRes(res);
            Bitmap bitmapOrg = BitmapFactory.decodeResource(getResources(), drawableId);

            Matrix matrix = new Matrix();
            matrix.postRotate(90);

            Bitmap rotatedBitmap = Bitmap.createBitmap(bitmapOrg , 0, 0, bitmapOrg.getWidth(), bitmapOrg.getHeight(), matrix, true);
            mInternalTape.setImageBitmap(rotatedBitmap);
        }
        else {
            String strFilePath = BitmapUtils.getExternalAlbumSkinFilePath(res);
            Bitmap myBitmap = BitmapFactory.decodeFile(strFilePath);
            if(myBitmap != null) {
                Matrix matrix = new Matrix();
                matrix.postRotate(90);

                Bitmap rotatedBitmap = Bitmap.createBitmap(myBitmap , 0, 0, myBitmap.getWidth(), myBitmap.getHeight(), matrix, true);
                mInternalTape.setImageBitmap(rotatedBitmap);
            }
        }

        mTapeName.setText(mCurrentTape.getName());
		mSongName.setText(GarroNoApp.getCurrentSongName());

        // Starts the 45-second ads countdown, which checks isShowPlayer on every tick.
        autoAdsViewTimer(true);

		((PlayerActivity) getActivity()).setKeepScreen(true);

        // The idle timer is stopped last, since its only job is to reach this screen.
        autoFullscreenPlayer(false);
    }

	/**
	 * Reverses tilt2Play. It sets the page, asks the activity to hide ads, fades the background
	 * from black to white, fades the song-list views in, and fades the player out, stopping the
	 * wheels only when that fade ends. It then stops the ads countdown, lets the screen sleep and
	 * starts the idle timer again.
	 */
	private void tilt2Songs() {
		m_nCurPageIdx = IDX_PAGE_PLAYER_LIST;
		setAdsShow(false);
		isShowPlayer = false;

        //----color trans ---------------------------
        int colorFrom =  getResources().getColor(android.R.color.black);
        int colorTo = getResources().getColor(R.color.colorAppWhite);
        ValueAnimator colorAnimation = ValueAnimator.ofObject(new ArgbEvaluator(), colorFrom, colorTo);
        colorAnimation.setDuration(500);
        colorAnimation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override public void onAnimationUpdate(ValueAnimator animator) {
                getView().setBackgroundColor((int) animator.getAnimatedValue());
            }
        });
        colorAnimation.start();
        mSongAdapter.notifyDataSetChanged();

		//====== animation ======
		mPlayerView.animate().alpha(0f)
				.setDuration(500)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						mPlayerView.setVisibility(View.GONE);

                        animate(false);
					}
				});
		// tilt2Play left these views GONE at alpha 0, so each is reset to alpha 0 and made VISIBLE
		// before fading back to 1.
		mListLayout.setAlpha(0f);
		mListLayout.setVisibility(View.VISIBLE);
		mListLayout.animate().alpha(1f)
				.setDuration(500)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
					}
				});

		mOpenTapeImage.setAlpha(0f);
		mOpenTapeImage.setVisibility(View.VISIBLE);
		mOpenTapeImage.animate().alpha(1f)
				.setDuration(500)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
					}
				});
		mPlayerFront.setAlpha(0f);
		mPlayerFront.setVisibility(View.VISIBLE);
		mPlayerFront.animate().alpha(1f)
				.setDuration(500)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
					}
				});

		mTop.setAlpha(0f);
		mTop.setVisibility(View.VISIBLE);
		mTop.animate().alpha(1f)
				.setDuration(500)
				.setListener(new AnimatorListenerAdapter() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
					}
				});

		// Syncs the pause button, which may have gone stale while the full-screen view was
		// showing.
		mPause.setSelected(GarroNoApp.isPlaying());
		mTop.setVisibility(View.VISIBLE);

		autoAdsViewTimer(false);

		((PlayerActivity) getActivity()).setKeepScreen(false);

        autoFullscreenPlayer(true);
	}

	/**
	 * With show true, both wheels become visible and spin with the rotation animation and the
	 * equalizer bars move. With false, the bars stop, the animations are cleared and both wheels
	 * are INVISIBLE, keeping their layout space.
	 */
	private void animate(boolean show) {
        mTopWheel.setVisibility(show ? View.VISIBLE : View.INVISIBLE);
        mBottomWheel.setVisibility(!show ? View.INVISIBLE : View.VISIBLE);
        if (show) {
            mBottomWheel.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim
                    .rotation));
            mTopWheel.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim
                    .rotation));
            mGraphicEqualizer.animateBars();
        } else {
            mGraphicEqualizer.stopBars();
            mBottomWheel.clearAnimation();
            mTopWheel.clearAnimation();
        }
    }



	/**
	 * Replaces the tape's songs with the database list for its id, passed as a decimal string, and
	 * resets the song position to -1. It returns true when the tape has no songs.
	 */
	private static boolean loadSongsToTape(Tape tape) {
		tape.setSongList(GarroNoApp.mDataBase.getSongsListFromTapeId(String.valueOf(tape.getId())));
		GarroNoApp.setSongPosition(-1);
		return tape.getSongList().isEmpty();
	}

	/**
	 * Holds the fragment only through a WeakReference, so a view keeping this listener does not by
	 * itself keep the fragment reachable. It must be built while attached, because the constructor
	 * passes getActivity().
	 */
	private static class SwipeListener extends OnSwipeTouchListener {

		private WeakReference<PlayerFragment> mWeakRef;

		public SwipeListener(PlayerFragment fragment) {
			super(fragment.getActivity());
			mWeakRef = new WeakReference<>(fragment);
		}

		@Override public void onSwipeLeft() {
		}

		@Override public void onSwipeRight() {
		}
	}

	/**
	 * Negative positions, such as -1 for no song, are ignored. Otherwise every song is unticked
	 * and the given row ticked; for example, position 3 of 10 ticks row 3. The list scrolls there
	 * only while the song adapter is the one on screen, and the position must be a valid row
	 * whenever the adapter isn't empty.
	 */
	private void updatePlayPosition(int position) {
        Log.d(TAG_MY_NAME, "updatePlayPosition position : " + position );
		if (position >= 0) {
			for (int i = 0; i < mSongAdapter.getCount(); i++) {
				mSongAdapter.getItem(i).setIsChecked(false);
			}
			if (!mSongAdapter.isEmpty()) {
				mSongAdapter.getItem(position).setIsChecked(true);
				mSongAdapter.notifyDataSetChanged();
				if (mListView.getAdapter() == mSongAdapter) {
					mListView.smoothScrollToPosition(position);
				}
			}
		}
	}

	/**
	 * Highlights the new track and shows its name; the bitmap argument is not used here.
	 * bSongChange is set after updatePlayPosition starts the smooth scroll, and the scroll
	 * callbacks it triggers run later on the UI thread, so they already see the flag.
	 */
	@Override
	public void onTrackChanged(int track, String songName, Bitmap songImage) {
        Log.d(TAG_MY_NAME, "onTrackChanged updatePlayPosition position : " + track);
		updatePlayPosition(track);
		mSongName.setText(songName);

        bSongChange = true;
        Log.d(TAG_MY_NAME, "~~~~~~~~ onTrackChanged !!!!");
	}

	@Override public void onStartTrackingTouch(SeekBar seekBar) {

	}

	@Override public void onStopTrackingTouch(SeekBar seekBar) {

	}

	/**
	 * Writes the progress straight to the music stream volume. Flags of 0 mean the system volume
	 * panel is not shown.
	 */
	@Override public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

		((PlayerActivity) getActivity()).mAudioManager.setStreamVolume(
				AudioManager.STREAM_MUSIC, progress, 0);
	}

	/**
	 * Handles both list modes, told apart by the row's type. A tape row stops playback, loads that
	 * tape's songs and inserts it if usable. A song row plays that song, and first searches
	 * external storage for the file when the song or its media entry is missing.
	 */
	@Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Log.d(TAG_MY_NAME, "onItemClick  position : " + position);

		// Any row click counts as user activity for the idle timer.
		autoPlayerChangeTime = 0;
        Log.d(TAG_MY_NAME, "onItemClick  autoPlayerChangeTime : 0");
		if (parent.getItemAtPosition(position) instanceof Tape) {
			// Unticks every tape before taking the clicked one, so at most one tape shows as
			// chosen.
			for (int i = 0; i < mTapeAdapter.getCount(); i++) {
				mTapeAdapter.getItem(i).setIsChecked(false);
			}

			nCurTapePos = position;
			mCurrentTape = (Tape) parent.getItemAtPosition(position);
			if (mCurrentTape != null) {
                mPause.setSelected(false);
                // Playback is stopped and the pause button cleared before the new tape's songs
                // replace the list, so no song from the old tape keeps playing against the new
                // list.
                GarroNoApp.stopPlay();
                loadSongsToTape(mCurrentTape);
			}
			if (checkCurrentTape())
				close();
		} else {
			Song song = (Song) parent.getItemAtPosition(position);
			Uri trackUri = ContentUris.withAppendedId(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song.getId());
			boolean bMediaExist = DataMan.getInstance().isMusicExist(trackUri);

			// A song is searched for when either its own exist flag is not C.MUSIC_EXIST_TRUE or
			// DataMan cannot find its Uri. An empty search path means nothing plays, and the
			// method returns in both outcomes.
			if ((song.isExist() != C.MUSIC_EXIST_TRUE) || !bMediaExist ) {
                File fb = new File(Environment.getExternalStorageDirectory().getPath());
                DataMan.getInstance().searchMusic( fb, song);
                String strFilePath = DataMan.getInstance().getSearchMusicPath();
                Log.d(TAG_MY_NAME, "~~~~~~~~~ song file path : " + song.getData());
                Log.d(TAG_MY_NAME, "~~~~~~~~~ strFilePath : " + strFilePath);
                if(strFilePath.isEmpty() == false) {

                    // The idle timer is started here only when nothing was playing, because the
                    // pick below makes playback start. If music was already playing, the timer is
                    // left as it was.
                    if(!GarroNoApp.isPlaying())
                        autoFullscreenPlayer(true);

                    for (int i = 0; i < mSongAdapter.getCount(); i++) {
                        mSongAdapter.getItem(i).setIsChecked(false);
                    }
                    song.setIsChecked(true);
                    mSongAdapter.notifyDataSetChanged();
                    GarroNoApp.songPicked(position);
                    mPause.setSelected(true);

                    mSongAdapter.startMusicProgress();
                }
                return;
            }
            else {
                if(!GarroNoApp.isPlaying())
                    autoFullscreenPlayer(true);

                for (int i = 0; i < mSongAdapter.getCount(); i++) {
                    mSongAdapter.getItem(i).setIsChecked(false);
                }
                song.setIsChecked(true);
                mSongAdapter.notifyDataSetChanged();
                GarroNoApp.songPicked(position);
                mPause.setSelected(true);

                mSongAdapter.startMusicProgress();
            }
		}
	}

	/**
	 * Returning true consumes the long press, so the row does not also get a normal item click.
	 */
	@Override public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
											 long id) {
		return true;
	}

	/**
	 * Inserts a tape handed in from elsewhere and goes straight to full screen. The tape must
	 * already carry its song list, because this method does not call loadSongsToTape and
	 * checkCurrentTape rejects an empty list.
	 */
	public void drop(Tape tape) {
		for (int i = 0; i < mTapeAdapter.getCount(); i++) {
			mTapeAdapter.getItem(i).setIsChecked(false);
		}
		mCurrentTape = tape;
		mCurrentTape.setIsChecked(true);
		mTapeAdapter.notifyDataSetChanged();
		if (checkCurrentTape()) {
			close();
			tilt2Play();
		}
	}

	@Override
	public void onVolumeChanged(int volume) {
	}

    /**
     * Maps a small tape icon to its horizontal or vertical cassette image. Blue and any unknown
     * icon both map to the magneta images; for example, ic_tape_grey_small with horizontal false
     * gives c_gray_tape_v.
     */
    private static int tapeImgFromSmall(int smallId, boolean horizontal) {
        int resId;
        if (smallId == R.drawable.ic_tape_red_small) {
            if (horizontal) {
                resId = R.drawable.c_red_tape;
            } else {
                resId = R.drawable.c_red_tape_v;
            }
        } else if (smallId == R.drawable.ic_tape_blue_small) {
            if (horizontal) {
                resId = R.drawable.c_magneta_tape;
            } else {
                resId = R.drawable.c_magneta_tape_v;
            }
        } else if (smallId == R.drawable.ic_tape_grey_small) {
            if (horizontal) {
                resId = R.drawable.c_gray_tape;
            } else {
                resId = R.drawable.c_gray_tape_v;
            }
        } else if (smallId == R.drawable.ic_tape_yellow_small) {
            if (horizontal) {
                resId = R.drawable.c_yellow_tape;
            } else {
                resId = R.drawable.c_yellow_tape_v;
            }
        } else if (smallId == R.drawable.ic_tape_pink_small) {
            if (horizontal) {
                resId = R.drawable.c_pink_tape;
            } else {
                resId = R.drawable.c_pink_tape_v;
            }
        } else {
            if (horizontal) {
                resId = R.drawable.c_magneta_tape;
            } else {
                resId = R.drawable.c_magneta_tape_v;
            }
        }

        return resId;
    }

	/**
	 * Maps a name from img_tape001 to img_tape018 onto the image with the same number in the
	 * img_player_tape series, and any other name onto img_player_tape018. For example,
	 * "img_tape007" gives img_player_tape007 and "custom" gives img_player_tape018. The name must
	 * not be null.
	 */
	private int getFullPlayerTapeRes(String bigImgId) {
		int resId = R.drawable.img_player_tape018;
		if(bigImgId.equals("img_tape001")) {
			resId = R.drawable.img_player_tape001;
		}else if(bigImgId.equals("img_tape002")) {
			resId = R.drawable.img_player_tape002;
		}else if(bigImgId.equals("img_tape003")) {
			resId = R.drawable.img_player_tape003;
		}else if(bigImgId.equals("img_tape004")) {
			resId = R.drawable.img_player_tape004;
		}else if(bigImgId.equals("img_tape005")) {
			resId = R.drawable.img_player_tape005;
		}else if(bigImgId.equals("img_tape006")) {
			resId = R.drawable.img_player_tape006;
		}else if(bigImgId.equals("img_tape007")) {
			resId = R.drawable.img_player_tape007;
		}else if(bigImgId.equals("img_tape008")) {
			resId = R.drawable.img_player_tape008;
		}else if(bigImgId.equals("img_tape009")) {
			resId = R.drawable.img_player_tape009;
		}else if(bigImgId.equals("img_tape010")) {
			resId = R.drawable.img_player_tape010;
		}else if(bigImgId.equals("img_tape011")) {
			resId = R.drawable.img_player_tape011;
		}else if(bigImgId.equals("img_tape012")) {
			resId = R.drawable.img_player_tape012;
		}else if(bigImgId.equals("img_tape013")) {
			resId = R.drawable.img_player_tape013;
		}else if(bigImgId.equals("img_tape014")) {
			resId = R.drawable.img_player_tape014;
		}else if(bigImgId.equals("img_tape015")) {
			resId = R.drawable.img_player_tape015;
		}else if(bigImgId.equals("img_tape016")) {
			resId = R.drawable.img_player_tape016;
		}else if(bigImgId.equals("img_tape017")) {
			resId = R.drawable.img_player_tape017;
		}else if(bigImgId.equals("img_tape018")) {
			resId = R.drawable.img_player_tape018;
		}
		return resId;
	}

	/**
	 * Null-safe equality: two nulls are equal, a null and a non-null are not, and otherwise
	 * a.equals(b) decides. For example, equals(null, tape) is false.
	 */
	public static boolean equals(Object a, Object b) {
		return a == null ? b == null : a.equals(b);
	}

	/**
	 * Forwards to the host activity, so the fragment must be attached to a PlayerActivity when
	 * this runs.
	 */
	public void setAdsShow(boolean bShow) {
        ((PlayerActivity) getActivity()).setAdsShow(bShow);
	}

	/**
	 * A left swipe in tape-list mode inserts a usable tape and tilts to full screen. A left swipe
	 * in the song list tilts to full screen, first calling GarroNoApp.pause() if nothing is
	 * playing. A right swipe in full screen returns to the song list, and every other combination
	 * does nothing.
	 */
	private void rotatePlayerOrList(boolean left) {
		if (isOpen && left) {
			if (checkCurrentTape()) {
				close();
				tilt2Play();
			}
		} else if (!isOpen && left && !isShowPlayer){
			 if (!GarroNoApp.isPlaying()) {
			      GarroNoApp.pause();
			  }
			  tilt2Play();
		} else if (!isOpen && !left && isShowPlayer) {
			tilt2Songs();
		}
	}

	// Admob :: NativeAd
	private void initializeNativeAd(View view) {

		// AdSize takes dp, so the pixel width is divided by the density. A 1080 px screen at
		// density 3.0 gives a 360 x 80 dp ad.
		DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
		float deviceWidthInDp = displayMetrics.widthPixels / displayMetrics.density;
		int adWidth = (int) deviceWidthInDp;

		MobileAds.initialize(getActivity(), "YOUR_ADMOB_APP_ID");
		mNativeAdLinearLayout = view.findViewById(R.id.ad_view_linear_layout);
		// Clears whatever the inflated layout put in the container, so only the ad view created
		// below sits there.
		mNativeAdLinearLayout.removeAllViews();

		mNativeAd = new NativeExpressAdView(getActivity());
		mNativeAd.setAdSize(new AdSize(adWidth, 80));
		mNativeAdLinearLayout.addView(mNativeAd);
		mNativeAd.setAdUnitId("YOUR_NATIVE_AD_UNIT_ID");

		// Video creatives in the native ad start muted so they don't play over the music.
		VideoOptions videoOptions = new VideoOptions.Builder()
				.setStartMuted(true)
				.build();
		mNativeAd.setVideoOptions(videoOptions);

		mVideoController = mNativeAd.getVideoController();
		mVideoController.setVideoLifecycleCallbacks(new VideoController.VideoLifecycleCallbacks() {
			@Override
			public void onVideoEnd() {
				super.onVideoEnd();
			}
		});

		mNativeAd.setAdListener(new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
			}

			@Override
			public void onAdClosed() {
				super.onAdClosed();

			}

			@Override
			public void onAdLeftApplication() {
				super.onAdLeftApplication();
			}

			@Override
			public void onAdOpened() {
				super.onAdOpened();
			}

			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			}
		});

		// The ad is requested only while native ads are active, and it stays hidden either way.
		// onResume decides later whether to show it.
		if(GarroNoApp.getActiveNativeAdStatus() == true) {
			AdRequest adRequest = new AdRequest.Builder().build();
			mNativeAd.loadAd(adRequest);
			mNativeAd.setVisibility(View.GONE);
		}
		else {
			mNativeAd.setVisibility(View.GONE);
		}
	}

	private void initializeRewardAd() {
        // Takes the process-wide rewarded ad instance, attaches the listener and requests an ad at
        // once. When the ad closes, the method runs again so a new ad is loaded for the next show.
        MobileAds.initialize(getActivity(), "YOUR_ADMOB_APP_ID");

		mRewardAd = MobileAds.getRewardedVideoAdInstance(getActivity());
        mRewardAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
            }

            @Override
            public void onRewardedVideoAdOpened() {
            }

            @Override
            public void onRewardedVideoStarted() {
            }

            @Override
            public void onRewardedVideoAdClosed() {
                initializeRewardAd();
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                // Each reward adds one star while the stored count is below 5. For example, 4
                // becomes 5, and a count of 5 stays at 5.
                if(Integer.valueOf(GarroNoApp.mDataBase.getStarCount()) < 5) {
                    GarroNoApp.mDataBase.updateStarCount(Integer.valueOf(GarroNoApp.mDataBase.getStarCount()) + 1);
                }
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int i) {
            }
        });

        mRewardAd.loadAd("YOUR_REWARDED_AD_UNIT_ID", new AdRequest.Builder().build());
    }

    private void showRewardAd() {
        // Shows the ad only once it has loaded. Otherwise the call does nothing, and no load is
        // retried from here.
        if(mRewardAd.isLoaded()) {
            mRewardAd.show();
        }
	}

	/**
	 * Lets other code ask whether the full-screen player is showing, for example before deciding
	 * how to handle a key.
	 */
	public boolean isShowPlayerStatus() {
		return isShowPlayer;
	}
}
