/*
 * Binds ForceUpdateActivity's completeTip and reboot fields to views under the layout root, and
 * sends debounced reboot clicks to onRebootClick. unbind clears both fields and the listener, and
 * throws IllegalStateException if it is called a second time.
 */
package com.dortevex.ota.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dortevex.ota.R;

public class ForceUpdateActivity_ViewBinding<T extends ForceUpdateActivity> implements Unbinder {
  protected T target;

  /**
   * Kept only so unbind can detach the reboot click listener.
   */
  private View view2131165273;

  @UiThread
  public ForceUpdateActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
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
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.completeTip = null;
    target.reboot = null;

    view2131165273.setOnClickListener(null);
    view2131165273 = null;

    this.target = null;
  }
}
