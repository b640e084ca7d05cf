// Stand-in for the AndroidTagView library variant this app used (no registry serves it): a small working replacement.
package co.lujun.androidtagview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.text.TextPaint;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

/**
 * One tag chip: rounded rect (fill + border), text and, for tags with children, an arrow at the
 * right that is a separate tap zone. Colours and sizes come from the owning container.
 */
public class TagView extends View {

    /** Receives taps on the chips of a {@link TagContainerLayout}. */
    public interface OnTagClickListener {
        /**
         * @param position     index of the chip in its container
         * @param text         chip text
         * @param isEnable     whether the chip is on (the {@code enable} flag it was added with)
         * @param isArrowClick true when the arrow zone of a chip with children was tapped
         */
        void onTagClick(int position, String text, boolean isEnable, boolean isArrowClick);

        void onTagLongClick(int position, String text);
    }

    private final TagContainerLayout owner;
    private final String text;
    private final boolean tagEnable;
    private final boolean isChild;
    private final boolean hasChild;
    private final TextPaint paint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final Path path = new Path();
    private boolean pendingArrow;

    public TagView(TagContainerLayout owner, String text, boolean enable, boolean isChild, boolean hasChild) {
        super(owner.getContext());
        this.owner = owner;
        this.text = text == null ? "" : text;
        this.tagEnable = enable;
        this.isChild = isChild;
        this.hasChild = hasChild;
        setClickable(true);
        setLongClickable(true);
        setContentDescription(this.text);
        setOnClickListener(v -> dispatchClick());
        setOnLongClickListener(v -> {
            OnTagClickListener l = owner.getOnTagClickListener();
            int pos = owner.indexOfChild(this);
            if (l != null && pos >= 0) l.onTagLongClick(pos, this.text);
            return true;
        });
    }

    public String getText() { return text; }
    public boolean isTagEnable() { return tagEnable; }
    /** Chips added with isChild or hasChild show the arrow. */
    public boolean hasArrow() { return isChild || hasChild; }

    public int getTagBackgroundColor() { return tagEnable ? owner.onBg : owner.offBg; }
    public int getTagTextColor() { return tagEnable ? owner.onText : owner.offText; }
    public int getTagBorderColor() { return tagEnable ? owner.onBorder : owner.offBorder; }

    /** True if x (view coordinates) lies in the arrow tap zone. */
    public boolean isArrowZone(float x) {
        return hasArrow() && x >= getWidth() - arrowZoneWidth() && x <= getWidth();
    }

    /** Clicks the arrow zone, as a tap there would (a plain click on chips without an arrow). */
    public boolean performArrowClick() {
        pendingArrow = hasArrow();
        return performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent e) {
        if (e.getActionMasked() == MotionEvent.ACTION_DOWN) pendingArrow = false;
        if (e.getActionMasked() == MotionEvent.ACTION_UP) pendingArrow = isArrowZone(e.getX());
        return super.onTouchEvent(e);
    }

    private void dispatchClick() {
        boolean arrow = pendingArrow && hasArrow();
        pendingArrow = false;
        OnTagClickListener l = owner.getOnTagClickListener();
        int pos = owner.indexOfChild(this);
        if (l != null && pos >= 0) l.onTagClick(pos, text, tagEnable, arrow);
    }

    private float textHeight() {
        paint.setTextSize(owner.tagTextSizePx);
        Paint.FontMetrics fm = paint.getFontMetrics();
        return fm.descent - fm.ascent;
    }

    private int arrowZoneWidth() {
        return hasArrow() ? (int) Math.ceil(textHeight() + owner.tagHPaddingPx) : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        paint.setTextSize(owner.tagTextSizePx);
        int w = (int) Math.ceil(paint.measureText(text)) + 2 * owner.tagHPaddingPx + arrowZoneWidth();
        int h = (int) Math.ceil(textHeight()) + 2 * owner.tagVPaddingPx;
        setMeasuredDimension(resolveSize(Math.max(w, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(Math.max(h, getSuggestedMinimumHeight()), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth(), h = getHeight();
        float b = owner.tagBorderWidthPx;
        float r = Math.min(owner.tagRadiusPx, h / 2f);
        rect.set(b / 2, b / 2, w - b / 2, h - b / 2);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getTagBackgroundColor());
        canvas.drawRoundRect(rect, r, r, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(b);
        paint.setColor(getTagBorderColor());
        canvas.drawRoundRect(rect, r, r, paint);

        int arrowW = arrowZoneWidth();
        paint.setTextSize(owner.tagTextSizePx);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(getTagTextColor());
        float avail = Math.max(0, w - 2 * owner.tagHPaddingPx - arrowW);
        CharSequence shown = TextUtils.ellipsize(text, paint, avail, TextUtils.TruncateAt.END);
        Paint.FontMetrics fm = paint.getFontMetrics();
        canvas.drawText(shown, 0, shown.length(), owner.tagHPaddingPx, h / 2f - (fm.ascent + fm.descent) / 2, paint);

        if (arrowW > 0) {
            float left = w - arrowW, cx = left + arrowW / 2f, cy = h / 2f, s = textHeight() * 0.35f;
            paint.setColor(getTagBorderColor());
            paint.setStrokeWidth(b);
            canvas.drawLine(left, h * 0.25f, left, h * 0.75f, paint); // divider before the arrow zone
            paint.setColor(getTagTextColor());
            path.reset();
            path.moveTo(cx - s / 2, cy - s);
            path.lineTo(cx + s / 2, cy);
            path.lineTo(cx - s / 2, cy + s);
            if (hasChild) path.close(); // filled triangle when a sub-tag is on, open chevron otherwise
            paint.setStyle(hasChild ? Paint.Style.FILL_AND_STROKE : Paint.Style.STROKE);
            paint.setStrokeWidth(owner.tagBorderWidthPx * 1.5f);
            canvas.drawPath(path, paint);
        }
    }
}
