package com.dortevex.base.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/**
 * handler wrappers to prevent memory leaks.
 * we recommend that you use this class inside your application.
 */
public class WeakHandler extends Handler {
    /**
     * Weak, so queued messages do not keep the callback alive. Posted Runnables bypass this and
     * keep whatever they capture.
     */
    private WeakReference<Callback> callbackReference;

    /**
     * Binds to the calling thread's looper, which must exist.
     */
    public WeakHandler(Callback callback) {
        super();
        this.callbackReference = new WeakReference<>(callback);
    }

    public WeakHandler(Looper looper, Callback callback) {
        super(looper);
        this.callbackReference = new WeakReference<>(callback);
    }

    @Override
    public void handleMessage(Message msg) {
        // Messages arriving after the callback is collected are silently ignored.
        Callback callback = callbackReference.get();
        if (callback != null) {
            callback.handleMessage(msg);
        }
    }
}
