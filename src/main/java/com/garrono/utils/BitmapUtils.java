/*
 * Static helpers that cut a bitmap to the shape of a path or mask with Porter-Duff modes, layer
 * one bitmap over another, build and create tape and album folders under the external storage
 * root, look up resources by name, and convert a bitmap to and from a Base64 PNG string. The
 * cropping methods draw into a new ARGB_8888 bitmap and return it. getAlbumCacheDir falls back on
 * getCacheDir. The two path builders name the same tape folder as getCacheDir but neither check
 * nor create it.
 */
package com.garrono.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;

public class BitmapUtils {

	/**
	 * Draws the path in opaque black, then draws the bitmap with SRC_IN, which keeps each bitmap
	 * pixel only where the path left alpha. The result has the bitmap's size, its pixels inside
	 * the path and transparency outside. The path is read in the bitmap's own pixel coordinates,
	 * and anti-aliasing gives the edge partial alpha.
	 */
	public static Bitmap getCroppedBitmap(Bitmap bitmap, Path path) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(output);
	 
	    final int color = Color.BLACK;
	    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	    paint.setColor(color);
	    canvas.drawPath(path, paint);
	 
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    canvas.drawBitmap(bitmap, 0, 0, paint);
	 
	    return output;
	}

	/**
	 * Same two-step SRC_IN crop, but the mask's alpha, drawn at the origin, decides which bitmap
	 * pixels survive. The output takes the bitmap's size, so any part of the mask beyond it is cut
	 * off.
	 */
	public static Bitmap getCroppedBitmap2(Bitmap bitmap, Bitmap mask) {
		Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(output);
	 
	    final int color = Color.BLACK;
	    final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	    paint.setColor(color);
	    canvas.drawBitmap(mask, 0, 0, paint);
	 
	    paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
	    canvas.drawBitmap(bitmap, 0, 0, paint);
	 
	    return output;
	}
	
	/**
	 * Draws bitmap onto a blank image of the mask's size, then draws the mask over it in XOR mode.
	 * XOR clears pixels where both are opaque and keeps each pixel where only one is. That image
	 * is then laid over dest by combineImages and scaled.
	 */
	public static Bitmap getCroppedBitmap3(Bitmap bitmap, Bitmap mask, Bitmap dest) {
		  Bitmap result = Bitmap.createBitmap(mask.getWidth(),
		                                        mask.getHeight(),
		                                        Bitmap.Config.ARGB_8888);
		    Canvas mCanvas = new Canvas(result);
		    mCanvas.drawColor(Color.CYAN);

		    Canvas canvas = new Canvas();
		    
		    Bitmap emptyBmp = Bitmap.createBitmap(result.getWidth(), result.getHeight(), Bitmap.Config.ARGB_8888);
		    
		    canvas.setBitmap(emptyBmp);
		    canvas.drawBitmap(bitmap, 0, 0, null);
		    Paint xorPaint = new Paint();
		    xorPaint.setFilterBitmap(false);
		    xorPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.XOR));

		    canvas.drawBitmap(mask, 0, 0, xorPaint);

		    xorPaint.setXfermode(null);
		    mCanvas.drawBitmap(emptyBmp, 0, 0, null);
		    Bitmap cImg = combineImages(emptyBmp, dest);
		    // Always C.ALBUM_SKIN_WIDTH x C.ALBUM_SKIN_HEIGHT, whatever the input aspect; for
		    // example, a 320x200 mask is doubled.
		    return Bitmap.createScaledBitmap(cImg , C.ALBUM_SKIN_WIDTH, C.ALBUM_SKIN_HEIGHT, true);
		
	}

	/**
	 * The output takes the size of s. s is drawn first and c over it at the origin, so c covers s
	 * where c is opaque, and any part of c beyond s is lost.
	 */
	public static Bitmap combineImages(Bitmap c, Bitmap s) { 
	    Bitmap cs = null; 

	    int width, height = 0; 

	    
	    width = s.getWidth();
	    height = s.getHeight();
	    
	    cs = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888); 

	    

	    Canvas comboImage = new Canvas(cs); 

	    
	    
	    comboImage.drawBitmap(s, 0, 0, null); 
	    comboImage.drawBitmap(c, 0, 0, null); 
	    return cs; 

	} 
	
	// find the drawable image id
	public static int getResourceId(Context context, String strFileName,
			String strType) {
		// getIdentifier returns 0 when no resource of that name and type exists in the app's
		// package, so callers must treat 0 as not found.
		return context.getResources().getIdentifier(strFileName, strType,
				context.getPackageName());
	}

	// 디바이스 SD 카드
	public static File getCacheDir() {
		File appCacheDir = null;
		// 외장메모리 검사
		String folderPath = C.CACHE_TAPE_FOLDER_NAME;
		String sdStatus = Environment.getExternalStorageState();
		if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			appCacheDir = new File(Environment.getExternalStorageDirectory(),
					folderPath);
			// mkdirs can fail without throwing; its result is ignored, and the isDirectory check
			// after this block decides.
			if (!appCacheDir.isDirectory()) {
				appCacheDir.mkdirs();
			}
		}
		// null when storage is not mounted or the folder cannot be made.
		if (appCacheDir != null && !appCacheDir.isDirectory()) {
			appCacheDir = null;
		}
		return appCacheDir;
	}

	// 디바이스 SD 카드
	public static String getAlbumCacheDir() {
		File appCacheDir = null;
		// 외장메모리 검사
		String folderPath = C.CACHE_ALBUM_FOLDER_NAME;
		String sdStatus = Environment.getExternalStorageState();
		if (sdStatus.equals(Environment.MEDIA_MOUNTED)) {
			appCacheDir = new File(Environment.getExternalStorageDirectory(),
					folderPath);
			if (!appCacheDir.isDirectory()) {
				appCacheDir.mkdirs();
			}
		}
		// Falls back to the tape folder; null when that cannot be had either.
		if (appCacheDir == null || !appCacheDir.isDirectory()) {
			appCacheDir = getCacheDir();
		}
		return appCacheDir == null ? null : appCacheDir.getPath();
	}
	
	/**
	 * No mount check and no folder creation. Because the folder name begins with a slash, a root
	 * of /sdcard gives /sdcard/tnr/tape/.
	 */
	public static String getExternalAlbumSkinFolderPath() {
		String folderPath = C.CACHE_TAPE_FOLDER_NAME;
		return Environment.getExternalStorageDirectory() + folderPath + "/";
	}
	
	/**
	 * For fileName "abc" and a root of /sdcard, the result is /sdcard/tnr/tape/abc.tpng.
	 */
	public static String getExternalAlbumSkinFilePath(String fileName) {
		String folderPath = C.CACHE_TAPE_FOLDER_NAME;
		return Environment.getExternalStorageDirectory() + folderPath + "/" + fileName + C.ALBUM_SKIN_FORMAT;
	}
	
	public static boolean isResource(Context context , String resName){
	    int resId=0;
	    boolean ret=false;
	    try{
	        if(context != null){
	            // A missing name gives id 0, and getResourceName(0) throws NotFoundException,
	            // which the catch turns into false; a null context also gives false.
	            resId=context.getResources().getIdentifier(resName, "drawable", context.getPackageName());
	            if(context.getResources().getResourceName(resId) != null){
	                return true;
	            }
	        }
	    }catch(Resources.NotFoundException e){
	        ret=false;
	    }
	    return ret;
	}

	public static String getStringFromBitmap(Bitmap bitmapPicture) {
		ByteArrayOutputStream byteArrayBitmapStream = new ByteArrayOutputStream();
		// PNG is lossless, so the quality of 100 has no effect. Base64.DEFAULT wraps the text into
		// lines, which getBitmapFromString accepts because it decodes with the same flag.
		bitmapPicture.compress(Bitmap.CompressFormat.PNG, 100, byteArrayBitmapStream);
		byte[] b = byteArrayBitmapStream.toByteArray();
		return Base64.encodeToString(b, Base64.DEFAULT);
	}
	
	public static Bitmap getBitmapFromString(String string) {
		//decode base64 string to image
		byte[] imageBytes = Base64.decode(string, Base64.DEFAULT);
		// decodeByteArray returns null when the bytes are not a readable image, while malformed
		// Base64 makes decode throw IllegalArgumentException.
		return BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length);
	}
}
