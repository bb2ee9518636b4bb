/*
 * Keeps a single pixel offset, mScrollY: touch moves change it and onDraw reads it to place rows.
 * setCurrentItem snaps both the current item and the offset to a whole item. Indexes pass through
 * fixIndex, so a cyclic wheel wraps round and a non-cyclic one clamps. Row height and text sizes
 * are fixed in dp in the constructor, not read from attributes.
 */
package com.zalsabex.wanghuimeeting.widgets.placeview.lib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zalsabex.wanghuimeeting.widgets.placeview.adapter.WheelAdapter;

/**
 * Vertical picker wheel. The item in the middle row, between the two divider lines, is the
 * current item; dragging moves the wheel and lifting the finger settles on the nearest item.
 */
public class WheelView extends View {
    private static final int VISIBLE_ITEMS = 5;

    private WheelAdapter mAdapter;
    private boolean mCyclic = true;
    private boolean mHide = false;
    private int mCurrentItem = 0;
    /**
     * Scroll position in pixels: item i sits in the middle row when it equals i * mItemHeight.
     */
    private float mScrollY = 0;
    private float mLastY;
    /**
     * 40 dp per row; the view asks for five rows' height.
     */
    private final float mItemHeight;
    private final Paint mCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mOuterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mDividerPaint = new Paint();

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mItemHeight = 40 * density;
        mCenterPaint.setTextSize(18 * density);
        mCenterPaint.setColor(0xFF2A2A2A);
        mCenterPaint.setTextAlign(Paint.Align.CENTER);
        mOuterPaint.setTextSize(16 * density);
        mOuterPaint.setColor(0xFFA8A8A8);
        mOuterPaint.setTextAlign(Paint.Align.CENTER);
        mDividerPaint.setColor(Color.LTGRAY);
    }

    public void setAdapter(WheelAdapter adapter) {
        mAdapter = adapter;
        // Applies the current index again so it fits the new item count.
        setCurrentItem(mCurrentItem);
    }

    public void setCyclic(boolean cyclic) {
        mCyclic = cyclic;
    }

    /**
     * true shows only the current item and hides the rows above and below it.
     */
    public void setHide(boolean hide) {
        mHide = hide;
        invalidate();
    }

    /**
     * An index outside the items wraps round on a cyclic wheel and is clamped otherwise, e.g. -1
     * gives the last item or the first.
     */
    public void setCurrentItem(int currentItem) {
        mCurrentItem = fixIndex(currentItem);
        mScrollY = mCurrentItem * mItemHeight;
        invalidate();
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    private int getCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private int fixIndex(int index) {
        int count = getCount();
        // With no adapter or no items, every index maps to 0.
        if (count == 0) {
            return 0;
        }
        if (mCyclic) {
            // The double modulo keeps the result non-negative: with 5 items, -1 % 5 is -1, plus 5
            // is 4, and 4 % 5 stays 4.
            return (index % count + count) % count;
        }
        return Math.max(0, Math.min(index, count - 1));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize keeps an exact height spec and caps the five-row height by an at-most spec.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (mItemHeight * VISIBLE_ITEMS), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        // The two dividers bound the middle row and are drawn even when there are no items.
        canvas.drawLine(0, centerY - mItemHeight / 2, getWidth(), centerY - mItemHeight / 2, mDividerPaint);
        canvas.drawLine(0, centerY + mItemHeight / 2, getWidth(), centerY + mItemHeight / 2, mDividerPaint);
        int count = getCount();
        if (count == 0) {
            return;
        }
        // first is the item at or above the middle row, and offset is how far it has scrolled past
        // it: with 40 px rows and mScrollY 100, first is 2 and offset 20.
        int first = (int) Math.floor(mScrollY / mItemHeight);
        float offset = mScrollY - first * mItemHeight;
        // half is 3, one row beyond the two visible on each side, so rows sliding in at the edges
        // are painted.
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = -half; i <= half; i++) {
            int index = first + i;
            // A non-cyclic wheel leaves empty rows past either end.
            if (!mCyclic && (index < 0 || index >= count)) {
                continue;
            }
            float y = centerY + i * mItemHeight - offset;
            // Only a row within half a row of the centre gets the larger dark paint.
            boolean center = Math.abs(y - centerY) < mItemHeight / 2;
            if (mHide && !center) {
                continue;
            }
            Paint paint = center ? mCenterPaint : mOuterPaint;
            // Moves the baseline so the text's vertical middle sits at y; fixIndex wraps the index
            // on a cyclic wheel.
            canvas.drawText(String.valueOf(mAdapter.getItem(fixIndex(index))), getWidth() / 2f,
                    y - (paint.descent() + paint.ascent()) / 2, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging up raises mScrollY, which moves later items into the middle row.
                mScrollY += mLastY - event.getY();
                mLastY = event.getY();
                if (!mCyclic) {
                    // A non-cyclic wheel stops at the first and last item; with no items, this
                    // pins mScrollY to 0.
                    mScrollY = Math.max(0, Math.min(mScrollY, (getCount() - 1) * mItemHeight));
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Settles on the nearest item, e.g. mScrollY 130 with 40 px rows rounds 3.25 to
                // item 3. The snap is immediate, with no fling or animation.
                setCurrentItem(Math.round(mScrollY / mItemHeight));
                break;
        }
        // Consumes every event so the whole gesture stays with the wheel.
        return true;
    }
}
