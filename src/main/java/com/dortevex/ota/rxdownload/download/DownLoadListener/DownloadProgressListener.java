/*
 * Callback for download progress: bytes read so far, the total length, and whether the transfer
 * has finished.
 */
package com.dortevex.ota.rxdownload.download.DownLoadListener;

public interface DownloadProgressListener {
    void update(long readLength, long countLength, boolean done);

}
