/*
 * Base for the app's activities. onCreate inflates the subclass's getLayout, binds views with
 * ButterKnife, registers with the default EventBus and builds a WeakHandler that routes messages
 * back to handleMessage; onDestroy unregisters and clears pending handler work. On the first
 * window focus change it schedules a ScreenView statistics report 500 ms later and logs the time
 * since onCreate. Key handling is split between onKeyDown and onKeyUp: the first press of a known
 * key sets hasKeyDown, and the matching release dispatches to one of the OnKeyEventListener hooks,
 * which subclasses override.
 */
package com.dortevex.base.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.KeyEvent;
import android.view.Menu;

import butterknife.ButterKnife;

import com.dortevex.base.log.MLog;
import com.dortevex.base.statistics.StatConstants;
import com.dortevex.base.statistics.Statistics;
import com.dortevex.base.vo.ErrorVo;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseActivity extends AppCompatActivity implements Handler.Callback, OnKeyEventListener {

    /**
     * Set in onCreate to the concrete subclass's simple name, and used both as the log tag and as
     * the page name in the view report.
     */
    protected String TAG;

    protected WeakHandler handler;

    protected Transactions transactions;

    /**
     * Cleared on the first focus change, so the page view is reported and the load time logged
     * once per activity instance.
     */
    protected boolean isFirstLaunch = true;

    /**
     * Set by onKeyDown on the first press of a handled key and cleared by onKeyUp; a release that
     * arrives without it goes to the framework, so a release whose press this activity never saw
     * triggers no hook.
     */
    protected boolean hasKeyDown = false;

    /**
     * Captured before super.onCreate and layout inflation, so the logged load time includes both.
     */
    private long activityStartTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        //get tag in child activity
        TAG = this.getClass().getSimpleName();
        activityStartTime = System.currentTimeMillis();
        MLog.d(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        transactions = new Transactions();
        // setContentView must come before ButterKnife.bind, because binding looks up views in the
        // inflated layout.
        setContentView(getLayout());
        ButterKnife.bind(this);
        // EventBus refuses to register an object with no @Subscribe method; onErrorVo below
        // provides one for every subclass.
        EventBus.getDefault().register(this);
        // The handler holds only a weak reference to this activity, so queued messages do not keep
        // it alive.
        handler = new WeakHandler(this);
    }

    private void reportPageView() {
        HashMap<String, String> params = new HashMap<>();
        // TAG is the subclass's simple name; for example, a subclass named SettingsActivity is
        // reported with Page=SettingsActivity.
        params.put(StatConstants.PAGE, TAG);
        //report page view event
        Statistics.report(StatConstants.SCREEN_VIEW, params);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (isFirstLaunch) {
            //report the page view once, shortly after the first focus change
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    reportPageView();
                }
            }, 500);
            isFirstLaunch = false;
            // Measured at the first focus change; for example, onCreate at t and focus at t+800
            // logs a load time of 800.
            long launchTime = System.currentTimeMillis() - activityStartTime;
            MLog.i(TAG, "Displayed Activity load time: " + launchTime);
        }
    }

    @Override
    protected void onResume() {
        MLog.d(TAG, "onResume");
        super.onResume();
    }

    @Override
    protected void onPause() {
        MLog.d(TAG, "onPause");
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        MLog.d(TAG, "onDestroy");
        super.onDestroy();
        //if using eventbus, you need to register eventbus at the onCreate();
        EventBus.getDefault().unregister(this);

        // Drops the pending page-view report and any queued messages so that none of them run
        // after destroy.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public boolean handleMessage(Message message) {
        // Default ignores every message; subclasses override this to handle what they post on
        // handler.
        return false;
    }

    protected abstract int getLayout();

    protected void onReceive(Context context, Intent intent) {
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onErrorVo(ErrorVo errorVo) {
        if (transactions.isMyTransaction(errorVo)) {

        }

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        MLog.d(TAG, "onKeyUp keyCode is : " + keyCode);
        // With no recorded press, the release is left to the framework's default handling.
        if (!hasKeyDown) {
            return super.onKeyUp(keyCode, event);
        } else {
            hasKeyDown = false;
            switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_CENTER:
                    return onKeyEnter();
                // BUTTON_B acts as BACK; MENU and DEL both map to onKeyDelete on release, while
                // MENU has already fired onKeyMenu on press.
                case KeyEvent.KEYCODE_BUTTON_B:
                case KeyEvent.KEYCODE_BACK:
                    return onKeyBack();
                case KeyEvent.KEYCODE_MENU:
                case KeyEvent.KEYCODE_DEL:
                    return onKeyDelete();
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    return onKeyLeft();
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    return onKeyRight();
                case KeyEvent.KEYCODE_DPAD_UP:
                    return onKeyUp();
                case KeyEvent.KEYCODE_DPAD_DOWN:
                    return onKeyDown();
                // F12 lands here on release: its press already called onKeyFocus, so the release
                // only falls through to the default.
                default:
                    return super.onKeyUp(keyCode, event);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        MLog.d(TAG, "onKeyDown keyCode is : " + keyCode);
        switch (keyCode) {
            case KeyEvent.KEYCODE_BUTTON_B:
            case KeyEvent.KEYCODE_BACK:
            case KeyEvent.KEYCODE_MENU:
            case KeyEvent.KEYCODE_DEL:
            case KeyEvent.KEYCODE_DPAD_LEFT:
            case KeyEvent.KEYCODE_DPAD_RIGHT:
            case KeyEvent.KEYCODE_DPAD_UP:
            case KeyEvent.KEYCODE_DPAD_DOWN:
            case KeyEvent.KEYCODE_DPAD_CENTER:
                // A repeat count above zero means the key is being held; only the first down event
                // is recorded, so a held key fires a single action on release.
                if (event.getRepeatCount() == 0) {
                    if (keyCode == KeyEvent.KEYCODE_MENU) {
                        onKeyMenu();
                    }
                    hasKeyDown = true;
                }
                break;

            //customized side button: focus
            case KeyEvent.KEYCODE_F12:
                if (event.getRepeatCount() == 0) {
                    hasKeyDown = true;
                    onKeyFocus();
                }
                break;
        }
        // The press is always passed on to the superclass as well; none of the hooks reached from
        // here consumes it.
        return super.onKeyDown(keyCode, event);
    }

    public boolean onKeyFocus() {
        MLog.d(TAG, "Event:onKeyFocus Click");
        return false;
    }

    public boolean onKeyEnter() {
        MLog.d(TAG, "Event:onKeyEnterClick");
        return false;
    }

    public boolean onKeyBack() {
        MLog.d(TAG, "Event:onKeyBackClick");
        // Returns true after onBackPressed so the framework treats the release as consumed.
        onBackPressed();
        return true;
    }

    public boolean onKeyMenu() {
        MLog.d(TAG, "Event:onKeyMenuClick");
        Intent intent = new Intent();
        // Sends a broadcast with this action to any receiver registered for it; the result
        // returned does not depend on any receiver.
        intent.setAction("android.intent.action.ANKER_MENU");
        sendBroadcast(intent);
        return true;
    }

    /**
     * None of the key handlers in this class call this hook.
     */
    public boolean onKeyHome() {
        MLog.d(TAG, "Event:onKeyHomeClick");

        return false;
    }

    public boolean onKeyLeft() {
        MLog.d(TAG, "Event:onKeyLeft");

        return false;
    }

    public boolean onKeyRight() {
        MLog.d(TAG, "Event:onKeyRight");

        return false;
    }

    public boolean onKeyUp() {
        MLog.d(TAG, "Event:onKeyUp");

        return false;
    }

    public boolean onKeyDown() {
        MLog.d(TAG, "Event:onKeyDown");

        return false;
    }

    public boolean onKeyDelete() {
        MLog.d(TAG, "Event:onKeyDelete");

        return false;
    }

    /**
     * All four menu callbacks return false, which stops Android from showing an options menu, so
     * the MENU key only reaches onKeyMenu's broadcast and onKeyDelete.
     */
    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        MLog.i(TAG, "onMenuOpened");
        return false;
    }

    @Override
    public boolean onCreatePanelMenu(int featureId, Menu menu) {
        MLog.i(TAG, "onMenuOpened");
        return false;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MLog.i(TAG, "onMenuOpened");
        return false;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MLog.i(TAG, "onMenuOpened");
        return false;
    }
}
