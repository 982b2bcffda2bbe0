/*
 * Callback that reports transfer progress as the amount done, the total and a finished flag.
 */
package com.dortevex.base.network;

public interface ProgressListener {
    void onProgress(long progress, long total, boolean done);
}
