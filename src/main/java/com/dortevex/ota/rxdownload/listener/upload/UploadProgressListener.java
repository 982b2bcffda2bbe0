/*
 * Callback for upload progress, given as bytes sent so far against the total byte count.
 */
package com.dortevex.ota.rxdownload.listener.upload;

public interface UploadProgressListener {
    void onProgress(long currentBytesCount, long totalBytesCount);
}
