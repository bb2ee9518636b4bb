/*
 * Static helpers paint straight onto a SurfaceView's surface: a cropped background with a centered
 * signature image, one or two centered lines of white text on black, a nickname at the left edge
 * of a cleared transparent surface, or plain black. initial stores the background and signature
 * bitmaps and the screen size in shared static fields. The background method draws nothing while
 * either bitmap is null, and the text methods pick their font size from the stored screen size.
 * Each draw method locks the holder's canvas, draws, and posts the canvas in a finally block, so
 * the surface is released even when drawing throws.
 */
package com.base.msfoundation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Align;
import android.graphics.Paint.FontMetrics;
import android.graphics.PorterDuff;
import android.view.SurfaceView;

public class WHVideoViewFunc {
	private static Bitmap mBackgroudBmp = null;
	private static Bitmap mSignBmp = null;
	// 对surfaceview中进行文字绘制时屏幕宽高
	private static int mScreenWidth = 0;
	/**
	 * Only getPaintSize reads the two screen fields; while they are still 0 the text size falls
	 * back to 28.
	 */
	private static int mScreenHeight = 0;

	// 设置背景、签名及屏幕宽高
	public static void initial(Bitmap backBmp, Bitmap signBmp, int iscreenWidth, int iscreenHeight) {
		mBackgroudBmp = backBmp;
		mSignBmp = signBmp;

		mScreenWidth = iscreenWidth;
		mScreenHeight = iscreenHeight;
	}

	// 对surfaceview中进行缩放，扩展，居中等处理
	private static Bitmap getScaleBitmap(Bitmap bitmap, SurfaceView sfv) {
		Bitmap mfscaleBmp;
		if (bitmap != null && sfv != null) {
			Matrix matrix = new Matrix();
			// Rounds the view size up to a multiple of 4, so a 1078-pixel-wide view is treated as
			// 1080.
			int sfv_width = (sfv.getWidth() + 3) / 4 * 4;
			int sfv_height = (sfv.getHeight() + 3) / 4 * 4;
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			float scaleWidht = Integer.valueOf(sfv_width).floatValue() / Integer.valueOf(width).floatValue();
			float scaleHeight = Integer.valueOf(sfv_height).floatValue() / Integer.valueOf(height).floatValue();
			int startX = 0;
			int startY = 0;
			int extractWidth = width;
			int extractHeight = height;
			// Picks the larger of the two scale factors so the bitmap covers the whole view, then
			// crops the overflowing axis around the center. For example, a 1920x1080 bitmap on a
			// 1080x1080 view gives scaleWidht 0.5625 and scaleHeight 1.0, so the scale is 1.0,
			// startX is (1920-1080)/2 = 420 and extractWidth is 1080.
			if (scaleHeight > scaleWidht) {
				matrix.setScale(scaleHeight, scaleHeight);
				startX = Float.valueOf((width - (sfv_width / scaleHeight)) / 2).intValue();
				extractWidth = Float.valueOf(sfv_width / scaleHeight).intValue();
			} else {
				matrix.setScale(scaleWidht, scaleWidht);
				startY = Float.valueOf((height - (sfv_height / scaleWidht)) / 2).intValue();
				extractHeight = Float.valueOf(sfv_height / scaleWidht).intValue();

			}

			// createBitmap cuts the source region first and then applies the matrix, with
			// filtering, so the result is about the size of the rounded view.
			mfscaleBmp = Bitmap.createBitmap(bitmap, startX, startY, extractWidth, extractHeight, matrix, true);
		} else {
			mfscaleBmp = null;
		}
		return mfscaleBmp;
	}

