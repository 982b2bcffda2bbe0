/*
 * Keeps the process-wide record of which AKNotification views are in floating windows. add runs
 * displayNotification, then addNotificationToWindow, which fills in layout params by notification
 * type when none are set, calls WindowManager.addView and records the notification in mNotiList.
 * clearNotification and clearAllNotification remove views only for notifications in that list. One
 * WindowManager, fetched from the first context passed in, is cached statically and reused for
 * every notification.
 */
package com.dortevex.base.notification;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;

import com.dortevex.base.R;
import com.dortevex.base.log.MLog;

import java.util.ArrayList;

public class AKNotificationManager {
    private static final String TAG = AKNotificationManager.class.getSimpleName();
    /**
     * Set by getWindowManager from whichever context asks first; contexts passed later are
     * ignored.
     */
    private static WindowManager mWindowManager;

    /**
     * Notifications whose views this manager added to the window; an entry is added only after
     * addView returns.
     */
    private ArrayList<AKNotification> mNotiList = new ArrayList<AKNotification>();

    private AKNotificationManager() {}

    /**
     * get notification manager instance.
     *
     * @return
     */
    public final static AKNotificationManager getInstance() {
        return AKNotificationManagerHolder.INSTANCE;
    }

    /**
     * Holder idiom: INSTANCE is built when getInstance first touches this class, and JVM class
     * initialization makes that happen once.
     */
    private static class AKNotificationManagerHolder {
        private static final AKNotificationManager INSTANCE = new AKNotificationManager();
    }

    /**
     * add notification
     *
     * @param notification
     */
    void add(AKNotification notification) {
        if (notification == null) {
            MLog.e(TAG, "-func--add--- notification is null!");
            return;
        }

        displayNotification(notification);
    }

    /**
     * clear notificationS.
     *
     * @param notification
     */
    void clearNotification(AKNotification notification) {
        // Notifications not in the list are ignored, so a second cancel on the same notification
        // removes nothing.
        if (mNotiList.contains(notification)) {
            mNotiList.remove(notification);
            removeNotification(notification);
        }
    }

    boolean containsNotification(AKNotification notification) {
        if (mNotiList != null && mNotiList.contains(notification)) {
            return true;
        }
        return false;
    }

    void clearAllNotification() {
        // removeNotification does not change mNotiList, so the loop never alters the list it
        // walks; the list is emptied once at the end.
        for (AKNotification notification : mNotiList) {
            // Each pending timed removal is dropped so it cannot fire for a view taken down here.
            notification.removeCancelMessage();
            removeNotification(notification);
            if (notification.getView() instanceof INotification) {
                ((INotification) notification.getView()).releaseNotification();
            }
        }
        mNotiList.clear();
    }

    /**
     * display a notification.
     *
     * @param notification
     */
    private void displayNotification(AKNotification notification) {
        if (notification.getmApplication() == null) {
            MLog.e(TAG, "-func--displayNotification--- application context is null!");
            return;
        }

        // A view already attached is left as is, so calling show on a visible notification changes
        // nothing.
        if (!notification.isShowing()) {
            addNotificationToWindow(notification);
        }
    }

    /**
     * remove the notification
     *
     * @param notification
     */
    private void removeNotification(AKNotification notification) {
        // Only attached views reach removeView, so a view that was never added or is already gone
        // is skipped.
        if (notification.isShowing()) {
            MLog.i(TAG, "-func--removeNotification--- remove the notification!");
            getWindowManager(notification.getmApplication()).removeView(
                    notification.getView());
        }
    }

    /**
     * add notification to window.
     *
     * @param notification
     */
    private void addNotificationToWindow(AKNotification notification) {
        if (notification.getView() == null || notification.getmApplication() == null) {
            MLog.e(TAG, "-func--addNotificationToWindow--- view or context is null!");
            return;
        }
        if (notification.isShowing()) {
            MLog.i(TAG, "-func--addNotificationToWindow--- notification is show!");
        } else {
            setWindowParams(notification);
            getWindowManager(notification.getmApplication()).addView(notification.getView(), notification.getmParams());
            MLog.i(TAG, "-func--addNotificationToWindow--- notification add to window!");
            // Recorded only after addView, so an add that throws leaves no entry.
            mNotiList.add(notification);
        }
    }

    /**
     * set window params
     *
     * @param notification
     */
    private void setWindowParams(AKNotification notification) {
        // Params already set, through setmParams or by an earlier show, are reused untouched, so a
        // notification shown again keeps its first layout and custom params override the type.
        if (notification.getmParams() == null) {
            LayoutParams params = new LayoutParams();
            // Screen width in pixels from the default display, used by the full-width types.
            int screenWidth = getWindowManager(notification.getmApplication()).getDefaultDisplay().getWidth();


            // Defaults for every type: wrap the content, sit at the top-left corner with no
            // offset, and let touches outside the window reach the windows behind it.
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;

            params.height = WindowManager.LayoutParams.WRAP_CONTENT;

            params.format = PixelFormat.RGBA_8888;

            params.type = LayoutParams.TYPE_PHONE;
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;


            // 显示的位置
            params.gravity = Gravity.TOP | Gravity.LEFT;
            params.x = 0;
            params.y = 0;


            // Each type overrides parts of the defaults; e.g. CALL_NOTIFICATION_HALF_TYPE becomes
            // a full-height strip 180 pixels wide on the right edge with its own window animation,
            // while REMIND_INFO_TYPE keeps the wrapped size but moves to the bottom-right corner.
            switch (notification.getmType()) {
                case CALL_NOTIFICATION_FULL_TYPE:
                    params.type = LayoutParams.TYPE_PHONE;
                    params.width = screenWidth;
                    params.height = WindowManager.LayoutParams.MATCH_PARENT;
                    params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    break;
                case CALL_NOTIFICATION_HALF_TYPE:
                    params.windowAnimations = R.style.WindowAnimationLeftInRightOut;
                    params.type = LayoutParams.TYPE_PHONE;
                    params.height = WindowManager.LayoutParams.MATCH_PARENT;
                    params.width =  180;
                    params.gravity = Gravity.TOP | Gravity.RIGHT;
                    params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    break;
                case SMS_NOTIFICATION_TYPE:
                    params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                    params.width = screenWidth;
                    params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    break;
                case NAVIGATION_NOTIFICATION_TYPE:
                    // Not focusable, so the window takes no key input and focus stays with the
                    // window below.
                    params.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
                    params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                    params.width = screenWidth;
                    params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    break;
                case REMIND_INFO_TYPE:
                    params.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
                    params.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
                    params.gravity = Gravity.BOTTOM | Gravity.RIGHT;
                    params.systemUiVisibility = View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
                    break;
                // Types not listed keep the defaults set above.
                default:
                    MLog.i(TAG, "-func--setWindowParams---  undefine NotificationType!");
                    break;
            }
            notification.setmParams(params);
        }
    }

    private static WindowManager getWindowManager(Context context) {

        if (mWindowManager == null) {
            mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        }
        return mWindowManager;
    }
}
