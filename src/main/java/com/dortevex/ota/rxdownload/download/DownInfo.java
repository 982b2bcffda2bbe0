/*
 * State of a single download that is changed in place while it runs and saved between runs.
 * HttpDownManager.startDown reads url, savePath and readLength, then updates readLength,
 * countLength and state as bytes arrive, and DbDownUtil saves the result under id so a later run
 * can resume from readLength.
 */
package com.dortevex.ota.rxdownload.download;

import com.dortevex.ota.rxdownload.listener.HttpDownOnNextListener;

import java.io.Serializable;

/**
 * One download: where from, where to, how far it got. Saved by DbDownUtil, the listener left out.
 */
public class DownInfo implements Serializable {

    /**
     * Key under which DbDownUtil saves this info; 0 until set.
     */
    private long id;
    private String url;
    private String savePath;
    /**
     * Null until startDown's subscriber sets it to DOWN.
     */
    private DownState state;
    /* bytes already saved, and the whole length of the file */
    private long readLength;
    /**
     * Set as start plus the body length reported for the ranged request, so it stays the whole
     * file size when a download resumes.
     */
    private long countLength;
    /**
     * Transient, so it is not saved; a DownInfo read back has no listener until one is set, and
     * startDown then simply reports nothing.
     */
    private transient HttpDownOnNextListener<DownInfo> listener;

    /**
     * Only url is set here; savePath must be set before startDown, which builds a File from it.
     */
    public DownInfo(String url) {
        this.url = url;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }

    public DownState getState() {
        return state;
    }

    public void setState(DownState state) {
        this.state = state;
    }

    public long getReadLength() {
        return readLength;
    }

    public void setReadLength(long readLength) {
        this.readLength = readLength;
    }

    public long getCountLength() {
        return countLength;
    }

    public void setCountLength(long countLength) {
        this.countLength = countLength;
    }

    public HttpDownOnNextListener<DownInfo> getListener() {
        return listener;
    }

    public void setListener(HttpDownOnNextListener<DownInfo> listener) {
        this.listener = listener;
    }

    @Override
    public String toString() {
        return "DownInfo{id=" + id + ", url=" + url + ", savePath=" + savePath + ", state=" + state
                + ", readLength=" + readLength + ", countLength=" + countLength + "}";
    }
}