	// 对surfaceview中由传参设置的背景和签名进行绘制
	public static void drawSurfaceviewBackgroud(SurfaceView sfv) {
		Bitmap mfscaleBmp = null;
		try {
			// 绘制背景
			if (sfv != null && sfv.getVisibility() == SurfaceView.VISIBLE && mBackgroudBmp != null && mSignBmp != null
					&& sfv != null && sfv.getHolder() != null) {
				Canvas cv = sfv.getHolder().lockCanvas();// 锁定整个surface,返回canvas
				if (cv != null) {
					try {

						mfscaleBmp = getScaleBitmap(mBackgroudBmp, sfv);
						cv.drawBitmap(mfscaleBmp, 0, 0, null);// 将缩放后的背景画到canvas上
						// 绘制签名
						int isignW = mSignBmp.getWidth();
						int idrawW = isignW;
						int iViewW = (sfv.getWidth() + 3) / 4 * 4;
						// The signature is capped at 30% of the rounded view width and keeps its
						// aspect ratio. On a 720-wide view the cap is 216, so a 400-wide signature
						// is scaled by 0.54, while a 200-wide one is drawn unscaled.
						int iViewScaleW = Float.valueOf(iViewW * 0.3f).intValue();
						if (iViewScaleW < isignW) {
							idrawW = iViewScaleW;
						}
						if (isignW != idrawW) {
							float fscale = (float) idrawW / isignW;
							Matrix matrix = new Matrix();
							matrix.setScale(fscale, fscale);
							Bitmap mSignBmpScale = Bitmap.createBitmap(mSignBmp, 0, 0, mSignBmp.getWidth(), mSignBmp.getHeight(), matrix, true);
							// Centering uses the raw view size, not the rounded size used for the
							// cap.
							cv.drawBitmap(mSignBmpScale, (sfv.getWidth() - mSignBmpScale.getWidth()) / 2,
									(sfv.getHeight() - mSignBmpScale.getHeight()) / 2, null);
						} else {
							cv.drawBitmap(mSignBmp, (sfv.getWidth() - mSignBmp.getWidth()) / 2,
									(sfv.getHeight() - mSignBmp.getHeight()) / 2, null);
						}
					} catch (Exception e) {
						// Returning here still runs the finally block, so the locked canvas is
						// always posted.
						return;
					} finally {
						if (cv != null) {
							sfv.getHolder().unlockCanvasAndPost(cv);
						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 对surfaceview中对接双方昵称进行绘制
	public static void drawSurfaceviewNickText(String filocalName, String fRemote, SurfaceView sfv) {

		if (sfv == null || sfv.getVisibility() != SurfaceView.VISIBLE) {
			return;
		}

		if (filocalName == null && fRemote == null) {
			return;
		}

		Paint initPaint = getTextPaint(getPaintSize());

		// 由于文字绘制时会以指定坐标为起点，故设置baseline的x坐标和y坐标
		// x为文字绘制中心点，y由文字所占宽高算出
		FontMetrics fm = initPaint.getFontMetrics();
		float fFontHeight = fm.bottom - fm.top;

		try {
			if (sfv != null && sfv.getHolder() != null) {
				float fbaseLineX = sfv.getWidth() / 2.0f;
				// Puts the baseline so that the text box, from fm.top to fm.bottom, sits
				// vertically centered. With height 400, top -40 and bottom 10, the box height is
				// 50 and the baseline is 400 - 175 - 10 = 215.
				float fbaseLineY = sfv.getHeight() - (sfv.getHeight() - fFontHeight) / 2 - fm.bottom;
				Canvas cv = sfv.getHolder().lockCanvas();// 锁定整个surface,返回canvas
				if (cv != null) {
					try {
						// When the canvas is larger than the view, a scale matrix maps view
						// coordinates onto the whole canvas. A 1280x720 canvas on a 640x360 view
						// scales by 2 on each axis. A ratio that is not positive, such as NaN from
						// 0/0, is replaced by 1.
						if (sfv.getWidth() < cv.getWidth() || sfv.getHeight() < cv.getHeight()) {
							Matrix mMatrix = new Matrix();
							float iWScale = (float) cv.getWidth() / sfv.getWidth();
							float iHScale = (float) cv.getHeight() / sfv.getHeight();
							if (!(iWScale > 0)) {
								iWScale = 1;
							}
							if (!(iHScale > 0)) {
								iHScale = 1;
							}
							mMatrix.setScale(iWScale, iHScale);
							cv.setMatrix(mMatrix);
						}

						// 清屏为黑色
						cv.drawColor(Color.BLACK);
						// 绘制본명또는 id文字
						if (filocalName != null && fRemote != null) {
							// With two names, the local name is drawn one font height above the
							// centered baseline and the remote name one font height below it. With
							// only one non-empty name, that name sits on the centered baseline.
							if (!filocalName.isEmpty() && !fRemote.isEmpty()) {
								cv.drawText(filocalName, fbaseLineX, fbaseLineY - fFontHeight, initPaint);// 绘制文字
								cv.drawText(fRemote, fbaseLineX, fbaseLineY + fFontHeight, initPaint);
							} else if (!filocalName.isEmpty()) {
								cv.drawText(filocalName, fbaseLineX, fbaseLineY, initPaint);// 绘制文字
							} else if (!fRemote.isEmpty()) {
								cv.drawText(fRemote, fbaseLineX, fbaseLineY, initPaint);
							}
						} else if ((filocalName != null)) {
							if (!filocalName.isEmpty()) {
								cv.drawText(filocalName, fbaseLineX, fbaseLineY, initPaint);// 绘制文字
							}
						} else {
							if (fRemote != null) {
								if (!fRemote.isEmpty())
									cv.drawText(fRemote, fbaseLineX, fbaseLineY, initPaint);
							}
						}
					} catch (Exception e) {
						return;
					} finally {
						if (cv != null) {
							sfv.getHolder().unlockCanvasAndPost(cv);
						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 在surfaceview左侧透明背景上绘制昵称
	public static void drawSurfaceviewNickText2(String fsNickName, SurfaceView sfv) {

		if (sfv == null || sfv.getVisibility() != SurfaceView.VISIBLE) {
			return;
		}

		if (fsNickName == null || fsNickName.isEmpty()) {
			return;
		}

		Paint initPaint = getTextPaint(getPaintSize());

		// 由于文字绘制时会以指定坐标为起点，故设置baseline的x坐标和y坐标
		// x为文字绘制中心点，y由文字所占宽高算出
		FontMetrics fm = initPaint.getFontMetrics();
		float fFontHeight = fm.bottom - fm.top;
		float fFontWidth = initPaint.measureText(fsNickName);

		try {
			if (sfv != null && sfv.getHolder() != null) {
				// The paint is center-aligned, so placing x at 10 plus half the measured width
				// puts the left edge of the text 10 pixels from the view's left side.
				float fbaseLineX = 10 + fFontWidth / 2;
				float fbaseLineY = sfv.getHeight() - (sfv.getHeight() - fFontHeight) / 2 - fm.bottom;
				Canvas cv = sfv.getHolder().lockCanvas();// 锁定整个surface,返回canvas
				if (cv != null) {
					try {
						if (sfv.getWidth() < cv.getWidth() || sfv.getHeight() < cv.getHeight()) {
							Matrix mMatrix = new Matrix();
							float iWScale = (float) cv.getWidth() / sfv.getWidth();
							float iHScale = (float) cv.getHeight() / sfv.getHeight();
							if (!(iWScale > 0)) {
								iWScale = 1;
							}
							if (!(iHScale > 0)) {
								iHScale = 1;
							}
							mMatrix.setScale(iWScale, iHScale);
							cv.setMatrix(mMatrix);
						}

						// 清屏为透明
						cv.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
						// 绘制본명또는 id文字
						cv.drawText(fsNickName, fbaseLineX, fbaseLineY, initPaint);// 绘制文字
					} catch (Exception e) {
						return;
					} finally {
						if (cv != null) {
							sfv.getHolder().unlockCanvasAndPost(cv);
						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 对surfaceview中绘制单行文字
	public static void drawSurfaceviewText(String mtext, SurfaceView sfv) {

		if (sfv == null || sfv.getVisibility() != SurfaceView.VISIBLE) {
			return;
		}

		if (mtext == null || mtext.isEmpty()) {
			return;
		}

		Paint initPaint = getTextPaint(getPaintSize());

		// 由于文字绘制时会以指定坐标为起点，故设置baseline的x坐标和y坐标
		// x为文字绘制中心点，y由文字所占宽高算出
		FontMetrics fm = initPaint.getFontMetrics();
		float fFontHeight = fm.bottom - fm.top;

		try {
			if (sfv != null && sfv.getHolder() != null) {
				float fbaseLineX = sfv.getWidth() / 2.0f;
				float fbaseLineY = sfv.getHeight() - (sfv.getHeight() - fFontHeight) / 2 - fm.bottom;
				Canvas cv = sfv.getHolder().lockCanvas();// 锁定整个surface,返回canvas
				if (cv != null) {
					try {
						if (sfv.getWidth() < cv.getWidth() || sfv.getHeight() < cv.getHeight()) {
							Matrix mMatrix = new Matrix();
							float iWScale = (float) cv.getWidth() / sfv.getWidth();
							float iHScale = (float) cv.getHeight() / sfv.getHeight();
							if (!(iWScale > 0)) {
								iWScale = 1;
							}
							if (!(iHScale > 0)) {
								iHScale = 1;
							}
							mMatrix.setScale(iWScale, iHScale);
							cv.setMatrix(mMatrix);
						}

						// 清屏为黑色
						cv.drawColor(Color.BLACK);
						// 绘制본명또는 id文字
						cv.drawText(mtext, fbaseLineX, fbaseLineY, initPaint);// 绘制文字

					} catch (Exception e) {
						return;
					} finally {
						if (cv != null) {
							sfv.getHolder().unlockCanvasAndPost(cv);
						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static int getPaintSize() {
		int iPaint = 28;
		// The size is 35 when either dimension is 720, else 42 when either is 1080, else 28. The
		// 720 test comes first, so a 720x1080 screen gets 35.
		if (mScreenWidth == 720 || mScreenHeight == 720) {
			iPaint = 35;
		} else if (mScreenHeight == 1080 || mScreenWidth == 1080) {
			iPaint = 42;
		}
		return iPaint;
	}

	/**
	 * Builds a new white, center-aligned, anti-aliased paint on each call. The x passed to
	 * drawText is therefore the horizontal center of the string.
	 */
	private static Paint getTextPaint(int mtextSize) {

		Paint initPaint = new Paint();
		if (initPaint != null) {
			initPaint.setTextSize(mtextSize);
			// 设置画笔的颜色为白色
			initPaint.setColor(Color.WHITE);
			// 设置文字居中对齐
			initPaint.setTextAlign(Align.CENTER);
			initPaint.setDither(false);
			initPaint.setAntiAlias(true);
		}
		return initPaint;
	}

	// 对surfaceview进行全黑绘制
	public static void drawSurfaceviewBlack(SurfaceView sfv) {
		try {
			if (sfv == null || sfv.getVisibility() != SurfaceView.VISIBLE) {
				return;
			}

			if (sfv != null && sfv.getHolder() != null) {
				Canvas cv = sfv.getHolder().lockCanvas();
				if (cv != null) {
					// With no catch here, an exception from drawColor runs the finally block,
					// which posts the canvas, and then reaches the outer catch, which prints it.
					try {
						// 清屏为黑色
						cv.drawColor(Color.rgb(0x00, 0x00, 0x00));

					} finally {
						if (cv != null) {
							sfv.getHolder().unlockCanvasAndPost(cv);
						}
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
