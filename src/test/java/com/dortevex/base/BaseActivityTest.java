/*
 * Robolectric tests that drive a BaseActivity subclass with key events and window focus changes.
 * They check which hooks run, the menu broadcast, and that the page view is reported once. Each
 * test gets a new activity, so hooks starts empty.
 */
package com.dortevex.base;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;

import com.dortevex.base.ui.BaseActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Remote keys and the page-view statistic of BaseActivity, as a screen of another caller uses it. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    public static class KeyActivity extends BaseActivity {
        /**
         * Names of hooks reached, in order.
         */
        final List<String> hooks = new ArrayList<>();

        @Override
        protected int getLayout() {
            // A platform layout, so the test screen needs no layout of its own.
            return android.R.layout.simple_list_item_1;
        }

        @Override public boolean onKeyEnter() { hooks.add("enter"); return true; }
        @Override public boolean onKeyBack() { hooks.add("back"); return true; }
        /**
         * The only hook that calls super, so the base menu behavior still runs.
         */
        @Override public boolean onKeyMenu() { hooks.add("menu"); return super.onKeyMenu(); }
        @Override public boolean onKeyDelete() { hooks.add("delete"); return true; }
        @Override public boolean onKeyLeft() { hooks.add("left"); return true; }
        @Override public boolean onKeyRight() { hooks.add("right"); return true; }
        @Override public boolean onKeyUp() { hooks.add("up"); return true; }
        @Override public boolean onKeyDown() { hooks.add("down"); return true; }
    }

    /**
     * JUnit makes a new test instance per test, so every test gets a freshly set-up activity.
     */
    private final KeyActivity activity = Robolectric.buildActivity(KeyActivity.class).setup().get();

    private void press(int key) {
        // A full press is a down followed by an up with the same key code.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, key));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, key));
    }

    @Test
    public void eachKeyReachesItsHookOncePerPress() {
        press(KeyEvent.KEYCODE_DPAD_CENTER);
        press(KeyEvent.KEYCODE_DPAD_LEFT);
        press(KeyEvent.KEYCODE_DPAD_RIGHT);
        press(KeyEvent.KEYCODE_DPAD_UP);
        press(KeyEvent.KEYCODE_DPAD_DOWN);
        press(KeyEvent.KEYCODE_BACK);
        // Six presses give six entries, so each press reaches its hook exactly once.
        assertEquals(List.of("enter", "left", "right", "up", "down", "back"), activity.hooks);
    }

    @Test
    public void aKeyUpWithoutItsKeyDownAndRepeatsReachNoHook() {
        // An up with no down before it.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
        long now = System.currentTimeMillis();
        // Repeat count 1 marks an auto-repeat down, which must not count as a new press.
        activity.dispatchKeyEvent(new KeyEvent(now, now, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT, 1));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_DPAD_LEFT));
        // Neither the lone up, the repeat down nor the up after it reaches a hook.
        assertTrue(activity.hooks.isEmpty());
    }

    @Test
    public void menuSendsItsBroadcastOnKeyDown() {
        press(KeyEvent.KEYCODE_MENU);
        // Pressing menu reaches onKeyMenu and then onKeyDelete.
        assertEquals(List.of("menu", "delete"), activity.hooks);
        // Robolectric's shadow records every broadcast the app sends; the first one is checked.
        Intent sent = shadowOf(activity.getApplication()).getBroadcastIntents().get(0);
        assertEquals("android.intent.action.ANKER_MENU", sent.getAction());
    }

    @Test
    public void pageViewIsReportedOnceAfterTheFirstFocus() {
        activity.onWindowFocusChanged(true);
        // A second focus gain must not bring a second report.
        activity.onWindowFocusChanged(true);
        // Advances the main looper by 500 ms so a delayed report gets a chance to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        int reports = 0;
        for (org.robolectric.shadows.ShadowLog.LogItem item : org.robolectric.shadows.ShadowLog.getLogs()) {
            // Statistics.report logs "report " plus event plus the params map, so ScreenView with
            // Page=KeyActivity prints as shown.
            reports += item.msg.contains("report ScreenView {Page=KeyActivity}") ? 1 : 0;
        }
        assertEquals(1, reports);
    }
}
