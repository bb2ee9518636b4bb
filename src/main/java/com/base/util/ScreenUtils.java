/*
 * Renders views into new bitmaps by drawing them onto a Canvas. Each public method only chooses a
 * width, height and vertical offset, and all of them share draw.
 */
package com.base.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

/**
 * 把界面绘制成 ARGB_8888 位图；尚未布局（宽或高为 0）时返回 null
 */
public class ScreenUtils {

    /**
     * 整个窗口（含状态栏区域）
     */
    public static Bitmap snapShotWithStatusBar(View view) {
        return snapShotViewToBitmap(view.getRootView());
    }

    /**
     * 整个窗口，去掉顶部状态栏
     */
    public static Bitmap snapShotWithoutStatusBar(View view) {
        View root = view.getRootView();
        Rect frame = new Rect();
        root.getWindowVisibleDisplayFrame(frame);
        // frame.top is the height hidden by the status bar, so the bitmap is that much shorter and
        // draw shifts the content up by it. Example: a 1080x1920 root with frame.top 72 gives a
        // 1080x1848 bitmap of rows 72..1919.
        return draw(root, root.getWidth(), root.getHeight() - frame.top, frame.top);
    }

    public static Bitmap snapShotViewToBitmap(View view) {
        return draw(view, view.getWidth(), view.getHeight(), 0);
    }

    /**
     * 可滚动控件的全部内容（高度为子控件的最大底边）
     */
    public static Bitmap snapShotScrollViewToBitmap(View view) {
        int height = view.getHeight();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Height restarts at 0, so the result is the lowest child bottom, which can exceed the
            // view's own height when its content scrolls. A group with no children gives 0, and
            // draw then returns null.
            height = 0;
            for (int i = 0; i < group.getChildCount(); i++) {
                height = Math.max(height, group.getChildAt(i).getBottom());
            }
        }
        return draw(view, view.getWidth(), height, 0);
    }

    private static Bitmap draw(View view, int width, int height, int top) {
        if (width <= 0 || height <= 0) {
            return null;
        }
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Translating by -top puts view row top at bitmap row 0 and cuts off the rows above it.
        canvas.translate(0, -top);
        view.draw(canvas);
        return bitmap;
    }
}
