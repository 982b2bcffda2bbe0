package com.dortevex.ota.rxdownload.listener;

import rx.Observable;

/**
 * 回调基类
 */
public abstract class HttpOnNextListener<T>{
    /**
     * 成功后回调方法
     */
    public abstract void onNext(T t);

    /**
     * 成功后回调缓存
     */
    public void onCacheNext(String string) {
    }

    /**
     * 成功后回调方法
     */
    public void onNext(Observable observable){
    }

    /**
     * 失败 或者 错误 方法
     */
    public void onError(Throwable e) {
    }



    /**
     * 取消后，进行回调
     */
    public void onCancel() {
    }


}
