package com.dortevex.ota;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import stubs.ShadowRecoverySystem;

/**
 * Starts the app in its host, Robolectric, as a person with the remote uses it: the launcher
 * activity, then "check update", "download now" and "reboot" as far as the screens offer them.
 * Each screen's visible texts are printed and its picture saved in target/start/.
 * Run: mvn -B test -Dtest=StartApp (the update server's stand-in listening, see README).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w1280dp-h720dp-land")
public class StartApp {

    private int screens = 0;

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(launch, 0).get(0);
        launch.setClassName(app, launcher.activityInfo.name);
        Activity entry = Robolectric.buildActivity(Class.forName(launcher.activityInfo.name).asSubclass(Activity.class), launch).setup().get();
        show(entry);

        entry.findViewById(R.id.checkUpdate).performClick();
        Activity check = next(entry);
        waitFor(() -> !check.findViewById(R.id.loadingLayout).isShown(), 20);
        show(check);
        View download = check.findViewById(R.id.download);
        if (!download.isShown() || !app.getString(R.string.download_now).contentEquals(((TextView) download).getText())) {
            return;
        }

        download.performClick();
        Activity downloading = next(check);
        waitFor(() -> downloading.findViewById(R.id.reboot).isShown() || downloading.findViewById(R.id.tryAgain).isShown(), 120);
        show(downloading);
        if (!downloading.findViewById(R.id.reboot).isShown()) {
            return;
        }

        downloading.findViewById(R.id.reboot).performClick();
        waitFor(() -> ShadowRecoverySystem.getInstalledPackage() != null || downloading.findViewById(R.id.tryAgain).isShown(), 60);
        show(downloading);
        System.out.println("Recovery was asked to install: " + ShadowRecoverySystem.getInstalledPackage());
    }

    private Activity next(Activity from) throws Exception {
        Intent intent = shadowOf(from).getNextStartedActivity();
        return Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void show(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        System.out.println("== " + activity.getClass().getSimpleName());
        printTexts(root);
        File out = new File("target/start/" + (++screens) + "-" + activity.getClass().getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("   picture: " + out.getAbsolutePath());
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
