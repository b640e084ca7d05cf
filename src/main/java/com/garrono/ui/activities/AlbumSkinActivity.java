/*
 * Lets the user pick a skin for a tape, preview it in a large image view, and save the choice. The
 * grid lists skin files from an external folder, newest first and all marked purchased, followed
 * by the built-in names in C.TAPE_DRAWABLE_NAME with purchase flags read from GarroNoApp. Adding a
 * skin slides up an album/camera popup that launches ImageCropActivity. Its result is masked into
 * tape shape, written back to the crop path, previewed, and put at the front of the grid. Done
 * stores mTapeImgFileName in the Tape, saves it to the database on a background task, and finishes
 * with RESULT_OK; back finishes with RESULT_CANCELED.
 */
package com.garrono.ui.activities;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.garrono.R;
import com.garrono.application.GarroNoApp;
import com.garrono.models.Tape;
import com.garrono.ui.adapters.SkinListAdapter;
import com.garrono.utils.BitmapUtils;
import com.garrono.utils.C;
import com.garrono.utils.UIUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class AlbumSkinActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {
	
	public final static String TAG_MY_NAME = "TAG_AlbumSkinActivity";
	
	/**
	 * Arrives in the "Tape" extra. Its big image id seeds the selection, and saveTape overwrites
	 * that id with the chosen skin before the database write.
	 */
	private Tape mTape;
	
	/**
	 * Path of the most recent crop output, set by changeTapeSkin2. saveBitmaptoPng writes to this
	 * path, so it must be set before convertToTapeSkin runs.
	 */
	private String mExternalImgPath = "";
	/**
	 * The id written to the tape when Done is pressed. It holds either a drawable name or an
	 * external skin file name without its extension.
	 */
	private String mTapeImgFileName = "";
	
	public static final String TEMP_PHOTO_FILE_NAME = "temp_photo.png";
	/**
	 * The only request code that onActivityResult handles; both the album and camera buttons
	 * launch ImageCropActivity with it.
	 */
	public final static int REQUEST_CODE_UPDATE_PIC = 1;
	
	private ImageView mBigTape;
	
	/**
	 * selectPicMode compares against these values to choose the ACTION extra passed to the crop
	 * screen.
	 */
	private static final int PICK_PHOTO_BY_ALBUM 	= 1000;
	private static final int PICK_PHOTO_BY_CAMERA 	= 1001;
	
	private LinearLayout mLayoutAlbumCamera;
	
	private GridView mTapeGridView;
	private SkinListAdapter adapter_skin;

	/**
	 * Parallel lists shared with SkinListAdapter, where index i of both describes the same grid
	 * cell. Every add or insert in this class touches both lists at the same position, so they
	 * stay the same length.
	 */
	private ArrayList<String> arrayList;
	private ArrayList<String> arrayListSkinPurchased;
	private ImageView mBgLayoutAlbumCamera;

	/**
	 * The skin id that a grid rebuild looks for, in order to highlight it and show its image.
	 */
	private String mCurBigTapeResId;

	private int mCurTapeSelIdx 		= 0;
	/**
	 * One-shot flag set after a crop result arrives. The onResume that follows the return from the
	 * crop screen clears it and skips the rebuild, so the list keeps the entry that addTapeList
	 * put at the front.
	 */
	private boolean mIsChangeUserSkin = false;

	private ImageView img_test;
	
	@Override
	@SuppressLint("InflateParams")
	protected View setView() {
		
		setCustomMenuIcon(R.drawable.btn_back_new);
		setToolbarTitle(getString(R.string.album_skin_title));
		setToolbarBackgroundColor(getResources().getColor(R.color.colorAppWhite));
		setToolbarBottomBackgroundColor(getResources().getColor(R.color.colorAppBarSubBottomLine));
		
		View view = LayoutInflater.from(this).inflate(R.layout.activity_album_skin, null);
		
		UIUtils.setStatusBarColored(this, getResources().getColor(R.color.colorAppWhite));
		
		// mTape must be read before initBigTapeImg and initSkinGridView, because both dereference
		// it.
		mTape = getIntent().getParcelableExtra("Tape");
		mBigTape 			= (ImageView) view.findViewById(R.id.big_tape_image);
		
		initBigTapeImg();
		
		mLayoutAlbumCamera	= (LinearLayout) view.findViewById(R.id.layout_album_camera);
		// INVISIBLE, unlike GONE, keeps the popup in the layout, so getHeight() can give the first
		// slide-in animation a non-zero start offset.
		mLayoutAlbumCamera.setVisibility(View.INVISIBLE);
		
		mBgLayoutAlbumCamera = (ImageView) view.findViewById(R.id.bg_album_camera);
		// Tapping the dim background behind the popup dismisses it, the same as the cancel button.
		mBgLayoutAlbumCamera.setOnClickListener(this);		
		
		Button btn_add_skin = (Button) view.findViewById(R.id.btn_add_skin);
		btn_add_skin.setOnClickListener(this);
		
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		btn_cancel.setOnClickListener(this);
		
		Button btn_album = (Button) view.findViewById(R.id.btn_album);
		btn_album.setOnClickListener(this);
		
		Button btn_camera = (Button) view.findViewById(R.id.btn_camera);
		btn_camera.setOnClickListener(this);
		
		
		
		// Runs after mBigTape is found and initBigTapeImg has run, because a matching skin in the
		// list replaces the preview image.
		initSkinGridView(view);
		
		img_test = (ImageView) view.findViewById(R.id.img_test);
		

		return view;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The first onResume after creation also rebuilds, because the flag starts false. That
		// rebuild repeats the work of initSkinGridView, using mCurBigTapeResId.
		if(mIsChangeUserSkin) {
			mIsChangeUserSkin = false;
		} else {
			updateSkinGridView();
		}
		Log.d(TAG_MY_NAME, "onResume call !!");
		
	}

	/**
	 * Refills the same two list objects the adapter already holds, then calls
	 * notifyDataSetChanged. It scrolls to the match but passes no selected position to the
	 * adapter. Example: with 2 external files and a current id equal to the built-in name at index
	 * 3, nTapeCnt reaches 5 at the match, so the grid scrolls to position 5.
	 */
	private void updateSkinGridView() {
		
		if(arrayList != null) arrayList.clear();
		if(arrayListSkinPurchased != null) arrayListSkinPurchased.clear();
		
		String nBigTapeResId 		= mCurBigTapeResId;
		Log.d(TAG_MY_NAME, "onResume call nBigTapeResId : " + nBigTapeResId);
		int nTapeResIdx 			= 0;
		int nTapeCnt				= 0;
		
		String[] arrSdTapeImg = getSdcardTapeSkinList();
		
		if(arrSdTapeImg != null) {
			for (int i = 0; i < arrSdTapeImg.length; i++) {
				
				String nTempFileName 	= "";
				// Splits on a literal dot (escaped for the regex) and uses the part before the
				// first dot as the skin id. For example, "abc.tpng" gives the id "abc".
				String[] tempFileName 	= arrSdTapeImg[i].split("\\.");
				Log.d(TAG_MY_NAME, "initSkinGridView arrSdTapeImg " + i + " :" + arrSdTapeImg[i]);
				
				if(tempFileName.length > 0) {
					arrayList.add(tempFileName[0]);
					arrayListSkinPurchased.add("Y");
				}
				Log.d(TAG_MY_NAME, "initSkinGridView tempFileName 0 :" + tempFileName[0]
						+ " / tempFileName 1 : " + tempFileName[1]);
				
				nTempFileName = tempFileName[0];
				
				// External skins are decoded from their file path rather than looked up as
				// resources. If decoding returns null, the preview is left unchanged, but the name
				// is still recorded.
				if(nBigTapeResId.equals(nTempFileName)) {
					nTapeResIdx	= nTapeCnt;
					
					String strFilePath = BitmapUtils.getExternalAlbumSkinFilePath(nTempFileName);
					Bitmap myBitmap = BitmapFactory.decodeFile(strFilePath);
					if(myBitmap != null) {
						mBigTape.setImageBitmap(myBitmap);
					}
					mTapeImgFileName = nTempFileName;
				}
				nTapeCnt += 1;
			}
		}
		
		for(int i = 0 ; i < C.TAPE_DRAWABLE_NAME.length ; i++) {
			String nDrawableTapeId = C.TAPE_DRAWABLE_NAME[i];
			arrayList.add(nDrawableTapeId);

			if(i == C.TAPE_DRAWABLE_NAME.length - 1) {				// 정식 버전은 basic 이 무료 임으로 무조건 구입으로 적용한다.
				arrayListSkinPurchased.add("Y");
			} else if(isPurchasedTape(i)) {
				arrayListSkinPurchased.add("Y");
			} else {
				arrayListSkinPurchased.add("N");
			}

			if(nBigTapeResId.equals(nDrawableTapeId)) {
				// Only a name that resolves to an existing drawable updates the scroll index and
				// mTapeImgFileName, so getIdentifier is never asked for a name that is missing.
				boolean bExistDrawable = BitmapUtils.isResource(this, nDrawableTapeId);
				if(bExistDrawable) {
					int drawableId = getResources().getIdentifier(nDrawableTapeId, "drawable", getPackageName());
					Drawable d1= getResources().getDrawable(drawableId);
					mBigTape.setImageDrawable(d1);
					nTapeResIdx	= nTapeCnt;
					mTapeImgFileName = nDrawableTapeId;
				}
			}
			nTapeCnt += 1;
		}

		adapter_skin.notifyDataSetChanged();
		mTapeGridView.smoothScrollToPosition(nTapeResIdx);
	}
	
	/**
	 * The tape's id may name a drawable or an external skin file. The resource lookup is tried
	 * first, and the file path is the fallback. If neither yields an image, the view keeps the
	 * image from its layout.
	 */
	private void initBigTapeImg() {
		String res = mTape.getBigImageId();
		Log.d(TAG_MY_NAME, "!!!!!!!! initBigTapeImg  res : " + res);
		boolean bExistDrawable = BitmapUtils.isResource(this, res);
		if(bExistDrawable) {
			int drawableId = getResources().getIdentifier(res, "drawable", getPackageName());
			Drawable d1= getResources().getDrawable(drawableId);
			mBigTape.setImageDrawable(d1);
		} else {
			String strFilePath = BitmapUtils.getExternalAlbumSkinFilePath(res);
			Bitmap myBitmap = BitmapFactory.decodeFile(strFilePath);
			if(myBitmap != null) {
				mBigTape.setImageBitmap(myBitmap);
			}
		}
	}

	/**
	 * Uses the same drawable-then-file lookup as initBigTapeImg. It records nResId as both the id
	 * to save and the id the next rebuild highlights, even when neither lookup found an image.
	 */
	public void updateBigTapeImage(String nResId) {
		Log.d(TAG_MY_NAME, "updateBigTapeImage nResId : " + nResId);
		boolean bExistDrawable = BitmapUtils.isResource(this, nResId);
		if(bExistDrawable) {
			Log.d(TAG_MY_NAME, "updateBigTapeImage bExistDrawable true");
			int drawableId 	= getResources().getIdentifier(nResId, "drawable", getPackageName());
			Drawable d2		= getResources().getDrawable(drawableId);
			mBigTape.setImageDrawable(d2);
		} else {
			Log.d(TAG_MY_NAME, "updateBigTapeImage bExistDrawable false");
			String strFilePath = BitmapUtils.getExternalAlbumSkinFilePath(nResId);
			Bitmap myBitmap = BitmapFactory.decodeFile(strFilePath);
			if(myBitmap != null) {
				mBigTape.setImageBitmap(myBitmap);
			}
		}
		mTapeImgFileName 	= nResId;
		mCurBigTapeResId	= nResId;
	}

	/**
	 * Inserts at index 0 of both lists, so every earlier entry shifts down by one. It then calls
	 * the adapter's setSelFirstItem and scrolls to the top.
	 */
	private void addTapeList(String nResId) {
		Log.d(TAG_MY_NAME, "addTapeList call !! nResId : " + nResId);
		arrayList.add(0, nResId);
		arrayListSkinPurchased.add(0, "Y");
		adapter_skin.setSelFirstItem();
		
		mTapeGridView.smoothScrollToPosition(0);
		
		for(int i = 0 ; i < arrayList.size() ; i++) {
			Log.d(TAG_MY_NAME, "arrayList " + i + " : " + arrayList.get(i));
		}
	}
	
	/**
	 * Performs the same external-then-built-in scan as updateSkinGridView. It also creates both
	 * lists and the adapter, and passes the matched position as the adapter's initial selection.
	 */
	private void initSkinGridView(View view) {
		mTapeGridView = (GridView) view.findViewById(R.id.skin_grid_view);
		
		arrayList = new ArrayList<>();
		arrayListSkinPurchased = new ArrayList<>();
		
		// Seeds the current id from the tape. Later rebuilds use whatever updateBigTapeImage or
		// changeTapeSkin2 last stored here.
		mCurBigTapeResId 	= mTape.getBigImageId();
		int nTapeResIdx 	= 0;
		int nTapeCnt		= 0;
		
		String[] arrSdTapeImg = getSdcardTapeSkinList();
		
		if(arrSdTapeImg != null) {
			for (int i = 0; i < arrSdTapeImg.length; i++) {
				
				String nTempFileName 	= "";
				String[] tempFileName 	= arrSdTapeImg[i].split("\\.");
				Log.d(TAG_MY_NAME, "initSkinGridView arrSdTapeImg " + i + " :" + arrSdTapeImg[i]);
				
				if(tempFileName.length > 0) {
					arrayList.add(tempFileName[0]);
					arrayListSkinPurchased.add("Y");
				}
				Log.d(TAG_MY_NAME, "initSkinGridView tempFileName 0 :" + tempFileName[0]
										+ " / tempFileName 1 : " + tempFileName[1]);
				
				nTempFileName = tempFileName[0];
				
				if(mCurBigTapeResId.equals(nTempFileName)) {
					nTapeResIdx	= nTapeCnt;
					mCurTapeSelIdx = nTapeResIdx;
					String strFilePath = BitmapUtils.getExternalAlbumSkinFilePath(nTempFileName);
					Bitmap myBitmap = BitmapFactory.decodeFile(strFilePath);
					if(myBitmap != null) {
						mBigTape.setImageBitmap(myBitmap);
					}
					mTapeImgFileName = nTempFileName;
				}
				nTapeCnt += 1;
			}
		}
		
		for(int i = 0 ; i < C.TAPE_DRAWABLE_NAME.length ; i++) {
			String nDrawableTapeId = C.TAPE_DRAWABLE_NAME[i];
			arrayList.add(nDrawableTapeId);

			if(i == C.TAPE_DRAWABLE_NAME.length - 1) {				// 정식 버전은 basic 이 무료 임으로 무조건 구입으로 적용한다.
				arrayListSkinPurchased.add("Y");
			} else if(isPurchasedTape(i)) {
				arrayListSkinPurchased.add("Y");
			} else {
				arrayListSkinPurchased.add("N");
			}

			if(mCurBigTapeResId.equals(nDrawableTapeId)) {
				boolean bExistDrawable = BitmapUtils.isResource(this, nDrawableTapeId);
				if(bExistDrawable) {
					int drawableId = getResources().getIdentifier(nDrawableTapeId, "drawable", getPackageName());
					Drawable d= getResources().getDrawable(drawableId);
					mBigTape.setImageDrawable(d);
					nTapeResIdx	= nTapeCnt;
					mTapeImgFileName = nDrawableTapeId;
				}
			}
			nTapeCnt += 1;
		}

		// The adapter receives these list references. Later rebuilds and insertions mutate the
		// same objects rather than replacing them.
		adapter_skin = new SkinListAdapter(this, arrayList, nTapeResIdx, arrayListSkinPurchased);
		mTapeGridView.setAdapter(adapter_skin);
		mTapeGridView.smoothScrollToPosition(nTapeResIdx);
	}

	/**
	 * Maps indices 0 through 16 to the app-wide flags IsBuyInnerTape01 through IsBuyInnerTape17;
	 * any other index returns false. For example, index 4 reads IsBuyInnerTape05.
	 */
	private boolean isPurchasedTape(int nIdx) {
		boolean bPurchase = false;

		switch(nIdx) {
			case 0:
				if(GarroNoApp.IsBuyInnerTape01)
					bPurchase = true;
				break;
			case 1:
				if(GarroNoApp.IsBuyInnerTape02)
					bPurchase = true;
				break;
			case 2:
				if(GarroNoApp.IsBuyInnerTape03)
					bPurchase = true;
				break;
			case 3:
				if(GarroNoApp.IsBuyInnerTape04)
					bPurchase = true;
				break;
			case 4:
				if(GarroNoApp.IsBuyInnerTape05)
					bPurchase = true;
				break;
			case 5:
				if(GarroNoApp.IsBuyInnerTape06)
					bPurchase = true;
				break;
			case 6:
				if(GarroNoApp.IsBuyInnerTape07)
					bPurchase = true;
				break;
			case 7:
				if(GarroNoApp.IsBuyInnerTape08)
					bPurchase = true;
				break;
			case 8:
				if(GarroNoApp.IsBuyInnerTape09)
					bPurchase = true;
				break;
			case 9:
				if(GarroNoApp.IsBuyInnerTape10)
					bPurchase = true;
				break;
			case 10:
				if(GarroNoApp.IsBuyInnerTape11)
					bPurchase = true;
				break;
			case 11:
				if(GarroNoApp.IsBuyInnerTape12)
					bPurchase = true;
				break;
			case 12:
				if(GarroNoApp.IsBuyInnerTape13)
					bPurchase = true;
				break;
			case 13:
				if(GarroNoApp.IsBuyInnerTape14)
					bPurchase = true;
				break;
			case 14:
				if(GarroNoApp.IsBuyInnerTape15)
					bPurchase = true;
				break;
			case 15:
				if(GarroNoApp.IsBuyInnerTape16)
					bPurchase = true;
				break;
			case 16:
				if(GarroNoApp.IsBuyInnerTape17)
					bPurchase = true;
				break;
			default:
				break;
		}
		return bPurchase;
	}
	
	private void updateMainTapeSkin(int nSelPos) {
		for(int i = 0 ; i < C.TAPE_DRAWABLE_ID.length ; i++) {
			if(mTape.getBigImageId().equals(C.TAPE_DRAWABLE_NAME[i])) {
				mBigTape.setImageResource(C.TAPE_DRAWABLE_ID[i]);
			}
		}
	}

	
	private void onClickEvent(View v) {
		
	}
	
	/**
	 * Showing makes both views visible at once and slides the popup up from one popup-height below
	 * over 500 ms; fillAfter keeps it at its final position. Hiding slides it down by the same
	 * height, and only when that animation ends are the popup and its background set to GONE.
	 */
	private void showAlbumCameraPopup(boolean bShow) {
		TranslateAnimation animate;
		Log.d(TAG_MY_NAME, "mLayoutAlbumCamera bShow : " + bShow);
		
		if(bShow) {
			mBgLayoutAlbumCamera.setVisibility(View.VISIBLE);
			mLayoutAlbumCamera.setVisibility(View.VISIBLE);
			animate = new TranslateAnimation(0, 0, mLayoutAlbumCamera.getHeight(), 0);
			animate.setDuration(500);
			animate.setFillAfter(true);
		} else {
			animate = new TranslateAnimation(0, 0, 0, mLayoutAlbumCamera.getHeight());
			animate.setDuration(500);
			animate.setFillAfter(false);
		}
		if(!bShow) {
			animate.setAnimationListener(new TranslateAnimation.AnimationListener() {
		        @Override 
		        public void onAnimationStart(Animation animation) {           
		        }
		        @Override
		        public void onAnimationEnd(Animation animation) {
		        	Log.d(TAG_MY_NAME, "showAlbumCameraPopup false onAnimationEnd call !!");
		        	mBgLayoutAlbumCamera.setVisibility(View.GONE);
		        	mLayoutAlbumCamera.setVisibility(View.GONE);
		        	
		        }           
		        @Override
		        public void onAnimationRepeat(Animation animation) {
		        } 
			});
		}
		mLayoutAlbumCamera.startAnimation(animate);
	}
	
	/**
	 * Both modes go through ImageCropActivity under REQUEST_CODE_UPDATE_PIC, and the ACTION extra
	 * tells it whether to use the gallery or the camera. The popup is closed right after the
	 * launch.
	 */
	private void selectPicMode(int nIdx) {
		String action;
		if (nIdx == PICK_PHOTO_BY_ALBUM) {
	        action = "action-gallery";
	    } else {
	        action = "action-camera";
	    }
		Intent intent = new Intent(this, ImageCropActivity.class);
	    intent.putExtra("ACTION", action);
	    startActivityForResult(intent, REQUEST_CODE_UPDATE_PIC);
	    
		showAlbumCameraPopup(false);
	}
	
	private void showUserPhotoAlbum() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, PICK_PHOTO_BY_ALBUM);
	}
	
	private void showCamera() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		startActivityForResult(intent, PICK_PHOTO_BY_CAMERA);
	}

	/**
	 * Routes the five popup-related views. Grid cells are handled through onItemClick instead.
	 */
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		
			case R.id.btn_add_skin:
				Log.d(TAG_MY_NAME, "btn_add_skin click !! ");
				showAlbumCameraPopup(true);
				break;
			case R.id.btn_cancel:
				Log.d(TAG_MY_NAME, "btn_cancel !! ");
				showAlbumCameraPopup(false);
				break;
			case R.id.bg_album_camera:
				Log.d(TAG_MY_NAME, " bg_album_camera click !! ");
				showAlbumCameraPopup(false);
				break;
			case R.id.btn_album:
				selectPicMode(PICK_PHOTO_BY_ALBUM);
				break;
			case R.id.btn_camera:
				selectPicMode(PICK_PHOTO_BY_CAMERA);
				break;
			default:
				break;
		}
	}
	
	/**
	 * Builds the tape-shaped skin. A bounds-only decode reads the mask's size with default density
	 * scaling. The mask and the alpha overlay are then decoded unscaled and both resized to that
	 * size times density / 2. Example: bounds of 600x400 at density 3.0 give a factor of 1.5, so
	 * both become 900x600. The result is also written to mExternalImgPath before it is returned.
	 */
	private Bitmap convertToTapeSkin(Bitmap src) {
		
		DisplayMetrics mOutMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(mOutMetrics);
		int nDpi = mOutMetrics.densityDpi;
		
		BitmapFactory.Options bmpOp = new BitmapFactory.Options();
		// With scaling off, each decode keeps the file's own pixel size, so the explicit
		// createScaledBitmap calls alone decide the final size.
		bmpOp.inScaled = false;
		bmpOp.inDensity = nDpi;
		
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeResource(getResources(), R.drawable.img_album_skin_1, bounds);
		float densityBitmap = getResources().getDisplayMetrics().density / 2;
		
		Bitmap maskTemp = BitmapFactory.decodeResource(getResources(), R.drawable.img_album_skin_1, bmpOp);
		
		Bitmap mask = Bitmap.createScaledBitmap(maskTemp, (int)(bounds.outWidth * densityBitmap), (int)(bounds.outHeight * densityBitmap), true);
		
		Bitmap orgTapeTemp = BitmapFactory.decodeResource(getResources(), R.drawable.img_album_skin_alpha, bmpOp);
		Bitmap orgTape = Bitmap.createScaledBitmap(orgTapeTemp, (int)(bounds.outWidth * densityBitmap), (int)(bounds.outHeight * densityBitmap), true);
		
		Bitmap resultBitmap = BitmapUtils.getCroppedBitmap3(src, mask, orgTape);
		
		saveBitmaptoPng(resultBitmap);
		
		return resultBitmap;
	}
	
	/**
	 * Overwrites the file at mExternalImgPath. PNG compression is lossless, so the quality value
	 * has no effect. A failure is only logged, and the preview still shows the bitmap.
	 */
	public void saveBitmaptoPng(Bitmap bitmap) {
	    try{
	        FileOutputStream out = new FileOutputStream(mExternalImgPath);
	        bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
	        out.close();
	    } catch (FileNotFoundException e) {
	        Log.e("FileNotFoundException", e.getMessage());
	    } catch(IOException e){
	        Log.e("IOException", e.getMessage());
	    }
	}
	
	private void saveAlbumSkin(Bitmap skinBitmap) {

	}

	private static void copyStream(InputStream input, OutputStream output)
	        throws IOException {

	    byte[] buffer = new byte[1024];
	    int bytesRead;
	    while ((bytesRead = input.read(buffer)) != -1)
	    {
	        output.write(buffer, 0, bytesRead);
	    }
	}
	
	private void showCroppedImage(String mImagePath) {

		
		if(mImagePath != null) {
			Bitmap myBitmap = BitmapFactory.decodeFile(mImagePath);
			mBigTape.setImageBitmap(convertToTapeSkin(myBitmap));
		}
		
	}
	
	/**
	 * A null path does nothing. Otherwise the path is stored before the conversion, because
	 * convertToTapeSkin saves to that path. The file name becomes the save id, the highlighted id,
	 * and the new first grid entry.
	 */
	private void changeTapeSkin2(String imgPath, String imgFileName) {
		
		if(imgPath != null) {
			// The crop output path is also the save target. convertToTapeSkin calls saveBitmaptoPng,
			// which overwrites this same file with the masked PNG. The file stays on disk even if
			// the user backs out without pressing Done.
			mExternalImgPath 	= imgPath;
			mTapeImgFileName 	= imgFileName;
			Bitmap myBitmap 	= BitmapFactory.decodeFile(imgPath);
			Bitmap finalBitmap 	= convertToTapeSkin(myBitmap);
			mBigTape.setImageDrawable(null);
			mBigTape.setImageBitmap(null);
			Drawable d = new BitmapDrawable(getResources(), finalBitmap);
			mBigTape.setImageDrawable(d);

			Log.d(TAG_MY_NAME, "!!!!!!!! changeTapeSkin2  imgFileName : " + imgFileName + " / imgPath : " + imgPath);
			addTapeList(imgFileName);
			mCurBigTapeResId = imgFileName;
			mIsChangeUserSkin = true;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent result) {
	    // Only the crop request is handled. OK reads the path and file-name extras, CANCELED does
	    // nothing, and any other result code shows the "error_msg" extra as a toast.
	    if (requestCode == REQUEST_CODE_UPDATE_PIC) {
	        if(resultCode == RESULT_OK){
	        	final String imagePath 		= result.getStringExtra("image-path");
	        	final String imageFileName 	= result.getStringExtra("image-file-name");
                changeTapeSkin2(imagePath, imageFileName);

	        }else if (resultCode == RESULT_CANCELED) {
	        } else {
	            String errorMsg = result.getStringExtra("error_msg");
	            Toast.makeText(this, errorMsg, Toast.LENGTH_LONG).show();
	        }
	    } 
	    
	    return;
	}
	
	/**
	 * Mutates the passed-in Tape before the task runs. The task's completion then finishes this
	 * screen with the change result.
	 */
	private void saveTape(String _resId) {
		mTape.setBigImageId(_resId);
		Log.d(TAG_MY_NAME, "!!!!!!!! saveTape  _resId : " + _resId);
		new SaveTapeRunnable(this, mTape).execute();
	}
	
	/**
	 * The result intent carries "change_skin" only when a save happened. Every other exit reports
	 * RESULT_CANCELED.
	 */
	public void pressedBack(boolean bChange) {
		Intent returnIntent = new Intent();
		if(bChange) {
			returnIntent.putExtra("change_skin", true);
			setResult(RESULT_OK, returnIntent);	
		} else {
			setResult(RESULT_CANCELED, returnIntent);	
		}
        finish();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	@Override
	protected void onStart() {
		super.onStart();
		// The item-click listener is attached each time the screen starts.
		mTapeGridView.setOnItemClickListener(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		mTapeGridView.setOnItemClickListener(this);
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
		return false;
	}

	/**
	 * Holds the activity only through a weak reference, so a pending save does not keep a
	 * destroyed screen reachable. The progress dialog is shown on the UI thread before the
	 * database write and dismissed afterwards.
	 */
	private static class SaveTapeRunnable extends AsyncTask<Void, Void, Void> {
		private WeakReference<AlbumSkinActivity> mWeakRef;
		private Tape saveTape;
		private ProgressDialog mProgress;

		private SaveTapeRunnable(AlbumSkinActivity activity, Tape _tape) {
			mWeakRef 		= new WeakReference<>(activity);
			mProgress  		= (new UIUtils()).createProgressDialog(activity);
			this.saveTape 	= _tape;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			mProgress.show();
		}

		@Override
		protected Void doInBackground(Void... params) {
			// With a null tape nothing is written, yet onPostExecute still finishes the screen
			// with the change result.
			if (this.saveTape != null) {
				GarroNoApp.mDataBase.insertReplaceTape(this.saveTape);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void aVoid) {
			// A screen destroyed during the save (rotated, or finished) took its dialog's window
			// with it: neither the dialog nor that screen is touched.
			AlbumSkinActivity activity = mWeakRef.get();
			if (activity == null || activity.isDestroyed()) return;

			if(mProgress.isShowing()) {
				mProgress.dismiss();
			}

			// Any completed save ends the screen with RESULT_OK and "change_skin" set to true.
			activity.pressedBack(true);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_album_skin, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;

		switch (item.getItemId()) {
			case R.id.action_done:// Done
				// Saves whichever skin last set mTapeImgFileName: the initial match, an image
				// shown through updateBigTapeImage, or a new crop.
				saveTape(mTapeImgFileName);
				result = true;
				break;
			// The toolbar's home button counts as cancel, just like the back key.
			case android.R.id.home:
				pressedBack(false);
				result = true;
				break;
			default:
				result = super.onOptionsItemSelected(item);
				break;
		}

		return result;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;

		// The back key is always consumed and treated as cancel. All other keys go to the base
		// class.
		switch(keyCode) {
			case KeyEvent.KEYCODE_BACK:
				pressedBack(false);
				result = true;
				break;
			default:
				result = super.onKeyDown(keyCode, event);
		}

		return result;
	}

	/**
	 * Returns the names, extensions included, of matching files in the external skin folder,
	 * newest first. Any exception is caught and returns null, including the null that listFiles
	 * gives for a missing or unreadable folder. Callers treat null as having no external skins.
	 */
	private String[] getSdcardTapeSkinList() {
		String[] result;

		try {
			FilenameFilter fileFilter = new FilenameFilter() {

				@Override
				public boolean accept(File dir, String name) {
					// The test has no leading dot, so any name whose last four letters are "tpng"
					// matches, for example "a.tpng".
					return name.endsWith("tpng");
				}
			};

			File file = new File(BitmapUtils.getExternalAlbumSkinFolderPath());
			File[] files = file.listFiles(fileFilter);
			String[] strFilesName = new String[files.length];
			if(files != null && files.length>1){
				// newest file first
				Arrays.sort(files, new Comparator<File>() {

					@Override
					public int compare(File o1, File o2) {

						long n1 = o1.lastModified();
						long n2 = o2.lastModified();

						// Sorts descending by modification time. Example: for o1 = 200 and o2 =
						// 100, n2 < n1 gives -1, so the newer file o1 sorts first.
						return (n2 < n1 ? -1 : (n1 == n2 ? 0 : 1));
					}


				});
			}

			for(int i=0; i<files.length; i++) {
				strFilesName[i] = files[i].getName();
			}

			result = strFilesName;
		} catch(Exception e) {
			result = null;
		}

		return result;
	}
}
