package com.dortevex.ota.rxdownload.download;

import okhttp3.ResponseBody;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Streaming;
import retrofit2.http.Url;

import rx.Observable;

/**
 * 描述:
 *    断点续传,下载接口
 */
public interface HttpDownService {

    /**
     * 断点下载接口
     */
    @Streaming//大文件需要加入这个判断，防止下载过程中写入到内存中
    @GET
    Observable<ResponseBody> download(@Header("RANGE") String range, @Url String url);

}
