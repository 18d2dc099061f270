package com.example.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * A ViewPager that draws a bitmap behind its pages and scrolls it slower than them: the first page
 * shows the bitmap's left end, the last page its right end.
 */
public class ParallaxViewPager extends ViewPager {
    /**
     * The bitmap is scaled to fill the pager's height, so that it is wider than one page and pans.
     */
    public static final int FIT_HEIGHT = 0;

    private Bitmap bitmap;
    private int scaleType = FIT_HEIGHT;
    private float scale;
    /**
     * How far, in bitmap pixels, the visible part of the bitmap moves from one page to the next.
     */
    private float chunkWidth;
    private float pagePosition;
    private final Rect source = new Rect();
    private final Rect destination = new Rect();

    public ParallaxViewPager(Context context) {
        super(context);
    }

    public ParallaxViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The wallpaper to draw behind the pages; null leaves the pager without one.
     */
    public void setBackground(Bitmap bitmap) {
        this.bitmap = bitmap;
        invalidateParallaxParameters();
    }

    public void setScaleType(int scaleType) {
        this.scaleType = scaleType;
        invalidateParallaxParameters();
    }

    /**
     * Recomputes the scale and the scroll ratio from the bitmap, the pager's size and its page count.
     */
    public void invalidateParallaxParameters() {
        if (bitmap != null && scaleType == FIT_HEIGHT && getHeight() > 0) {
            scale = (float) getHeight() / bitmap.getHeight();
            int pages = getAdapter() == null ? 1 : getAdapter().getCount();
            float pan = Math.max(0, bitmap.getWidth() - getWidth() / scale);
            chunkWidth = pages > 1 ? pan / (pages - 1) : 0;
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        invalidateParallaxParameters();
    }

    @Override
    protected void onPageScrolled(int position, float offset, int offsetPixels) {
        super.onPageScrolled(position, offset, offsetPixels);
        pagePosition = position + offset;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap != null && scale > 0) {
            int left = Math.round(pagePosition * chunkWidth);
            source.set(left, 0, left + Math.round(getWidth() / scale), bitmap.getHeight());
            // The canvas scrolls with the pages; the bitmap stays put over the visible area.
            destination.set(getScrollX(), 0, getScrollX() + getWidth(), getHeight());
            canvas.drawBitmap(bitmap, source, destination, null);
        }
    }
}
