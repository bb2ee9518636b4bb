/*
 * Turns touch input on this SurfaceView into ScreenScale records for a registered callback:
 * one-finger moves go to onMove, two-finger moves to onScale. The four start fields hold the
 * positions last reported. Each move event sends them with the current positions and then
 * overwrites them. Pointer down and up events reseed or shift these fields, and ACTION_UP zeroes
 * all four.
 */
package com.base.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceView;

import com.base.include.ScreenScale;

public class WHScreenShareView extends SurfaceView {
	public interface onCallBack {
		public boolean onMove(ScreenScale m);
		public boolean onScale(ScreenScale m);
	}
	
	/**
	 * While null, gestures are still tracked but nothing is reported.
	 */
	onCallBack mcallback=null;
	
	public WHScreenShareView(Context context) {
		super(context);
	}

	public WHScreenShareView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public WHScreenShareView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void setCallBack(onCallBack cb){
		mcallback=cb;
	}
	
	float mTouchStartX0=0;
	float mTouchStartY0=0;
	float mTouchStartX1=0;
	float mTouchStartY1=0;
	public boolean onTouchEvent(MotionEvent event)
	{
		final int pointerCount=event.getPointerCount();
		switch (event.getActionMasked() ) {	
		case MotionEvent.ACTION_POINTER_DOWN:
			// Both fingers are seeded only when the second finger lands; a third finger is not
			// tracked, and moves with three or more pointers report nothing.
			if(pointerCount==2){
				mTouchStartX0=event.getX(0);
				mTouchStartY0=event.getY(0);
				mTouchStartX1=event.getX(1);
				mTouchStartY1=event.getY(1);
			}
			break;
		case MotionEvent.ACTION_POINTER_UP:
			if(pointerCount==2){
				final int iIndex=event.getActionIndex();
				// The count still includes the lifting finger. If index 0 lifts, the other finger
				// becomes index 0, so its start moves into slot 0 and the next one-finger move
				// continues from it.
				if(iIndex==0){
					mTouchStartX0=mTouchStartX1;
					mTouchStartY0=mTouchStartY1;
				}
				else if(iIndex==1){
					mTouchStartX1=0;
					mTouchStartY1=0;
				}
			}			
			break;	
		case MotionEvent.ACTION_MOVE:			
			if(pointerCount==1){
				ScreenScale m=new ScreenScale();
				m.mStartx0=mTouchStartX0;
				m.mStarty0=mTouchStartY0;
				m.mEndx0=event.getX(0);
				m.mEndy0=event.getY(0);				
				m.mbScale=false;
				if(mcallback!=null) mcallback.onMove(m);
				
				// Example: start (100,200) and event (110,205) are reported as that pair, then
				// (110,205) becomes the start, so each record covers one step.
				mTouchStartX0=m.mEndx0;
				mTouchStartY0=m.mEndy0;
			}else if(pointerCount==2){
				ScreenScale m=new ScreenScale();
				m.mStartx0=mTouchStartX0;
				m.mStarty0=mTouchStartY0;
				m.mStartx1=mTouchStartX1;
				m.mStarty1=mTouchStartY1;
				m.mEndx0=event.getX(0);
				m.mEndy0=event.getY(0);
				m.mEndx1=event.getX(1);
				m.mEndy1=event.getY(1);
				m.mbScale=true;
				if(mcallback!=null) mcallback.onScale(m);
				
				mTouchStartX0=m.mEndx0;
				mTouchStartY0=m.mEndy0;
				mTouchStartX1=m.mEndx1;
				mTouchStartY1=m.mEndy1;
			}
			break;			
		case MotionEvent.ACTION_DOWN:
			mTouchStartX0=event.getX();
			mTouchStartY0=event.getY();
			break;
		case MotionEvent.ACTION_UP:
			mTouchStartX0=0;
			mTouchStartY0=0;
			mTouchStartX1=0;
			mTouchStartY1=0;			
			break;
		default:
			break;
		}			
	
		// Returning true when a callback is set keeps the rest of the gesture coming to this view
		// after ACTION_DOWN.
		return super.onTouchEvent(event) || mcallback!=null;
	}
}
