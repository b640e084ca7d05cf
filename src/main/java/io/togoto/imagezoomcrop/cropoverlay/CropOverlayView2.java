/*
 * Draws a fixed guide bitmap centred on screen and reports its area as the crop bounds.
 * initGuideBitmap places the bitmap, writes its edges into the Edge coordinates and stores the
 * drawing rectangle. onDraw draws the bitmap at that rectangle's top-left, and getImageBounds
 * reads the Edge coordinates back. Nothing is drawn until initGuideBitmap has run, and it needs to
 * run after layout so that getHeight() is non-zero.
 */
package io.togoto.imagezoomcrop.cropoverlay;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import io.togoto.imagezoomcrop.cropoverlay.edge.Edge;
import io.togoto.imagezoomcrop.photoview.IGetImageBounds;

public class CropOverlayView2 extends View implements IGetImageBounds {
    private Context mContext;

    private int cropHeight = 0;
    private int cropWidth = 0;

    private Bitmap mGuideBitmap = null;

    /**
     * Becomes true only when initGuideBitmap runs on a laid-out view; every later call is then
     * ignored.
     */
    private boolean bInit = false;

    public CropOverlayView2(Context context) {
        super(context);
        init(context);
        mContext = context;
    }

    public CropOverlayView2(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    private void init(Context context) {

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Null until initGuideBitmap runs; mBitmapRect is assigned in the same call, so it is set
        // whenever this branch runs.
        if(mGuideBitmap != null) {

            Matrix matrix = new Matrix();
            // Only the translation has an effect, so the bitmap is drawn at its natural size.
            matrix.postTranslate(mBitmapRect.left, mBitmapRect.top);
            matrix.postScale(1f, 1f,0,0);

            canvas.drawBitmap(mGuideBitmap, matrix,null);

        }
    }

    private void drawRuleOfThirdsGuidelines(Canvas canvas) {
    }

    @Override
    public Rect getImageBounds() {
        // Casting the Edge floats gives back the same integers initGuideBitmap stored, so the
        // bounds equal the guide rectangle.
        return new Rect((int)Edge.LEFT.getCoordinate(), (int)Edge.TOP.getCoordinate(), (int)Edge.RIGHT.getCoordinate(), (int)Edge.BOTTOM.getCoordinate() );
    }

    public boolean isInit() {
        return bInit;
    }

    private  RectF mBitmapRect;
    private Point mScrSize;

    public void initGuideBitmap(Bitmap guideBitmap, Point sizeBitmap, Point scrSize) {
        if(!bInit) {

            // Called before layout, the height is 0. The fields are still filled, but bInit stays
            // false, so a later call recomputes with the real height.
            if(this.getHeight() > 0) {
                // 여기서 초기화를 하기 위해 초기화 여부를 판간(다른 곳에서는 초기화를 하지 않음)
                bInit = true;
            }

            mGuideBitmap = guideBitmap;
            mScrSize = scrSize;

            int w = mContext.getResources().getDisplayMetrics().widthPixels;
            int h = mContext.getResources().getDisplayMetrics().heightPixels;

            cropWidth = guideBitmap.getWidth();
            cropHeight = guideBitmap.getHeight();

            // Center the guide bitmap vertically in the view and horizontally on the screen
            int edgeT = (this.getHeight()/2) - (guideBitmap.getHeight()/2);
            // Horizontal centring uses the display width, not the view width. Example: view height
            // 1000, guide 600x400 and display width 1080 give top 300, bottom 700, left 240, right
            // 840.
            int edgeB = edgeT + guideBitmap.getHeight();
            int edgeL = (w/2) - (guideBitmap.getWidth()/2);
            int edgeR = edgeL + guideBitmap.getWidth();

            // These coordinates are what getImageBounds returns, so the crop region matches the
            // drawn guide.
            Edge.TOP.setCoordinate(edgeT);
            Edge.BOTTOM.setCoordinate(edgeB);
            Edge.LEFT.setCoordinate(edgeL);
            Edge.RIGHT.setCoordinate(edgeR);

            mBitmapRect = new RectF(edgeL, edgeT, edgeR, edgeB);

            Log.d("CropOverlayView2", "initGuideBitmap call !!");
            Log.d("CropOverlayView2", "getHeight() : "+this.getHeight() );
            Log.d("CropOverlayView2", "guide bitmap width : "+guideBitmap.getWidth() +" / height : "+guideBitmap.getHeight());
            Log.d("CropOverlayView2", "edge left : "+mBitmapRect.left +" \ntop : "+mBitmapRect.top +" \nright : "+mBitmapRect.right +" \nbottom "+mBitmapRect.bottom);
        }
    }
}
