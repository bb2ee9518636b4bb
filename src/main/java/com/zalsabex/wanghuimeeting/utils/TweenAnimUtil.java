/*
 * Drives slide-in and slide-out tween animations for registered views, one direction per view, and
 * can hide a view or a named group automatically after a delay. One shared instance keeps all
 * settings in concurrent maps keyed by View or group name, and init must run first because toggles
 * need its animation caches. showOrHideView queues toggles so a view never runs two animations at
 * once; each animation's end listener pops the queue and starts the next. Auto-hide uses a Handler
 * that re-checks each view or group about once a second.
 */
package com.zalsabex.wanghuimeeting.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.zalsabex.wanghuimeeting.application.MeetingRoomApplication;
import com.wh2007.whmeeting.R;

import java.util.LinkedList;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

/**
 * <p>
 * 描述: 动画效果的控制工具类
 * </p>
 */
public class TweenAnimUtil {
	/**
	 * Direction codes; they also index the resource arrays in loadAnim, and initAnim loops from
	 * ROTATE_TOP to ROTATE_BOTTOM, so the four values must stay 0 to 3 and contiguous.
	 */
	public static final int ROTATE_TOP = 0;
	public static final int ROTATE_LEFT = 1;
	public static final int ROTATE_RIGHT = 2;
	public static final int ROTATE_BOTTOM = 3;

	/**
	 * volatile is what makes the double-checked locking in getInstance valid: without it another
	 * thread could see the reference before the constructor's field writes.
	 */
	private volatile static TweenAnimUtil mAnimUtil = null;
	/**
	 * Group name to member views; each list is read and changed only while holding that group's
	 * lock from mViewGroupLockMap.
	 */
	private ConcurrentHashMap<String, LinkedList<View>> mViewGroupMap = new ConcurrentHashMap<String, LinkedList<View>>();
	private ConcurrentHashMap<String, ReentrantLock> mViewGroupLockMap = new ConcurrentHashMap<String, ReentrantLock>();
	/**
	 * Per-view toggle queue: one entry for the running animation plus one per toggle requested
	 * meanwhile; only the count matters, the stored values are never read.
	 */
	private ConcurrentHashMap<View, LinkedList<Integer>> mActionMap = new ConcurrentHashMap<View, LinkedList<Integer>>();
	private ConcurrentHashMap<View, ReentrantLock> mActionLockMap = new ConcurrentHashMap<View, ReentrantLock>();
	/**
	 * Per-view direction, one of the ROTATE_ constants.
	 */
	private ConcurrentHashMap<View, Integer> mViewRotateMap = new ConcurrentHashMap<View, Integer>();
	private ConcurrentHashMap<Integer, Animation> mRotateShowAnimMap = new ConcurrentHashMap<Integer, Animation>();
	private ConcurrentHashMap<Integer, Animation> mRotateHideAnimMap = new ConcurrentHashMap<Integer, Animation>();
	/**
	 * Per-view state, true meaning shown; it is flipped when an animation starts, not when it
	 * ends.
	 */
	private ConcurrentHashMap<View, Boolean> mViewStateMap = new ConcurrentHashMap<View, Boolean>();
	/**
	 * Auto-hide delays in milliseconds; only positive delays are ever stored.
	 */
	private ConcurrentHashMap<View, Long> mViewDelayMap = new ConcurrentHashMap<View, Long>();
	private ConcurrentHashMap<String, Long> mViewGroupDelayMap = new ConcurrentHashMap<String, Long>();
	/**
	 * System.currentTimeMillis() of the last show or reset, compared with the delay by the
	 * Handler.
	 */
	private ConcurrentHashMap<View, Long> mViewShowTimeMap = new ConcurrentHashMap<View, Long>();
	private ConcurrentHashMap<String, Long> mViewGroupShowTimeMap = new ConcurrentHashMap<String, Long>();
	/**
	 * Accessed only through isAlreadyInit() and setAlreadyInit(), which take mInitLock.
	 */
	private boolean isAlreadyInit = false;
	private ReentrantLock mInitLock = new ReentrantLock();

	/**
	 * The first call also creates mHandler with the no-argument Handler constructor, so it must
	 * come from a thread that has a Looper, normally the main thread.
	 */
	public static TweenAnimUtil getInstance() {
		if (mAnimUtil == null) {
			synchronized (TweenAnimUtil.class) {
				if (mAnimUtil == null) {
					mAnimUtil = new TweenAnimUtil();
				}
			}
		}
		return mAnimUtil;
	}

