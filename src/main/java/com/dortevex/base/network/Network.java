/*
 * Builds one shared Retrofit instance over an OkHttp client and turns the outcome of every call
 * into events. initRetrofit must run before the getters, which return null until then; it adds
 * timeouts and interceptors on top of a TLS client. Each Retrofit call is given a NetworkCallBack.
 * The callback logs the request when it is created and stamps the transaction onto the reply. It
 * then either calls the optional handler and posts the request's value object to EventBus, or
 * posts an ErrorVo carrying a code and text.
 */
package com.dortevex.base.network;

import android.os.SystemClock;

import com.dortevex.base.log.MLog;
import com.dortevex.base.util.JsonUtil;
import com.dortevex.base.vo.BaseVo;
import com.dortevex.base.vo.ErrorVo;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.converter.scalars.ScalarsConverterFactory;

public class Network {

    private static final String TAG = Network.class.getSimpleName();
    private static Retrofit retrofit;
    private static OkHttpClient.Builder okhttpBuilder;
    private static Retrofit.Builder retrofitBuilder;


    public interface ResponseHandle<T>{
        void onResponse(T resp);
    }

    public static void initRetrofit(String url, boolean debug, Interceptor interceptor, long timeout_secs) {
        // Reading and writing use the caller's timeout, while connecting always gets 60 seconds.
        okhttpBuilder = getOkHttpClient().newBuilder()
                .writeTimeout(timeout_secs, TimeUnit.SECONDS)
                .readTimeout(timeout_secs, TimeUnit.SECONDS)
                .connectTimeout(60, TimeUnit.SECONDS)
                ;
        // Interceptors
        if (interceptor != null) {
            // The caller's interceptor is added before the logger, so the logged request already
            // includes the interceptor's changes.
            okhttpBuilder
                    .addInterceptor(interceptor)
            ;
        }
        HttpLoggingInterceptor interceptor_log = new HttpLoggingInterceptor();
        if (debug) {
            // BODY logs headers and bodies in debug builds; BASIC logs only the request and
            // response lines.
            interceptor_log.setLevel(HttpLoggingInterceptor.Level.BODY);
        } else {
            interceptor_log.setLevel(HttpLoggingInterceptor.Level.BASIC);
        }
        okhttpBuilder.addInterceptor(interceptor_log);
        OkHttpClient client = okhttpBuilder.build();
        // set converter
        retrofitBuilder =
                new Retrofit.Builder()
                        .baseUrl(url)
                        .addConverterFactory(ScalarsConverterFactory.create())
                        .addConverterFactory(GsonConverterFactory.create())
                        .client(client);
        // Scalars is registered before Gson, so String and primitive bodies are handled as raw
        // text and all other types go to Gson.
        retrofit = retrofitBuilder.build();
    }

    public static Retrofit getRetrofit() {
        return retrofit;
    }

    public static OkHttpClient.Builder getOkhttpBuilder() {
        return okhttpBuilder;
    }

    public static Retrofit.Builder getRetrofitBuilder() {
        return retrofitBuilder;
    }

    private static OkHttpClient getOkHttpClient() {
        try {
            // The platform's trust managers check server certificate chains
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            trustManagerFactory.init((KeyStore) null);
            final TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustManagers, new SecureRandom());

            // Create an ssl socket factory with those managers; OkHttp's default verifier checks the hostname
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            OkHttpClient okHttpClient = new OkHttpClient();
            OkHttpClient.Builder builder = okHttpClient.newBuilder();
            // OkHttp needs the trust manager together with the socket factory; the first manager
            // from the default factory is cast to X509TrustManager.
            builder.sslSocketFactory(sslSocketFactory, (X509TrustManager) trustManagers[0]);
            okHttpClient = builder.build();
            return okHttpClient;
        } catch (Exception e) {
            // Any setup failure is rethrown unchecked, so initRetrofit throws instead of building
            // a client.
            throw new RuntimeException(e);
        }
    }



    /**
     * 统一处理
     *  1. Network Error
     *  2. Server Error
     *  3. Network OK
     *
     */
    public static class NetworkCallBack<T> implements Callback<T> {
        protected ResponseHandle<T> handler;
        protected String event_class_name;
        protected String request_class_name;
        protected String transaction;
        protected BaseVo vo;
        protected long request_time;
        private static final String TAG = Network.NetworkCallBack.class.getSimpleName();


        public NetworkCallBack(BaseRequest request, BaseVo vo) {
            this.transaction = request.transaction;
            this.request_class_name = request.getClass().getSimpleName();
            this.request_time = SystemClock.elapsedRealtime();
            this.vo = vo;
            // Errors are reported under the value object's full class name when one is given,
            // otherwise under the request's simple name.
            this.event_class_name = vo == null ? request_class_name : vo.getClass().getName();
            MLog.i(TAG,  request_class_name + " Request " + JsonUtil.toJson(request));
        }

        public NetworkCallBack(BaseRequest request, BaseVo vo, ResponseHandle<T> handler) {
            this(request, vo);
            this.handler = handler;
        }


        @Override
        public void onResponse(Call<T> call, Response<T> response) {
            if(response.isSuccessful()){
                T resp = response.body();
                // The body is cast to BaseResponse, so T must be a BaseResponse subclass for this
                // cast to work.
                BaseResponse bresp = (BaseResponse) resp;
                // The reply carries the request's transaction, so listeners can match it to their
                // request.
                bresp.transaction = transaction;
                MLog.i(TAG, request_class_name + " Response " + JsonUtil.toJson(resp));
                if(bresp.isSuccess()){
                    // On success the handler runs first, then vo receives the response and is
                    // posted; either one may be absent.
                    if(handler != null){
                        handler.onResponse(resp);
                    }
                    if(vo != null){
                        vo.response = bresp;
                        EventBus.getDefault().post(vo);
                    }
                }else{
                    // A 2xx reply with a res_code other than OK still becomes an error event,
                    // carrying the server's code and error text.
                    EventBus.getDefault().post(new ErrorVo<>(transaction, event_class_name, bresp.res_code, bresp.errMessage()));
                }

            }else {
                MLog.i(TAG, request_class_name + " Response Error " + JsonUtil.toJson(response));
                // A non-2xx HTTP status is posted as code 10001 with "Server Error", while
                // transport failures below are posted as 10000.
                EventBus.getDefault().post(new ErrorVo<>(transaction, event_class_name, 10001, "Server Error"));
            }

        }

        @Override
        public void onFailure(Call<T> call, Throwable t) {
            MLog.e(TAG, request_class_name + " Response Failure", t);
            EventBus.getDefault().post(new ErrorVo<>(transaction, event_class_name, 10000, "Network Error"));
        }
    };
}
