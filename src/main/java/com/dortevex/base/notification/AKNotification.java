/*
 * Wraps one view shown as a floating window. makeNotification builds the instance, show hands it
 * to the AKNotificationManager singleton, which adds the view to the WindowManager, and cancel or
 * a timed removal takes it off again. One handler on the main looper carries the single removal
 * message, so cancelDelay, removeCancelMessage and cancel all act on the same pending timer. A
 * view that implements INotification gets initNotification when the notification is made and
 * releaseNotification when it is cancelled.
 */
package com.dortevex.base.notification;

import android.app.Application;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;

import com.dortevex.base.log.MLog;
import com.dortevex.base.ui.UIHandler;

public class AKNotification {
	private static final String TAG = AKNotification.class.getSimpleName();
	private static final int MESSAGE_REMOVE_VIEW = 1;
	private Application mApplication;
	private Handler mMainHandler;

	private View mView;
	private NotificationType mType;
	private WindowManager.LayoutParams mParams;
	public static final int DURATION_LONG = 20000;///20s
	public static final int DEFAULT_DURATION = 5000;///5s
	private int mDuration = DEFAULT_DURATION;

	private AKNotification(Application application) {
		this.mApplication = application;
		// Field initializers run before the constructor body, so mCallback is already set here
		// even though it is declared below.
		this.mMainHandler = new UIHandler(Looper.getMainLooper(), mCallback);
	}
	
	private Handler.Callback mCallback = new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case MESSAGE_REMOVE_VIEW:
				// Removal runs only if the view is still attached to a window.
				if(isShowing()) {
					cancel();
				}
				break;
			}
			// Returning false leaves the message unclaimed, so the handler's own handleMessage
			// still receives it.
			return false;
		}
		
	};

	/**
	 * make a Notification
	 * @param application
	 * @param view View
	 * @param type type of Notification
	 */
	public static AKNotification makeNotification(Application application,
			View view, NotificationType type) {
		AKNotification notification = new AKNotification(application);
		notification.mView = view;
		notification.mType = type;
		if(view instanceof INotification) {
			((INotification)view).initNotification();
		}
		
		return notification;
	}
	
	/**
	 * add notification to the window.
	 */
	public synchronized void show() {
		AKNotificationManager.getInstance().add(this);
	}
	
	public synchronized boolean isShowing() {
		// A view gets a parent once the WindowManager adds it, so a null parent means it is not on
		// screen.
		return mView != null && mView.getParent() != null && mApplication != null;
	}
	
	/**
	 * cancel showing of the notification.
	 */
	public synchronized void cancel() {
		// The pending timed removal is dropped first so it cannot fire after this explicit cancel.
		mMainHandler.removeMessages(MESSAGE_REMOVE_VIEW);
		// The manager removes the view only if it tracked this notification, but
		// releaseNotification below is called either way.
		AKNotificationManager.getInstance().clearNotification(this);
		if(mView instanceof INotification) {
			((INotification)mView).releaseNotification();
		}
	}
	
	public synchronized void cancelDelay() {
		cancelDelay(mDuration);
	}
	
	public synchronized void cancelDelay(int delay) {
		mMainHandler.removeMessages(MESSAGE_REMOVE_VIEW);
		// Negative delays clamp to zero, e.g. -500 posts the removal at once; the earlier timer
		// was removed above, so only the latest delay counts.
		if (delay < 0) {
			delay = 0;
		}
		MLog.i(TAG, "----cancelDelay---- delay = " + delay);
		mMainHandler.sendEmptyMessageDelayed(MESSAGE_REMOVE_VIEW, delay);
	}
	
	public synchronized void removeCancelMessage() {
		MLog.i(TAG, "----removeCancelMessage----");
		mMainHandler.removeMessages(MESSAGE_REMOVE_VIEW);
	}
	
	public static void cancelAll() {
		AKNotificationManager.getInstance().clearAllNotification();
	}
	
	public Context getmApplication() {
		return mApplication;
	}
	
	/**
	 * set View
	 * @param view
	 */
	public synchronized void setView(View view) {
		this.mView = view;
	}
	
	/**
	 * get view
	 * @return
	 */
	public synchronized View getView() {
		return this.mView;
	}
	
	/**
	 * set show notification duration.
	 * @param duration (ms)
	 */
	public synchronized void setDuration(int duration) {
		this.mDuration = duration;
	}
	
	/**
	 * get show notification duration.
	 * @return
	 */
	public synchronized int getDuration() {
		return this.mDuration;
	}
	
	public synchronized void setmParams(WindowManager.LayoutParams mParams) {
		this.mParams = mParams;
	}
	
	public synchronized WindowManager.LayoutParams getmParams() {
		return mParams;
	}
	
	public synchronized void setmType(NotificationType mType) {
		this.mType = mType;
	}
	
	public synchronized NotificationType getmType() {
		return mType;
	}
	
}
