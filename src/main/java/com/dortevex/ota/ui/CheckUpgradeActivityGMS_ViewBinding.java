/*
 * Connects CheckUpgradeActivityGMS to its layout. The constructor looks up currentVersion,
 * download, tryAgain, cancel and loadingLayout in source, stores them in the activity's fields,
 * and routes clicks on the three buttons to onDownloadClick, onTryAgainClick and onCancelClick.
 * unbind reverses this by clearing the fields and the click listeners, and it may run only once
 * per instance.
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

public class CheckUpgradeActivityGMS_ViewBinding<T extends CheckUpgradeActivityGMS> implements Unbinder {
    protected T target;

    /**
     * The clicked views are kept here so that unbind can detach their listeners after it has
     * already cleared the activity's fields.
     */
    private View downloadView;
    private View tryAgainView;
    private View cancelView;

    @UiThread
    public CheckUpgradeActivityGMS_ViewBinding(final T target, View source) {
        this.target = target;

        target.currentVersion = Utils.findRequiredViewAsType(source, R.id.currentVersion, "field 'currentVersion'", TextView.class);
        // If the id is missing from the layout, the lookup fails with an error built from this
        // description, naming the field and method that need the view.
        View view = Utils.findRequiredView(source, R.id.download, "field 'download' and method 'onDownloadClick'");
        target.download = Utils.castView(view, R.id.download, "field 'download'", Button.class);
        downloadView = view;
        // DebouncingOnClickListener drops further clicks until a re-enable it posts to the main
        // thread has run, so a fast double press calls onDownloadClick only once.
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
        // A second unbind throws, because target is nulled at the end of the first one.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        target.currentVersion = null;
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