	/**
	 * <p>
	 * 描述: 初始化动画控件
	 * </p>
	 */
	public void init() {
		// Idempotent: a second init before close does nothing.
		if (!isAlreadyInit()) {
			initAnim();
			setAlreadyInit(true);
		}
	}

	public void close() {
		if (isAlreadyInit()) {
			// Drops every registration and both animation caches, so views must be registered
			// again after the next init.
			clearMaps();
			setAlreadyInit(false);
		}
	}

	/**
	 * 预加载动画
	 */
	private void initAnim() {
		// One Animation instance per direction is cached; it marks which rotates can be toggled.
		if (mRotateShowAnimMap.size() <= 0 && mRotateHideAnimMap.size() <= 0) {
			// Loads one show and one hide animation for each direction 0 to 3.
			for (int rotate = ROTATE_TOP; rotate <= ROTATE_BOTTOM; rotate++) {
				mRotateShowAnimMap.put(rotate, loadAnim(rotate, false));
				mRotateHideAnimMap.put(rotate, loadAnim(rotate, true));
			}
		}
	}

	/**
	 * 注册控件（一般用于已经添加到布局文件里的）
	 * 
	 * @param view
	 * @param rotate
	 */
	public void registerView(View view, int rotate) {
		// Defaults: registered as shown, no group, no auto-hide.
		registerView(view, rotate, true, null, 0);
	}

	/**
	 * 
	 * @param view
	 * @param rotate
	 * @param isShow
	 */
	public void registerView(View view, int rotate, boolean isShow) {
		registerView(view, rotate, isShow, null, 0);
	}

	/**
	 * 
	 * @param view
	 * @param rotate
	 * @param viewGroupName
	 *            view组名
	 */
	public void registerView(View view, int rotate, String viewGroupName) {
		registerView(view, rotate, true, viewGroupName, 0);
	}

	/**
	 * 
	 * @param view
	 * @param rotate
	 * @param delay
	 */
	public void registerView(View view, int rotate, long delay) {
		registerView(view, rotate, true, null, delay);
	}

	/**
	 * 
	 * @param view
	 * @param rotate
	 * @param isShow
	 * @param viewGroupName
	 * @param delay
	 *            该控件隐藏的延时，注意单位是毫秒。如果为0，即无延时，动画触发后立马执行。
	 */
	public void registerView(View view, int rotate, boolean isShow,
			String viewGroupName, long delay) {
		// Skipped for null or for a view that already has any per-view entry, so registering again
		// with another direction or delay changes nothing until unRegisterView.
		if (view != null && mActionMap.get(view) == null
				&& mActionLockMap.get(view) == null
				&& mViewRotateMap.get(view) == null
				&& mViewStateMap.get(view) == null) {
			mActionMap.put(view, new LinkedList<Integer>());
			mActionLockMap.put(view, new ReentrantLock());
			mViewRotateMap.put(view, rotate);
			mViewStateMap.put(view, isShow);

			if (viewGroupName != null) {
				// A group's lock and list are created by the first view registered under that
				// name; a view already in the list is not added twice.
				ReentrantLock locker = mViewGroupLockMap.get(viewGroupName);

				if (locker == null) {
					locker = new ReentrantLock();
					mViewGroupLockMap.put(viewGroupName, locker);
				}

				// 保证组view集合的线程安全
				locker.lock();
				try {
					LinkedList<View> viewGroup = mViewGroupMap
							.get(viewGroupName);

					if (viewGroup == null) {
						viewGroup = new LinkedList<View>();
						mViewGroupMap.put(viewGroupName, viewGroup);
					}

					if (!viewGroup.contains(view)) {
						viewGroup.add(view);
					}
				} finally {
					locker.unlock();
				}

			}

			// Auto-hide starts only for a positive delay; the show time is stamped now, so a view
			// registered as shown hides once the delay passes without any toggle.
			if (delay > 0) {
				mViewDelayMap.put(view, delay);
				resetViewShowTime(view);
				// 开启检测
				Message msg = mHandler.obtainMessage();
				msg.obj = view;
				// No arg1 is set, so the Handler keeps re-posting this check every second until
				// the view's state or delay data is gone.
				mHandler.sendMessageDelayed(msg, 1000);
			}
		}
	}

