/*
 * Connects a CheckUpgradeActivity to its layout. The constructor fills its currentVersion,
 * newDesc, download, tryAgain, cancel and loadingLayout fields from source and forwards clicks on
 * the three buttons to the matching on...Click methods. unbind clears those fields and listeners
 * and throws if it is called again.
 */
package com.dortevex.ota.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dortevex.ota.R;

public class CheckUpgradeActivity_ViewBinding<T extends CheckUpgradeActivity> implements Unbinder {
    protected T target;

    /**
     * These references outlive the cleared target fields, so unbind can still remove their click
     * listeners.
     */
    private View downloadView;
    private View tryAgainView;
    private View cancelView;

    @UiThread
    public CheckUpgradeActivity_ViewBinding(final T target, View source) {
        this.target = target;

        target.currentVersion = Utils.findRequiredViewAsType(source, R.id.currentVersion, "field 'currentVersion'", TextView.class);
        target.newDesc = Utils.findRequiredViewAsType(source, R.id.newDesc, "field 'newDesc'", TextView.class);
        // The description string names both the field and the click method, and it appears in the
        // error raised when the layout lacks this id.
        View view = Utils.findRequiredView(source, R.id.download, "field 'download' and method 'onDownloadClick'");
        target.download = Utils.castView(view, R.id.download, "field 'download'", Button.class);
        downloadView = view;
        // Clicks go through DebouncingOnClickListener, which ignores repeats until its posted
        // re-enable runs, so one quick double press reaches onDownloadClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDownloadClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.tryAgain, "field 'tryAgain' and method 'onTryAgainClick'");
        target.tryAgain = Utils.castView(view, R.id.tryAgain, "field 'tryAgain'", Button.class);
        tryAgainView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onTryAgainClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.cancel, "field 'cancel' and method 'onCancelClick'");
        target.cancel = Utils.castView(view, R.id.cancel, "field 'cancel'", Button.class);
        cancelView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onCancelClick();
            }
        });
        target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loadingLayout, "field 'loadingLayout'", RelativeLayout.class);
    }

    @CallSuper
    @Override
    public void unbind() {
        T target = this.target;
        // target is null only after an earlier unbind, so a repeated call fails here instead of
        // touching cleared views.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.currentVersion = null;
        target.newDesc = null;
        target.download = null;
        target.tryAgain = null;
        target.cancel = null;
        target.loadingLayout = null;

        downloadView.setOnClickListener(null);
        downloadView = null;
        tryAgainView.setOnClickListener(null);
        tryAgainView = null;
        cancelView.setOnClickListener(null);
        cancelView = null;

        this.target = null;
    }
}
