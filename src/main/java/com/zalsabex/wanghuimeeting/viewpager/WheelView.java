/*
 * A horizontally scrolling picker that shows three equal-width icon-and-label items at a time and
 * treats the centre one as selected. The item list is repeated three times and rotated as the user
 * scrolls, so the list seems endless. Touch drags become handler messages that scroll the content.
 * Every scroll change runs changeViews, which moves children between the ends and shifts the
 * scroll by whole item widths, so the centred item stays at child index selectedIndex. After the
 * finger lifts, scrollTask polls the position until it settles, snaps it to an item boundary and
 * reports the selection to the listener. Items map back to list positions only through their label
 * text, which mMapViewsScreen holds per view.
 */
package com.zalsabex.wanghuimeeting.viewpager;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.OverScroller;
import android.widget.TextView;

import com.zalsabex.wanghuimeeting.MenuActivity;
import com.wh2007.whmeeting.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

@SuppressLint("NewApi")
public class WheelView extends HorizontalScrollView {

    public static final String TAG = WheelView.class.getSimpleName();

    private Context context;
    private LinearLayout views;

    // items
    List<Integer> items;
    /**
     * Labels parallel to items; a view's label is also the key that maps it back to its list
     * position, so lookups match by text.
     */
    List<String> textlist;
    // scroll
    final static int SCROLL_TASK = 1;
    final static int SCROLL_SELECT_CALLBACK = 2;
    final static int SCROLL_SELECTION = 3;
    final static int SCROLL_TOUCH_EVENT = 4;
    /**
     * Delay in milliseconds between the scroll-position checks made by scrollTask.
     */
    int newCheck = 30;
    int initialX;
    /**
     * Number of items visible at once; the row and this view are sized to this many item widths.
     */
    int displayItemCount = 3;
    
    int viewHeight;
    
    int[] selectedAreaBorder;
    /**
     * Child index of the centre slot. It is -1 after initData resets it, until setSeletion fixes
     * it on the middle copy; after that the children rotate around it and it does not move.
     */
    int selectedIndex = -1;
    
    Paint paint;
    /**
     * Width of one item in pixels, taken from the first item built in createView; every item is
     * assumed to share it, and it is 0 until then.
     */
    int itemWidth = 0;
    private int scrollDirection = -1;
    private static final int SCROLL_DIRECTION_LEFT = 0;
    private static final int SCROLL_DIRECTION_RIGHT = 1;
    private boolean mUserIsTouchWheel = false;
    private boolean mIsBeingDragged = false;
    private int mActivePointerId = INVALID_POINTER;
    private long mLastTouchTime = System.currentTimeMillis();
    private static final int INVALID_POINTER = -1;
    private int mLastMotionX;
    private OverScroller mScroller;
    private int mTouchSlop;
    private int mOverscrollDistance;