	/**
	 * 注销控件
	 * 
	 * @param view
	 */
	public void unRegisterView(View view) {
		// Acts only when all four per-view entries exist, i.e. the view is registered and the maps
		// were not cleared since.
		if (view != null && mActionMap.get(view) != null
				&& mActionLockMap.get(view) != null
				&& mViewRotateMap.get(view) != null
				&& mViewStateMap.get(view) != null) {
			mActionMap.remove(view);
			mActionLockMap.remove(view);
			mViewRotateMap.remove(view);
			mViewStateMap.remove(view);

			if (mViewDelayMap.get(view) != null) {
				mViewDelayMap.remove(view);
			}

			if (mViewShowTimeMap.get(view) != null) {
				mViewShowTimeMap.remove(view);
			}

			// Every group containing the view loses it; a group left empty is dropped along with
			// its lock, delay and show time.
			Set<String> keys = mViewGroupMap.keySet();

			if (keys != null) {
				for (String key : keys) {
					boolean isAlreadyNull = false;
					ReentrantLock locker = mViewGroupLockMap.get(key);

					if (locker == null) {
						locker = new ReentrantLock();
						mViewGroupLockMap.put(key, locker);
					}

					// 保证组view集合的线程安全
					locker.lock();
					try {
						LinkedList<View> viewGroup = mViewGroupMap.get(key);

						if (viewGroup != null && viewGroup.contains(view)) {
							viewGroup.remove(view);
						}

						if (viewGroup.isEmpty()) {
							mViewGroupMap.remove(key);
							isAlreadyNull = true;
						}
					} finally {
						locker.unlock();
					}

					if (isAlreadyNull) {
						mViewGroupLockMap.remove(key);

						if (mViewGroupDelayMap.get(key) != null) {
							mViewGroupDelayMap.remove(key);
						}

						if (mViewGroupShowTimeMap.get(key) != null) {
							mViewGroupShowTimeMap.remove(key);
						}
					}
				}
			}
		}
	}

	/**
	 * 设置一个view的隐藏延迟
	 * 
	 * @param view
	 * @param delay
	 *            注意单位是毫秒
	 */
	public void setViewHideDelay(View view, long delay) {
		// Accepts any non-null view with a positive delay, registered or not, and restarts its
		// show-time clock.
		if (delay > 0 && view != null) {
			Long tempDelay = mViewDelayMap.get(view);
			mViewDelayMap.put(view, delay);
			resetViewShowTime(view);

			Message msg = mHandler.obtainMessage();
			msg.obj = view;

			// 已有检测循环时只检测一次
			if (tempDelay != null || delay <= 0) {
				msg.arg1 = 1;
			}

			mHandler.sendMessageDelayed(msg, 1000);
		}
	}

	/**
	 * 设置一个ViewGroup的隐藏延迟
	 * 
	 * @param viewGroup
	 * @param delay
	 *            注意单位是毫秒
	 */
	public void setViewGroupHideDelay(String viewGroup, long delay) {
		if (mViewGroupMap.get(viewGroup) != null && delay > 0) {
			Long tempDelay = mViewGroupDelayMap.get(viewGroup);
			mViewGroupDelayMap.put(viewGroup, delay);
			resetViewGroupShowTime(viewGroup);

			Message msg = mHandler.obtainMessage();
			// A String payload sends the message to the Handler's group branch.
			msg.obj = viewGroup;

			// 已有检测循环时只检测一次
			if (tempDelay != null || delay <= 0) {
				msg.arg1 = 1;
			}

			mHandler.sendMessageDelayed(msg, 1000);
		}
	}

	/**
	 * 显示或隐藏一组控件
	 * 
	 * @param viewGroup
	 */
	public void showOrHideViewGroup(String viewGroup) {
		if (isAlreadyInit()) {
			// The group name must already be registered: its lock and list are used directly.
			ReentrantLock locker = mViewGroupLockMap.get(viewGroup);

			// 保证组view集合的线程安全
			locker.lock();
			try {
				LinkedList<View> viewList = mViewGroupMap.get(viewGroup);
				// The group's show time is reset only if every member was hidden before this call,
				// i.e. the call shows the group; one shown member keeps the old time.
				boolean needResetShowTime = true;

				for (View view : viewList) {
					if (view != null) {
						if (mViewStateMap.get(view)) {
							needResetShowTime = false;
						}

						showOrHideView(view);
					}
				}

				if (needResetShowTime) {
					resetViewGroupShowTime(viewGroup);
				}
			} finally {
				locker.unlock();
			}
		}
	}

