/*
 * Key action hooks that BaseActivity calls from onKeyDown and onKeyUp; most results become the key
 * event's return value.
 */
package com.dortevex.base.ui;

public interface OnKeyEventListener {

    boolean onKeyFocus();

    boolean onKeyEnter();

    boolean onKeyBack();

    boolean onKeyMenu();

    boolean onKeyHome();

    boolean onKeyLeft();

    boolean onKeyRight();

    boolean onKeyUp();

    boolean onKeyDown();

    boolean onKeyDelete();
}
