/*
 * Robolectric tests of the base library as a screen would use it: Storage schemas, notification
 * windows, Jump parceling, JumpUtil URIs and starts, CustomDialog buttons, and BaseFragment
 * filtering errors by transaction. Each test sets up what it needs on the application Robolectric
 * provides, and the UI tests build an UpgradeActivity as host.
 */
package com.dortevex.base;

import static com.dortevex.ota.OtaTestSupport.click;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.os.Parcel;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dortevex.base.notification.AKNotification;
import com.dortevex.base.notification.NotificationType;
import com.dortevex.base.open.Jump;
import com.dortevex.base.open.JumpConstants;
import com.dortevex.base.open.JumpUtil;
import com.dortevex.base.storege.Storage;
import com.dortevex.base.ui.BaseFragment;
import com.dortevex.base.vo.ErrorVo;
import com.dortevex.ota.R;
import com.dortevex.ota.ui.CustomDialog;
import com.dortevex.ota.ui.UpgradeActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The base library as another caller uses it once the app has started. */
@RunWith(RobolectricTestRunner.class)
public class BaseLibraryTest {

    /**
     * The application Robolectric created for this test run.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void storageKeepsValuesPerSchema() {
        // put returns true when the value was stored.
        assertTrue(Storage.put("settings", "volume", 7));
        Storage.put("other", "volume", 9);
        // The same key in "other" holds 9, so schemas do not mix.
        assertEquals(Integer.valueOf(7), Storage.get("settings", "volume", 0));
        // A missing key gives the default that was passed in.
        assertEquals("none", Storage.get("settings", "missing", "none"));
        assertTrue(Storage.remove("settings", "volume"));
        // After remove the default comes back.
        assertEquals(Integer.valueOf(0), Storage.get("settings", "volume", 0));
        // destroy empties a whole schema at once.
        Storage.destroy("other");
        assertEquals(Integer.valueOf(0), Storage.get("other", "volume", 0));
    }

    @Test
    public void notificationIsShownAsItsOwnWindowAndRemovedAfterItsDuration() {
        TextView view = new TextView(app);
        AKNotification notification = AKNotification.makeNotification(app, view, NotificationType.REMIND_INFO_TYPE);
        notification.show();
        assertTrue(notification.isShowing());
        // A REMIND_INFO notification sits at the bottom right corner.
        assertEquals(Gravity.BOTTOM | Gravity.RIGHT, notification.getmParams().gravity);

        notification.setDuration(1000);
        // Removal is scheduled for the duration set just before.
        notification.cancelDelay();
        // At 999 ms it is still shown; one more millisecond reaches 1000 and removes it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(999));
        assertTrue(notification.isShowing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertFalse(notification.isShowing());
    }

    @Test
    public void notificationsAreCancelledOneByOneOrAllAtOnce() {
        AKNotification half = AKNotification.makeNotification(app, new TextView(app), NotificationType.CALL_NOTIFICATION_HALF_TYPE);
        AKNotification full = AKNotification.makeNotification(app, new TextView(app), NotificationType.CALL_NOTIFICATION_FULL_TYPE);
        AKNotification sms = AKNotification.makeNotification(app, new TextView(app), NotificationType.SMS_NOTIFICATION_TYPE);
        half.show();
        full.show();
        sms.show();
        // The half-size call notification gets width 180 and the left-in right-out animation.
        assertEquals(180, half.getmParams().width);
        assertEquals(R.style.WindowAnimationLeftInRightOut, half.getmParams().windowAnimations);

        // cancel removes only this notification; cancelAll then removes all the others.
        half.cancel();
        assertFalse(half.isShowing());
        assertTrue(full.isShowing());
        AKNotification.cancelAll();
        assertFalse(full.isShowing());
        assertFalse(sms.isShowing());
    }

    @Test
    public void jumpCarriesItsActionAndParamsThroughAParcel() {
        Jump jump = new Jump();
        jump.action = JumpConstants.SETTINGS_ACTION_NETWORK;
        jump.putParam(JumpConstants.PARAM_NAME, "wifi");
        Parcel parcel = Parcel.obtain();
        jump.writeToParcel(parcel, 0);
        // The parcel must be rewound before reading, or createFromParcel starts at the end.
        parcel.setDataPosition(0);
        Jump copy = Jump.CREATOR.createFromParcel(parcel);
        // SETTINGS_ACTION_NETWORK is 202, and the param survives the round trip.
        assertEquals(202, copy.action);
        assertEquals("wifi", copy.getParam(JumpConstants.PARAM_NAME));

        // An action query parameter replaces the action.
        copy.parseParams(Uri.parse("nebulasettings://?action=204"));
        assertEquals(204, copy.action);
        // A URI without action keeps the action already set.
        copy.parseParams(Uri.parse("nebulasettings://?name=x"));
        assertEquals(204, copy.action);
    }

    @Test
    public void generateUriAndJumpStartWhatResolvesIt() {
        HashMap<String, String> params = new HashMap<>();
        params.put("path", "/usb");
        // Param values are URL-encoded, so "/usb" becomes "%2Fusb".
        assertEquals("displayfile://?action=101&path=%2Fusb", JumpUtil.generateUri(JumpConstants.FILE_EXPLORER, JumpConstants.FILE_EXPLORER_ACTION_HOME, params));
        params.put("path", "/usb/a b&c=d#e.mp4");
        Uri withFileName = Uri.parse(JumpUtil.generateUri(JumpConstants.FILE_EXPLORER, JumpConstants.FILE_EXPLORER_ACTION_HOME, params));
        // Spaces, &, = and # in a value come back intact through getQueryParameter.
        assertEquals("/usb/a b&c=d#e.mp4", withFileName.getQueryParameter("path"));
        assertEquals("101", withFileName.getQueryParameter("action"));
        assertEquals("nebulasettings://?action=201", JumpUtil.generateUri(JumpConstants.SETTINGS, 201));
        // An unknown target gives an empty string.
        assertEquals("", JumpUtil.generateUri(9, 901));

        String uri = JumpUtil.generateUri(JumpConstants.SETTINGS, JumpConstants.SETTINGS_ACTION_LANGUAGE);
        JumpUtil.jump(app, uri);
        // With nothing resolving the URI, jump starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.dortevex.settings";
        settings.activityInfo.name = "Settings";
        // Registering an activity for the URI's data makes it resolvable.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent().setData(Uri.parse(uri)), settings);
        JumpUtil.jump(app, uri);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(uri, started.getDataString());
        // A start from the application context needs FLAG_ACTIVITY_NEW_TASK, since it is not an
        // activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void dialogsShowTheirButtonsWithFallbackLabels() {
        UpgradeActivity activity = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        List<String> clicks = new ArrayList<>();
        CustomDialog.Builder two = new CustomDialog.Builder(activity);
        two.setTitle("Title");
        two.setContent("Content");
        two.setResId(R.drawable.file_manager_icon);
        // A null label and an empty label both fall back to the defaults Yes and No.
        two.setPositiveButton(null, v -> clicks.add("yes"));
        two.setNegativeButton("", v -> clicks.add("no"));
        CustomDialog dialog = two.createTwoButtonDialog();
        dialog.show();
        assertEquals("Yes", ((Button) dialog.findViewById(R.id.yes)).getText().toString());
        assertEquals("No", ((Button) dialog.findViewById(R.id.no)).getText().toString());
        // The two-button dialog hides the OK button.
        assertEquals(View.INVISIBLE, dialog.findViewById(R.id.ok).getVisibility());
        assertEquals("Title", ((TextView) dialog.findViewById(R.id.title)).getText().toString());
        // The title icon is shown because a resource id was set.
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.titleIcon).getVisibility());
        click(dialog.findViewById(R.id.no));
        // Clicking No calls only its own listener.
        assertEquals(List.of("no"), clicks);

        CustomDialog single = new CustomDialog.Builder(activity).createSingleButtonDialog();
        // Without a label the single button reads OK, and without a resource id the title icon
        // stays hidden.
        assertEquals("OK", ((Button) single.findViewById(R.id.ok)).getText().toString());
        assertEquals(View.INVISIBLE, single.findViewById(R.id.yes).getVisibility());
        assertEquals(View.INVISIBLE, single.findViewById(R.id.titleIcon).getVisibility());

        CustomDialog none = new CustomDialog.Builder(activity).createNoButtonDialog(false);
        none.show();
        // With false, back does not close the no-button dialog.
        none.onBackPressed();
        assertTrue(none.isShowing());
        assertEquals(View.INVISIBLE, none.findViewById(R.id.ok).getVisibility());
    }

    /**
     * Fragment that starts requests through the inherited transactions and collects the errors it
     * is given.
     */
    public static class ScreenFragment extends BaseFragment {
        final List<ErrorVo> errors = new ArrayList<>();