	/**
	 * 显示或隐藏一个view
	 * 
	 * @param view
	 */
	public void showOrHideView(View view) {
		if (isAlreadyInit()) {
			// Views without a lock, i.e. unregistered, are ignored.
			ReentrantLock actionLocker = mActionLockMap.get(view);

			if (actionLocker != null) {
				actionLocker.lock();
				try {
					LinkedList<Integer> actionList = mActionMap.get(view);

					if (actionList == null) {
						return;
					}

					int ret = 0;

					// An empty queue means nothing is running, so the toggle starts now; otherwise
					// it waits and onAnimationEnd starts it later.
					if (actionList.size() == 0) {
						ret = _showOrHideView(view);
					}

					// ret stays 0 both when an animation just started and when one is already
					// running, so this toggle gets an entry; a failed start queues nothing.
					// Example: two quick calls give [0] then [0,0]; the end listener removes one
					// and, seeing one left, starts the reverse animation.
					if (ret == 0) {
						actionList.add(0);
					}
				} finally {
					actionLocker.unlock();
				}
			}
		}
	}

	/**
	 * 显示或隐藏一个view
	 * 
	 * @param view
	 * @return
	 */
	private int _showOrHideView(final View view) {
		// Returned unchanged when the view has no state or its direction has no cached animation,
		// e.g. after close emptied the caches.
		int result = -5536;// 操作异常
		Boolean isShow = mViewStateMap.get(view);

		if (isShow != null) {
			Animation anim = null;

			// State flips, and a show stamps the show time, before the animation runs, so the
			// Handler and showOrHideViewGroup already see the target state.
			if (isShow) {
				anim = mRotateHideAnimMap.get(mViewRotateMap.get(view));
				mViewStateMap.put(view, false);
			} else {
				anim = mRotateShowAnimMap.get(mViewRotateMap.get(view));
				mViewStateMap.put(view, true);
				mViewShowTimeMap.put(view, System.currentTimeMillis());
			}

			// The cached animation only confirms the direction is loaded; loadAnim(rotate, isShow)
			// then picks the hide resource for a view that is currently shown.
			if (anim != null) {
				// Each start uses its own Animation instance, so each view keeps its own listener.
				anim = loadAnim(mViewRotateMap.get(view), isShow);
				anim.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						// A show makes the view visible as it starts; a hide sets it GONE only at
						// the end, so the slide-out stays visible while running.
						if (!isShow && view != null) {
							view.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						if (view != null) {

							if (isShow) {
								view.setVisibility(View.GONE);
							}

							ReentrantLock actionLocker = mActionLockMap
									.get(view);

							if (actionLocker != null) {
								actionLocker.lock();
								try {
									// 后续检测是否要处置
									LinkedList<Integer> actionList = mActionMap
											.get(view);

									// Pops the entry of the animation that just ended; a remaining
									// entry is a toggle requested meanwhile, started here under
									// the same lock, and its own listener continues the chain.
									if (actionList.size() > 0) {
										actionList.removeFirst();

										if (actionList.size() > 0) {
											_showOrHideView(view);
										}
									}
								} finally {
									actionLocker.unlock();
								}
							}
						}
					}
				});

				view.startAnimation(anim);

				result = 0;
			}
		}

		return result;
	}

	/**
	 * A new Animation for a rotate; the application context is used because the singleton outlives
	 * every activity.
	 */
	private Animation loadAnim(int rotate, boolean hide) {
		Context aContext = MeetingRoomApplication.getInstance().getApplicationContext();
		// Array order matches the ROTATE_ values, so rotate outside 0 to 3 throws
		// ArrayIndexOutOfBoundsException.
		int[] showIds = { R.anim.anim_show_top, R.anim.anim_show_left,
				R.anim.anim_show_right, R.anim.anim_show_bottom };
		int[] hideIds = { R.anim.anim_hide_top, R.anim.anim_hide_left,
				R.anim.anim_hide_right, R.anim.anim_hide_bottom };
		return AnimationUtils.loadAnimation(aContext, hide ? hideIds[rotate] : showIds[rotate]);
	}

	/**
	 * 重置该控件的触发时间
	 * 
	 * @param view
	 */
	public void resetViewShowTime(View view) {
		// Stamps only views with a positive delay, so views without auto-hide get no show time
		// from this method.
		Long tempDelay = mViewDelayMap.get(view);

		if (tempDelay != null && tempDelay > 0) {
			mViewShowTimeMap.put(view, System.currentTimeMillis());
		}
	}

	/**
	 * 重置该控件组的触发时间
	 * 
	 * @param viewGroup
	 */
	public void resetViewGroupShowTime(String viewGroup) {
		// Same rule for groups; showOrHideViewGroup calls this after showing a group.
		Long tempDelay = mViewGroupDelayMap.get(viewGroup);

		if (tempDelay != null && tempDelay > 0) {
			mViewGroupShowTimeMap.put(viewGroup, System.currentTimeMillis());
		}
	}

	/**
	 * 清空所有参数
	 */
	private void clearMaps() {
		// Delay and show-time maps are kept; clearing the animation caches lets initAnim reload
		// them on the next init.
		mActionMap.clear();
		mActionLockMap.clear();
		mViewRotateMap.clear();
		mViewStateMap.clear();
		mRotateShowAnimMap.clear();
		mRotateHideAnimMap.clear();
		mViewGroupMap.clear();
		mViewGroupLockMap.clear();
	}

	/**
	 * 动画工具初始化是否完成
	 * 
	 * @return
	 */
	private boolean isAlreadyInit() {
		mInitLock.lock();
		try {
			return isAlreadyInit;
		} finally {
			mInitLock.unlock();
		}
	}

	/**
	 * 设置动画工具的初始化完成状态
	 * 
	 * @param init
	 */
	private void setAlreadyInit(boolean init) {
		mInitLock.lock();
		try {
			isAlreadyInit = init;
		} finally {
			mInitLock.unlock();
		}
	}

	/**
	 * Runs on the Looper of the thread that created the instance; each message carries either a
	 * View or a group name String, and arg1 == 1 marks a one-shot check.
	 */
	@SuppressLint("HandlerLeak") private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (msg.obj instanceof View) {
				View view = (View) msg.obj;
				// A view that is not registered ends its loop here.
				Boolean isShowing = mViewStateMap.get(view);
				if (isShowing == null) {
					return;
				}
				// view隐藏
				if (isShowing) {
					// A shown view with delay data hides on the first check where more than the
					// delay has passed since its show time. Example: delay 3000 ms, shown at t=0
					// gives checks near 1000, 2000, 3000 (3000 > 3000 is false) and 4000, where it
					// hides. A hidden view is only re-checked.
					Long tempDelay = mViewDelayMap.get(view);
					Long tempShowTime = mViewShowTimeMap.get(view);

					if (tempDelay != null && tempDelay > 0
							&& tempShowTime != null) {
						if ((System.currentTimeMillis() - tempShowTime) > tempDelay) {
							// Goes through the same queue as a caller's toggle.
							showOrHideView(view);
						}
					} else {
						// 出错，规避措施
						return;
					}
				}

				// 循环检测，控制结束点
				if (msg.arg1 != 1) {
					// Re-posts itself every 1000 ms unless this was a one-shot check.
					Message msgLoop = obtainMessage();
					msgLoop.obj = view;
					sendMessageDelayed(msgLoop, 1000);
				}
			} else if (msg.obj instanceof String) {
				String viewGroupName = (String) msg.obj;
				ReentrantLock locker = mViewGroupLockMap.get(viewGroupName);

				// A group without a lock, i.e. unregistered, ends its loop.
				if (locker != null) {
					// The group hides only when every member is shown; one hidden member skips
					// this round but polling continues.
					boolean isRightToHide = true;

					locker.lock();
					try {
						LinkedList<View> viewGroupList = mViewGroupMap
								.get(viewGroupName);
						// An empty or missing group ends the loop; the finally block still
						// releases the lock.
						if (viewGroupList == null || viewGroupList.isEmpty()) {
							// 出错，规避措施
							return;
						}

						for (View tmpView : viewGroupList) {
							// view隐藏
							if (!mViewStateMap.get(tmpView)) {
								isRightToHide = false;
							}
						}
					} finally {
						locker.unlock();
					}

					if (isRightToHide) {
						Long tempDelay = mViewGroupDelayMap
								.get(viewGroupName);
						Long tempShowTime = mViewGroupShowTimeMap
								.get(viewGroupName);

						if (tempDelay != null && tempDelay > 0
								&& tempShowTime != null) {
							// Same elapsed-time rule as for a single view, measured from the
							// group's show time; showOrHideViewGroup then hides all members.
							if ((System.currentTimeMillis() - tempShowTime) > tempDelay) {

								showOrHideViewGroup(viewGroupName);
							}
						} else {
							// 出错，规避措施
							return;
						}
					}
				} else {
					// 出错，规避措施
					return;
				}

				// 循环检测，控制结束点
				if (msg.arg1 != 1) {
					Message msgLoop = obtainMessage();
					msgLoop.obj = viewGroupName;
					sendMessageDelayed(msgLoop, 1000);
				}
			}
		}

	};
}