    /**
     * Runs scroll work on the looper of the thread that creates the view; any exception in a task
     * is printed and dropped.
     */
    final Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            try {
                switch (msg.what) {
                case SCROLL_TASK:
                    scrollTask();
                    break;
                case SCROLL_SELECT_CALLBACK:
                    onSeletedCallBack();
                    break;
                case SCROLL_SELECTION: {
                	scrollSelection(msg.arg1);
  				}
					break;
				case SCROLL_TOUCH_EVENT: {
					scrollTouchEvent(msg.arg1);
				}
					break;
                default:
                    break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Base listener with an empty callback; subclasses override onSelected, which receives the
     * list position and icon resource of the centred item.
     */
    public static class OnWheelViewListener {
        public void onSelected(int selectedIndex, Integer selectedItemName) {

        }
    }

    public WheelView(Context context) {
        super(context);
        // The context must be a MenuActivity or this cast throws; setBackgroundDrawable also
        // relies on it being an Activity.
        mMenuactivity = (MenuActivity) context;
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMenuactivity = (MenuActivity) context;
        init(context);
    }

    public WheelView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mMenuactivity = (MenuActivity) context;
        init(context);
    }

    /**
     * Scrolls so the item at list position index sits in the centre slot. Once a centre exists, it
     * searches the middle copy for a child with a matching label; on the first call it instead
     * fixes selectedIndex on the middle copy, e.g. 4 items and index 1 give selectedIndex 5.
     */
    private void scrollSelection(int index){
    	int scrollindex=-1;
    	if(selectedIndex!=-1)
    	{
    		String strPos=textlist.get(index);
    		// search the middle copy of the items
    		for(int i=items.size(); i<2*items.size(); i++)
    		{
    			if(i>=items.size() && i<2*items.size())
    			{
	    			View v=views.getChildAt(i);
					if(mMapViewsScreen.containsKey(v))
					{
						String curValue=mMapViewsScreen.get(v);
						if(curValue.equals(strPos))
						{
							scrollindex=i;
							break;
						}
					}
    			}
    		}
    	}
    	else
    	{
    		selectedIndex = items.size()+index;
    		mLastPosition = selectedIndex;
    		scrollindex = selectedIndex;
    	}
    	
    	// Putting the child one slot to the left at the left edge centres the target in the
    	// three-item window: target 5 with itemWidth 100 gives scroll 400.
    	int curX=(scrollindex-1)*itemWidth;
		
		super.scrollTo(curX, 0);
    }
    
    /**
     * Applies a drag delta: overScrollBy adds motion to the current scroll, bounded by the scroll
     * range plus the overscroll allowance, and hands the result to onOverScrolled.
     */
    private void scrollTouchEvent(int motion) {
    	final int range = getScrollRange();
        
        if (overScrollBy(motion, 0, getScrollX(), 0, range, 0,
                mOverscrollDistance, 0, true)) {
        }
	}

	/**
	 * Polls until two checks newCheck apart read the same scroll position, then snaps to the
	 * nearest item boundary and queues the selection callback.
	 */
	private void scrollTask()
	{
		try {
			int newX = getScrollX();
			if (initialX - newX == 0) { // stopped
				// With itemWidth 100, a rest at 460 has remainder 60, above half, so it snaps
				// forward to 500; a rest at 440 snaps back to 400. With itemWidth 0 this modulo
				// throws and the catch ends polling.
				int remainder = (initialX % itemWidth);
				if(remainder==0)
				{
					// The delay lets onSeletedCallBack confirm the position again before
					// reporting.
					mHandler.sendEmptyMessageDelayed(SCROLL_SELECT_CALLBACK, 500); // scroll stopped
				}
				else
				{
					if(remainder>itemWidth/2)
					{
						
						super.scrollTo(initialX-remainder+itemWidth, 0);
						mHandler.sendEmptyMessageDelayed(SCROLL_SELECT_CALLBACK, 500);
					}
					else
					{
						super.scrollTo(initialX-remainder, 0);
						mHandler.sendEmptyMessageDelayed(SCROLL_SELECT_CALLBACK, 500);
					}
					
				}
				
			} else {
				// Still moving: record the new position and check again.
				initialX = getScrollX();
				mHandler.sendEmptyMessageDelayed(SCROLL_TASK, newCheck);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
    @Override
	public void scrollTo(int x, int y) {
    	super.scrollTo(x, y);
	}

	private List<Integer> getItems() {
        return items;
    }

    /**
     * set list into the wheelview
     * 
     * @param list
     *            - icon resources
     * @param text
     *            - item labels
     */
    public void setItems(List<Integer> list, List<String> text) {
        // The incoming lists are copied into lists the view owns, so changes to the caller's lists
        // are not seen until setItems runs again.
        if (null == items) {
            items = new ArrayList<Integer>();
        }
        if(null == textlist)
        {
        	textlist = new ArrayList<String>();
        }
        items.clear();
        textlist.clear();
        items.addAll(list);
        textlist.addAll(text);

        try {
            // A failure while rebuilding is printed and swallowed, leaving whatever children
            // initData had already added.
            initData();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void init(Context context) {
    	this.context=context;
         mScroller = new OverScroller(getContext());


         final ViewConfiguration configuration = ViewConfiguration.get(getContext());
         // Slop and overscroll distance come from platform defaults and drive the drag handling in
         // onTouchEvent.
         mTouchSlop = configuration.getScaledTouchSlop();
         mOverscrollDistance = configuration.getScaledOverscrollDistance();
         Log.d(TAG, "parent: "+getParent());

    	setHorizontalScrollBarEnabled(false);
    	views = new LinearLayout(context);
        views.setOrientation(LinearLayout.HORIZONTAL);
        // All item views live in this one horizontal row, the single direct child a
        // HorizontalScrollView allows.
        addView(views);
    }

    /**
     * start scroll the wheel-view
     */
    public void startScrollerTask() {
        // Records the start position and drops any pending check, so only one polling chain runs
        // at a time.
        initialX = getScrollX();
        mHandler.removeMessages(SCROLL_TASK);
        mHandler.sendEmptyMessageDelayed(SCROLL_TASK, newCheck);
    }

    private void initData() {
        displayItemCount = 3;
        // A child count other than three times the list size means the list size changed, so the
        // centre slot is cleared and the next setSeletion recomputes it.
        if (views.getChildCount() != 3 * items.size()) {
            selectedIndex = -1;
        }
        views.removeAllViews();
        mMapViewsScreen.clear();
        // Items are built only when icons and labels have the same count; otherwise the row stays
        // empty.
        if(items.size()==textlist.size())
        {
        	
        	// Three copies leave a spare copy on each side of the middle one for rotation.
        	for (int iloop = 0; iloop <3; iloop++) { 
        	    for (int i = 0; i < items.size(); i++) {
	        	    views.addView(createView(items.get(i), textlist.get(i)));
	        	}
        	}
        }
        
    }

    /**
     * Builds one item view from icon resource x and label y and registers it in mMapViewsScreen.
     */
    private View createView(int x, String y) {

    	View wheelViewItem = View.inflate(context, R.layout.wheelviewitem, null);
    	wheelViewItem.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		ImageView im=(ImageView)wheelViewItem.findViewById(R.id.im_type);
    	im.setBackgroundResource(x);
    	TextView tv_typename = (TextView)wheelViewItem.findViewById(R.id.tv_typename);
    	tv_typename.setSingleLine(true);
    	tv_typename.setText(y);
    	
    	int padding = dip2px(10);
    	wheelViewItem.setPadding(padding, padding, padding, padding);
    	
    	// Only the first item built sets itemWidth, and it also sizes the row and this view to
    	// three item widths. The cast requires this view's layout params to be LinearLayout
    	// params.
    	if(itemWidth==0)
    	{
    		itemWidth = getViewMeasuredWidth(wheelViewItem);
    		views.setLayoutParams(new FrameLayout.LayoutParams(itemWidth	* displayItemCount, FrameLayout.LayoutParams.MATCH_PARENT));
    		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) getLayoutParams();
    		setLayoutParams(new LinearLayout.LayoutParams(itemWidth	* displayItemCount, lp.height));
    	}
    	
    	mMapViewsScreen.put(wheelViewItem, y);
    	
    	return wheelViewItem;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
    	super.onScrollChanged(l, t, oldl, oldt);
    	Log.d("onScrollChanged", "l="+l+", oldl="+oldl+", getscrollx="+getScrollX());
    	
    	// Runs on every scroll change, including those made by changeViews itself; that re-entry
    	// finds the centre already at selectedIndex and stops.
    	refreshItemView(l);
    	if (l > oldl) {
			scrollDirection = SCROLL_DIRECTION_RIGHT;
		} else {
			scrollDirection = SCROLL_DIRECTION_LEFT;
		}
    }
    
    /**
     * Label of each live child view; createView adds entries, and addFirst or addLast removes them
     * when a view is discarded.
     */
    private HashMap<View, String> mMapViewsScreen=new HashMap<View, String>();
    public void refreshItemView(int y) {

    	changeViews(y);

    	int childSize = views.getChildCount();
        for (int i = 0; i < childSize; ++i) {
            View itemView = views.getChildAt(i);
            if(null==itemView)
            {
            	break;
            }

            // The centre child is drawn opaque and the others at half opacity.
            if(selectedIndex==i)
            {
            	itemView.setAlpha(1f);
            }
            else
            {
            	itemView.setAlpha(0.5f);
            }
        }

    }
    
    /**
     * Works out which child is now in the centre and rotates children until that item sits at
     * selectedIndex.
     */
    private void changeViews(int curScrollX) {

		// The left edge shows child scrollX/itemWidth, so the centre is one past it; with
		// itemWidth 100 and selectedIndex 5, scroll 520 gives 6, one step right.
		int position = curScrollX / itemWidth + 1;
		// Left of the centre slot a partial offset counts toward the next child, so 350 gives 5
		// rather than 4, and 250 gives 4.
		if(curScrollX<itemWidth*(selectedIndex-1) && ((curScrollX%itemWidth) !=0))
		{
			position +=1;
		}

		int iMovePos=selectedIndex-position;

		int iMoveCount=Math.abs(iMovePos);

		// Example: position 4 against 5 means one addFirst, then scroll 250 becomes 350 so the
		// content does not move on screen.
		if (iMovePos != 0) {
		if (iMovePos > 0) {
			for(int i=0; i<iMoveCount; i++)
			{
				addFirst();
			}
			Log.e("changeViews", "movecount="+iMoveCount+", curscrollx="+curScrollX+", newscrollx="+(curScrollX + itemWidth * iMoveCount) +", getscrollx="+getScrollX());
			super.scrollTo(curScrollX + itemWidth * iMoveCount, 0);

		} else if (iMovePos < 0) {
			for(int i=0; i<iMoveCount; i++)
			{
				addLast();
			}
			// Dropping children from the front shifts the rest left, so the scroll drops by the
			// same amount: 520 with one addLast becomes 420.
			super.scrollTo(curScrollX - itemWidth * iMoveCount, 0);

		}
		}
    }

	/**
	 * Recycles the last child into a new first child holding the item before the current first
	 * one. With labels A, B, C, D and first A at 0, (0-1+4)%4 = 3, so D is inserted. If the label
	 * is not found, nothing changes.
	 */
	private void addFirst() {

    	View viewItemFirst=views.getChildAt(0);
    	String strTmp="";
    	if (mMapViewsScreen.containsKey(viewItemFirst)) 
    	{
    		strTmp = new String(mMapViewsScreen.get(viewItemFirst));
    	}
    	
		for (int i = 0; i < textlist.size(); i++) {
			
			if(strTmp.equals(textlist.get(i)))
			{
				
				View viewItemLast=views.getChildAt(views.getChildCount()-1);
				mMapViewsScreen.remove(viewItemLast);
				views.removeViewAt(views.getChildCount()-1);

				int iins=(i-1+textlist.size())%textlist.size();
				views.addView(createView(items.get(iins),textlist.get(iins)), 0);



			}
		}

	}

	/**
	 * Mirror of addFirst: drops the first child and appends the item after the current last one,
	 * so last D at 3 gives (3+1)%4 = 0, A.
	 */
	private void addLast() {
		View viewItemLast = views.getChildAt(views.getChildCount() - 1);
    	String strTmp="";
    	if (mMapViewsScreen.containsKey(viewItemLast)) 
    	{
    		strTmp = new String(mMapViewsScreen.get(viewItemLast));
    	}

		for (int i = 0; i < textlist.size(); i++) {
			if(strTmp.equals(textlist.get(i)))
			{
				
				View viewItemFirst=views.getChildAt(0);
				mMapViewsScreen.remove(viewItemFirst);
				views.removeViewAt(0);

				int iins=(i+1)%textlist.size();
				views.addView(createView(items.get(iins),textlist.get(iins)));


			}
		}

	}

    /**
     * Left and right edges of the centre slot, one and two item widths in. They are computed on
     * the first call, so they keep the itemWidth of that moment.
     */
    private int[] obtainSelectedAreaBorder() {
        if (null == selectedAreaBorder) {
            selectedAreaBorder = new int[2];
            selectedAreaBorder[0] = itemWidth * 1;
            selectedAreaBorder[1] = itemWidth * 2;
        }
        return selectedAreaBorder;
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
    	// Until onSizeChanged supplies the view height, the display height is used.
    	if(viewHeight==0){
    		viewHeight = ((Activity)context).getWindowManager().getDefaultDisplay().getHeight();
    		Log.d(TAG, "viewHeight: "+viewHeight);
    	}
		if(paint==null)
    	{
    		paint=new Paint();
    		paint.setColor(  Color.parseColor("#83cde6"));
    		paint.setStrokeWidth(dip2px(1));
    	}

        // The argument is ignored: the background is always a drawable with two vertical lines at
        // the centre slot edges, from one ninth to eight ninths of viewHeight.
        Drawable background1 = new Drawable() {
			@Override
			public void setColorFilter(ColorFilter cf) {
				
			}
			
			@Override
			public void setAlpha(int alpha) {
				
			}
			
			@Override
			public int getOpacity() {
				return 0;
			}

			@Override
			public void draw(Canvas canvas) {
                canvas.drawLine(obtainSelectedAreaBorder()[0], viewHeight * 1/9, obtainSelectedAreaBorder()[0], viewHeight * 8/9, paint);
                canvas.drawLine(obtainSelectedAreaBorder()[1], viewHeight * 1/9, obtainSelectedAreaBorder()[1], viewHeight * 8/9, paint);
            }

        };

        super.setBackgroundDrawable(background1);

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        Log.d(TAG, "w: "+w+", h: "+h+", oldw: "+oldw+", oldh: "+oldh);
        viewHeight = h;
        // Reinstalls the background so its lines use the new height.
        setBackgroundDrawable(null);
    }

    /**
     * Be call back when wheel-view stop scrolling
     */
    private void onSeletedCallBack() {
        // Reports only when the position is unchanged since the last check. After the snap in
        // scrollTask, initialX still holds the pre-snap value, so the first check here usually
        // retries after 100 ms.
        if (null != onWheelViewListener) {
        	int newX = getScrollX();
        	if (initialX - newX == 0) { 
            onWheelViewListener.onSelected(getSeletedIndex(), getSeletedItem());
        	} else {
        	initialX = getScrollX();
            mHandler.sendEmptyMessageDelayed(SCROLL_SELECT_CALLBACK, 100);
        	}
        }
    }

    /**
     * Queued through the handler rather than run directly; it also counts as a touch for
     * getLastTouchTime.
     */
    public void setSeletion(int position) {
    	mLastTouchTime = System.currentTimeMillis();
    	Message msg=new Message();
    	msg.what = SCROLL_SELECTION;
    	msg.arg1 = position;
        mHandler.sendMessage(msg);
    }

    public Integer getSeletedItem() {
        // Returns the icon resource of the centred item.
        return items.get(getSeletedIndex());
    }

    public int getSeletedIndex() {
    	// getChildAt gives null for an index outside the children, such as -1, and null is never a
    	// key here, so the result is then -1. Otherwise the first list position with a matching
    	// label is returned.
    	if (mMapViewsScreen.containsKey(views.getChildAt(selectedIndex))) {
    		String tmpvalue1=mMapViewsScreen.get(views.getChildAt(selectedIndex));
            for(int i=0; i<textlist.size(); i++)
            {
            	if(tmpvalue1.equals(textlist.get(i)))
            	{
            		return i;
            	}
            }
        }
        return -1;
    }

    @Override
    public void fling(int velocityY) {
        // Fling speed is cut to a third before the base class animates it.
        super.fling(velocityY / 3);
    }


    @Override
    public boolean onTouchEvent(MotionEvent ev) {
	try {
		// These compare the whole action, so only plain down, move and up change the touch flag;
		// lifting a finger restarts the settle polling.
		if (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE) {
            mUserIsTouchWheel = true;
        }
        if (ev.getAction() == MotionEvent.ACTION_UP) {
            mUserIsTouchWheel = false;
            mLastTouchTime = System.currentTimeMillis();
            startScrollerTask();
        }

        final int action = ev.getAction();
        switch (action & MotionEvent.ACTION_MASK) {
        case MotionEvent.ACTION_DOWN: {
			if (getChildCount() == 0) {
				return false;
			}
			
			// A touch while the scroller is still animating counts as an immediate drag and stops
			// the animation.
			mIsBeingDragged = !mScroller.isFinished();
			if (mIsBeingDragged) {
				final ViewParent parent = getParent();
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(true);
				}
			}
			
			if (!mScroller.isFinished()) {
				mScroller.abortAnimation();
			}
			
			mLastMotionX = (int) ev.getX();
			mActivePointerId = ev.getPointerId(0);
			break;
		}
        case MotionEvent.ACTION_MOVE: {
			final int activePointerIndex = ev.findPointerIndex(mActivePointerId);
			if (activePointerIndex == -1) {
				Log.e(TAG, "Invalid pointerId=" + mActivePointerId
						+ " in onTouchEvent");
				break;
			}

			final int x = (int) ev.getX(activePointerIndex);
			int deltaX = mLastMotionX - x;

			// Once movement passes the touch slop, dragging begins and the slop is taken off the
			// delta so the content does not jump; e.g. slop 16 and delta 40 scroll 24.
			if (!mIsBeingDragged && Math.abs(deltaX) > mTouchSlop) {
				final ViewParent parent = getParent();
				if (parent != null) {
					parent.requestDisallowInterceptTouchEvent(true);
				}
				mIsBeingDragged = true;
				if (deltaX > 0) {
					deltaX -= mTouchSlop;
				} else {
					deltaX += mTouchSlop;
				}
			}
			if (mIsBeingDragged) {
				// Scroll to follow the motion event
				mLastMotionX = x;
				Message msg=new Message();
		    	msg.what = SCROLL_TOUCH_EVENT;
		    	msg.arg1 = deltaX;
		        // The scroll itself is applied later by scrollTouchEvent on the handler.
		        mHandler.sendMessage(msg);
			}
			break;
		}
		case MotionEvent.ACTION_UP:
			if (mIsBeingDragged) {
				if (getChildCount() > 0) {
						// Pulls any overscroll back inside 0 to the scroll range.
						if (mScroller.springBack(getScrollX(), getScrollY(), 0,	getScrollRange(), 0, 0)) {
							super.postInvalidateOnAnimation();
						}
				}
				mActivePointerId = INVALID_POINTER;
				mIsBeingDragged = false;
			}
			break;
		case MotionEvent.ACTION_CANCEL:
			if (mIsBeingDragged && getChildCount() > 0) {
				if (mScroller.springBack(getScrollX(), getScrollY(), 0,	getScrollRange(), 0, 0)) {
					super.postInvalidateOnAnimation();
				}
				mActivePointerId = INVALID_POINTER;
				mIsBeingDragged = false;
			}
			break;
        case MotionEvent.ACTION_POINTER_UP:
        	onSecondaryPointerUp(ev);
        	break;
        }
        
	} catch (Exception e) {
		e.printStackTrace();
	}
	// Every event is consumed, including ones whose handling threw.
	return true;
    }

    private MenuActivity mMenuactivity;
    private int mLastPosition;
    private void onSecondaryPointerUp(MotionEvent ev) {
        // Index of the pointer going up, taken from the action bits.
        final int pointerIndex = (ev.getAction() & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        final int pointerId = ev.getPointerId(pointerIndex);
        if (pointerId == mActivePointerId) {
            // This was our active pointer going up. Choose a new
            // active pointer and adjust accordingly.
            final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
            // With the active pointer gone, tracking moves to pointer 0, or to pointer 1 if 0 is
            // the one lifting.
            mLastMotionX = (int) ev.getX(newPointerIndex);
            mActivePointerId = ev.getPointerId(newPointerIndex);
        }
    }
    /**
     * Distance the row can scroll: its width minus the padded visible width, never below 0.
     */
    private int getScrollRange() {
        int scrollRange = 0;
        if (getChildCount() > 0) {
            View child = getChildAt(0);
            scrollRange = Math.max(0,
                    child.getWidth() - (getWidth() - getPaddingLeft() - getPaddingRight()));
        }
        return scrollRange;
    }

    /**
     * 照手指滑动的轨迹停止是true，手指离开屏幕后Fling是false
     * 
     * @return
     */
    public boolean getUserTouchState() {
        return mUserIsTouchWheel;
    }

    /**
     * 获取最后一次手指滑动的时间
     * 
     * @return
     */
    public long getLastTouchTime() {
        // Updated on finger lift, by setSeletion and by setLastTouchTime.
        return mLastTouchTime;
    }

    /**
     * 设置最后一次手指滑动的时间
     */
    public void setLastTouchTime() {
        mLastTouchTime = System.currentTimeMillis();
    }

    public OnWheelViewListener getOnWheelViewListener() {
        return onWheelViewListener;
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }

    private OnWheelViewListener onWheelViewListener;

    private int dip2px(float dpValue) {  
    	final float scale = context.getResources().getDisplayMetrics().density;  
        // Rounds to the nearest pixel: at density 2.75, 10 dp is 27.5, and adding 0.5 before
        // truncating gives 28.
        return (int) (dpValue * scale + 0.5f);
    }
    
    private int getViewMeasuredWidth(View view) {
		// Measuring with an unspecified size gives the width the item asks for before it is
		// placed.
		int width = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		int height = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		view.measure(width, height);
		return view.getMeasuredWidth();
	}
}