        @Override
        protected int getLayout() {
            return R.layout.activity_force_update;
        }

        /** A request of this screen's, as it would start one. */
        String request() {
            // Creates a transaction and returns it, so the test can post errors that match it.
            return transactions.createTransaction();
        }

        @Override
        protected void baseErrorVo(ErrorVo errorVo) {
            errors.add(errorVo);
        }
    }

    @Test
    public void fragmentInflatesItsLayoutAndTakesOnlyErrorsOfItsTransactions() {
        UpgradeActivity activity = Robolectric.buildActivity(UpgradeActivity.class).setup().get();
        ScreenFragment fragment = new ScreenFragment();
        // commitNow attaches the fragment at once, so its view exists for the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        assertNotNull(fragment.getView().findViewById(R.id.reboot));

        String mine = fragment.request();
        // An error for a transaction this fragment did not create is ignored.
        EventBus.getDefault().post(new ErrorVo<>("someone else's", "Vo", 0, "refused"));
        EventBus.getDefault().post(new ErrorVo<>(mine, "Vo", 0, "refused"));
        EventBus.getDefault().post(new ErrorVo<>(mine, "Vo", 0, "refused"));
        // Of two errors for its own transaction it takes only the first.
        assertEquals(1, fragment.errors.size());
        assertEquals(mine, fragment.errors.get(0).transaction);
    }
}
