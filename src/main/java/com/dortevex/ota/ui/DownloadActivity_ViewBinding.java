/*
 * Connects DownloadActivity's annotated fields to views under the given layout root, and routes
 * clicks on cancel, reboot and tryAgain to the activity's click methods. The constructor looks up
 * every view by id, and Utils' required lookups throw if a view is missing or has the wrong type.
 * The three clickable views are kept so unbind can detach their listeners, and unbind nulls every
 * bound field so the activity no longer holds the views.
 */
package com.dortevex.ota.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.dortevex.ota.R;

public class DownloadActivity_ViewBinding<T extends DownloadActivity> implements Unbinder {
  /**
   * Holds the activity until unbind sets it to null; a null value is how a second unbind call is
   * detected.
   */
  protected T target;

  /**
   * Kept only so unbind can remove this view's click listener.
   */
  private View view2131165210;

  private View view2131165273;

  private View view2131165317;

  @UiThread
  public DownloadActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    target.downloadTitle = Utils.findRequiredViewAsType(source, R.id.downloadTitle, "field 'downloadTitle'", TextView.class);
    target.progress_bar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progress_bar'", NumberProgressBar.class);
    view = Utils.findRequiredView(source, R.id.cancel, "field 'cancel' and method 'onCancelClick'");
    target.cancel = Utils.castView(view, R.id.cancel, "field 'cancel'", Button.class);
    view2131165210 = view;
    // DebouncingOnClickListener ignores a click that comes right after another one, so a rapid
    // double press runs the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCancelClick();
      }
    });
    target.completeTip = Utils.findRequiredViewAsType(source, R.id.completeTip, "field 'completeTip'", TextView.class);
    view = Utils.findRequiredView(source, R.id.reboot, "field 'reboot' and method 'onRebootClick'");
    target.reboot = Utils.castView(view, R.id.reboot, "field 'reboot'", Button.class);
    view2131165273 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRebootClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.tryAgain, "field 'tryAgain' and method 'onRetryClick'");
    target.tryAgain = Utils.castView(view, R.id.tryAgain, "field 'tryAgain'", Button.class);
    view2131165317 = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onRetryClick();
      }
    });
    target.verifyLayout = Utils.findRequiredViewAsType(source, R.id.verifyLayout, "field 'verifyLayout'", RelativeLayout.class);
    target.updateProgressBar = Utils.findRequiredViewAsType(source, R.id.updateProgressBar, "field 'updateProgressBar'", ProgressBar.class);
    target.checkMd5Tip = Utils.findRequiredViewAsType(source, R.id.checkMd5Tip, "field 'checkMd5Tip'", TextView.class);
  }

  /**
   * Unbind may be called only once, because a second call throws IllegalStateException after
   * target has been cleared. It clears the fields first and then removes the listeners.
   */
  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.downloadTitle = null;
    target.progress_bar = null;
    target.cancel = null;
    target.completeTip = null;
    target.reboot = null;
    target.tryAgain = null;
    target.verifyLayout = null;
    target.updateProgressBar = null;
    target.checkMd5Tip = null;

    view2131165210.setOnClickListener(null);
    view2131165210 = null;
    view2131165273.setOnClickListener(null);
    view2131165273 = null;
    view2131165317.setOnClickListener(null);
    view2131165317 = null;

    this.target = null;
  }
}
