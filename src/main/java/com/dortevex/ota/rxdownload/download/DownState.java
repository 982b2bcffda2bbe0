/*
 * Lifecycle states of one download, saved with its DownInfo.
 */
package com.dortevex.ota.rxdownload.download;

/**
 * States of a download as HttpDownManager leaves them in its DownInfo.
 */
public enum DownState {
    START,
    DOWN,
    ERROR,
    FINISH
}
