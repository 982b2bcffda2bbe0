/*
 * Connects UpgradeActivity's icon, title and subtitle fields and its check-update click to views
 * of the given root. The constructor does the lookups and sets the listener, and unbind undoes
 * both once.
 */
package com.dortevex.ota.ui;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dortevex.ota.R;

/**
 * Binds UpgradeActivity's icon and texts and connects the check-update click. Lookups throw if an
 * id is missing from the layout.
 */
public class UpgradeActivity_ViewBinding<T extends UpgradeActivity> implements Unbinder {
  protected T target;

  private View checkUpdateView;

  @UiThread
  public UpgradeActivity_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    // Throws when the id is missing or the view has another type; the string names the field in
    // that error.
    target.icon = Utils.findRequiredViewAsType(source, R.id.icon, "field 'icon'", ImageView.class);
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.subtitle, "field 'subtitle'", TextView.class);
    view = Utils.findRequiredView(source, R.id.checkUpdate, "method 'onCheckUpdateClick'");
    checkUpdateView = view;
    // DebouncingOnClickListener drops a click that arrives while an earlier debounced click is
    // still pending.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCheckUpdateClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of passing silently.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.icon = null;
    target.title = null;
    target.subtitle = null;

    // The listener is cleared so the view no longer holds the activity through the click handler.
    checkUpdateView.setOnClickListener(null);
    checkUpdateView = null;

    this.target = null;
  }
}
