package com.dortevex.ota.rxdownload.listener;

/**
 * Subclasses must implement onNext, onStart, onComplete and updateProgress; onError, onPause and
 * onStop do nothing by default.
 */
public abstract class HttpDownOnNextListener<T>{
    /**
     * 成功后回调方法
     */
    public abstract void onNext(T t);

    /**
     * 开始下载
     */
    public abstract void onStart();
    /**
     * 完成下载
     */
    public abstract void onComplete();
    /**
     * 下载失败
     */
    public void onError(Throwable e){}

    /***
     *
     * @param readLength 已经完成长度
     * @param countLength 完成总长度
     */
    public abstract void updateProgress(long readLength, long countLength);

    /**
     * 暂停下载
     */
    public void onPause(){}
    /**
     * 停止下载
     */
    public void onStop(){}

}
