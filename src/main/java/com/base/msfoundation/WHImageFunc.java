/*
 * Scales a bitmap uniformly so that it covers a target width and height.
 */
package com.base.msfoundation;

import android.graphics.Bitmap;
import android.graphics.Matrix;

public class WHImageFunc 
{
	//压缩图片到指定窗口
	public static Bitmap getScaleBitmap(Bitmap bitmap,int newWidth,int newHeight)
	{
		if(bitmap == null)
			return null;
		
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// 计算缩放比例
		float scaleWidth = ((Integer) newWidth).floatValue()/ ((Integer) width).floatValue();
		float scaleHeight = ((Integer) newHeight).floatValue() / ((Integer) height).floatValue();
		// 取得想要缩放的matrix参数
		Matrix matrix = new Matrix();
		
		// The larger ratio wins, so the result fills both target sides and may overflow one of
		// them: 200x100 into 100x100 gives ratios 0.5 and 1.0, which keeps 200x100.
		if(scaleHeight>scaleWidth)
			matrix.setScale(scaleHeight, scaleHeight);
		else
			matrix.setScale(scaleWidth, scaleWidth);
	
		// 得到新的图片
		return Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);
	}
	
}
