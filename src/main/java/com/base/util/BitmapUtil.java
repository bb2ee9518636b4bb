/*
 * Small bitmap helpers: decoding an app resource into a Bitmap, and a holder that scales a
 * captured bitmap to a preset target size.
 */
package com.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

    /**
     * Returns whatever BitmapFactory yields, which is null if the resource cannot be decoded as an
     * image.
     */
    public static Bitmap readBitmap(Context context, int resId) {
        return BitmapFactory.decodeResource(context.getResources(), resId);
    }

    /**
     * 截图结果：先设定目标宽高，setResult 时把图缩放到该尺寸
     */
    public static class CompResult {
        private int mWidth;
        private int mHeight;
        private Bitmap mResult;

        public int getWidth() {
            return mWidth;
        }

        public void setWidth(int width) {
            mWidth = width;
        }

        public int getHeight() {
            return mHeight;
        }

        public void setHeight(int height) {
            mHeight = height;
        }

        public Bitmap getResult() {
            return mResult;
        }

        /**
         * Width and height must be set before this call, because with either still 0 the scaling
         * throws. If the size already matches, the same object is kept. Otherwise the scaled copy
         * is kept and the input is recycled, so the caller must not draw the bitmap it passed in.
         */
        public void setResult(Bitmap bitmap) {
            if (bitmap.getWidth() == mWidth && bitmap.getHeight() == mHeight) {
                mResult = bitmap;
            } else {
                mResult = Bitmap.createScaledBitmap(bitmap, mWidth, mHeight, true);
                bitmap.recycle();
            }
        }
    }
}
