/*
 * Downloads one file, resuming where an earlier attempt stopped, and records progress on the
 * DownInfo. startDown builds a dedicated OkHttp client whose interceptor wraps each response body
 * in DownloadResponseBody, so every read updates the info's lengths and its listener. The request
 * and the write to disk run on an RxJava io thread. The subscriber sets the state, saves the info
 * through DbDownUtil and forwards each stage to the listener. A readFailed flag shared between the
 * body wrapper and the write step tells a network read failure from a disk write failure.
 */
package com.dortevex.ota.rxdownload.download;

import com.dortevex.base.log.MLog;
import com.dortevex.ota.event.OtaWriteFailEvent;
import com.dortevex.ota.rxdownload.download.DownLoadListener.DownloadProgressListener;
import com.dortevex.ota.rxdownload.listener.HttpDownOnNextListener;
import com.dortevex.ota.rxdownload.utils.AppUtil;
import com.dortevex.ota.rxdownload.utils.DbDownUtil;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import rx.Subscriber;
import rx.exceptions.Exceptions;
import rx.schedulers.Schedulers;

/**
 * Downloads a DownInfo's url into its savePath from its readLength on, with an HTTP Range request,
 * off the main thread, keeping the DownInfo's lengths and state as it goes.
 */
public class HttpDownManager {

    private static final String TAG = "HttpDownManager";
    /**
     * Volatile so that the double-checked locking in getInstance never hands out a half-built
     * instance.
     */
    private static volatile HttpDownManager instance;

    public static HttpDownManager getInstance() {
        if (instance == null) {
            synchronized (HttpDownManager.class) {
                if (instance == null) {
                    instance = new HttpDownManager();
                }
            }
        }
        return instance;
    }

    /**
     * Returns at once and does the work on an io thread; listener may be null, but savePath must
     * be set.
     */
    public void startDown(final DownInfo info) {
        final HttpDownOnNextListener<DownInfo> listener = info.getListener();
        // Read once, both for the Range header and as the offset added to every progress value.
        final long start = info.getReadLength();
        // set when reading the body fails, so that only a failure to write the package counts as one
        final boolean[] readFailed = {false};
        // Example: start 1000 and a body of 4000 bytes; after 1500 bytes readLength is 2500 and
        // countLength 5000.
        final DownloadProgressListener progressListener = new DownloadProgressListener() {
            @Override
            public void update(long readLength, long countLength, boolean done) {
                info.setReadLength(start + readLength);
                info.setCountLength(start + countLength);
                if (listener != null) {
                    listener.updateProgress(info.getReadLength(), info.getCountLength());
                }
            }
        };
        // A client per download binds its interceptor to this info's progress listener.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(chain -> {
                    Response response = chain.proceed(chain.request());
                    // Every response passes through here, so the body that writeCache reads is the
                    // counting wrapper.
                    return response.newBuilder()
                            .body(new DownloadResponseBody(response.body(), progressListener, readFailed))
                            .build();
                })
                .build();
        // Retrofit.Builder cannot build without a base URL, which AppUtil derives from the full
        // url.
        HttpDownService service = new Retrofit.Builder()
                .client(client)
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .baseUrl(AppUtil.getBasUrl(info.getUrl()))
                .build()
                .create(HttpDownService.class);

        // "bytes=1000-" asks for everything from byte 1000 on; a start of 0 asks for the whole
        // file.
        service.download("bytes=" + start + "-", info.getUrl())
                .subscribeOn(Schedulers.io())
                .map(body -> {
                    try {
                        // Reading the body here drives the progress updates and can set
                        // readFailed.
                        AppUtil.writeCache(body, new File(info.getSavePath()), info);
                    } catch (IOException e) {
                        // When readFailed is set the read failed, so no write-failure event is
                        // posted.
                        if (!readFailed[0]) {
                            EventBus.getDefault().post(new OtaWriteFailEvent());
                        }
                        // Wraps the checked IOException so the lambda can throw it; the chain ends
                        // in onError.
                        throw Exceptions.propagate(e);
                    }
                    // The same info object is emitted, so onNext sees the lengths that progress
                    // set.
                    return info;
                })
                .subscribe(new Subscriber<DownInfo>() {
                    @Override
                    public void onStart() {
                        info.setState(DownState.DOWN);
                        DbDownUtil.getInstance().update(info);
                        if (listener != null) {
                            listener.onStart();
                        }
                    }

                    @Override
                    public void onNext(DownInfo downInfo) {
                        if (listener != null) {
                            listener.onNext(downInfo);
                        }
                    }

                    @Override
                    public void onCompleted() {
                        info.setState(DownState.FINISH);
                        DbDownUtil.getInstance().update(info);
                        if (listener != null) {
                            listener.onComplete();
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        MLog.e(TAG, "download failed: " + info, e);
                        info.setState(DownState.ERROR);
                        DbDownUtil.getInstance().update(info);
                        if (listener != null) {
                            listener.onError(e);
                        }
                    }
                });
    }

    /**
     * Reports the bytes read from the body to a DownloadProgressListener as they are read.
     */
    private static class DownloadResponseBody extends ResponseBody {
        /**
         * Wraps the real body; contentType and contentLength are passed through unchanged.
         */
        private final ResponseBody body;
        private final DownloadProgressListener progressListener;
        private final boolean[] readFailed;
        /**
         * Built once on first use, so repeated calls share one counting stream and one totalRead.
         */
        private BufferedSource source;

        DownloadResponseBody(ResponseBody body, DownloadProgressListener progressListener, boolean[] readFailed) {
            this.body = body;
            this.progressListener = progressListener;
            this.readFailed = readFailed;
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public BufferedSource source() {
            if (source == null) {
                source = Okio.buffer(new ForwardingSource(body.source()) {
                    // Bytes of this response only; the offset of an earlier attempt is added by
                    // the listener.
                    long totalRead = 0;

                    @Override
                    public long read(Buffer sink, long byteCount) throws IOException {
                        long read;
                        try {
                            read = super.read(sink, byteCount);
                        } catch (IOException e) {
                            // Set before rethrowing so the write step can see that the failure
                            // came from the network.
                            readFailed[0] = true;
                            throw e;
                        }
                        // The end-of-stream read returns -1, which must not lower the total.
                        totalRead += read != -1 ? read : 0;
                        // Called on every read, including the last one, where done is true.
                        progressListener.update(totalRead, body.contentLength(), read == -1);
                        return read;
                    }
                });
            }
            return source;
        }
    }
}
