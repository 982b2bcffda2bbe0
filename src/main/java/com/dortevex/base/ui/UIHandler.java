package com.dortevex.base.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * handler wrappers to prevent memory leaks.
 * we recommend that you use this class inside your application.
 */
public class UIHandler extends Handler {
    /**
     * Weak, so a queued message does not keep the callback, such as an activity, reachable.
     */
    private WeakReference<Handler.Callback> callbackReference;

    /**
     * Binds to the calling thread's looper, which must exist.
     */
    public UIHandler(Handler.Callback callback) {
        super();
        this.callbackReference = new WeakReference<>(callback);
    }

    public UIHandler(Looper looper, Handler.Callback callback) {
        super(looper);
        this.callbackReference = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        // Once the callback is collected, messages are dropped silently.
        Handler.Callback callback = callbackReference.get();
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }
}
