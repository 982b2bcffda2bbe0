/*
 * Helpers for the resumable downloader: a connectivity check, a base-URL extractor for Retrofit,
 * and writeCache. writeCache streams a response body into a file, starting at the offset already
 * downloaded. It splits the remaining length into memory-mapped windows of at most blockSize bytes
 * and fills them in order. The read and total lengths in DownInfo decide where the data goes.
 */
package com.dortevex.ota.rxdownload.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dortevex.base.log.MLog;
import com.dortevex.ota.rxdownload.download.DownInfo;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;

import okhttp3.ResponseBody;

public class AppUtil {

    private static final String TAG = "AppUtil";

    /**
     * Size of each mapped window, 268,435,456 bytes. It is public and not final, so changing it
     * affects how later writeCache calls split a file.
     */
    public static int blockSize = 256 * 1024 * 1024;//256MB

    /**
     * 判断网络是否可用
     */
    public static boolean isNetworkAvailable(Context context) {
        // Any exception from the service lookup is swallowed and reported as no network.
        boolean available = false;
        try {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivityManager != null) {
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // Needs an active network that is both connected and in the CONNECTED state.
                if (networkInfo != null && networkInfo.isConnected() && networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    available = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return available;
    }

    /**
     * 获取baseUrl,配合Retrofit使用必须以'/'结尾
     */
    public static String getBasUrl(String url) {
        String head = "";
        int index = url.indexOf("://");
        if (index != -1) {
            head = url.substring(0, index + 3);
            url = url.substring(index + 3);
        }

        index = url.indexOf("/");
        if (index != -1) {
            url = url.substring(0, index + 1);
        }

        return head + url;
    }

    /**
     * 写入文件中
     */
    public static void writeCache(ResponseBody responseBody, File file, DownInfo downInfo) throws IOException{

        FileChannel channelOut = null;
        RandomAccessFile randomAccessFile = null;
        try {
            if (!file.getParentFile().exists())
                file.getParentFile().mkdirs();

            long allLength = 0;
            // A count length of 0 means the total is not known yet, so the response's
            // Content-Length is used; OkHttp returns -1 when that header is missing.
            if (downInfo.getCountLength() == 0) {
                allLength = responseBody.contentLength();
            } else {
                allLength = downInfo.getCountLength();
            }

            //缓存文件
            randomAccessFile = new RandomAccessFile(file, "rwd");
            channelOut = randomAccessFile.getChannel();

            //使用缓存文件进行分块
            long number = 0; //分块数量
            // Only the bytes not yet downloaded are mapped, beginning at file offset readLength.
            long total = allLength- downInfo.getReadLength(); //剩余总长度
            MLog.e(TAG, "ReadLength:" + downInfo.getReadLength() + "allLength:" + allLength + "total length:" + total);

            // Example: 600 MB remaining with 256 MB blocks gives ceil(2.34) = 3 windows of 256,
            // 256 and 88 MB. A remaining length of 0 gives 0 windows, and nothing is mapped.
            number = (long) (Math.ceil((double)total/blockSize));
            MLog.e(TAG, "number is:" + number);
            MappedByteBuffer[] mappedBufferArray = new MappedByteBuffer[(int) number];
            long readLength = downInfo.getReadLength();
            long preLength = 0; //记录上一次存放的总长度
            long region = blockSize; //内存映射块大小
            for (int i = 0; i < number;i++) {
                // Only the last window shrinks to the leftover length; all earlier ones are a full
                // blockSize.
                if (total-preLength < blockSize) {
                    region = total - preLength;
                }
                MLog.e(TAG, "readLength + preLength :" + (readLength + preLength) + "regionSize : " + region);
                // Mapping a READ_WRITE region past the end of the file makes the file larger to
                // cover it, so the file reaches its full length before any data arrives.
                mappedBufferArray[i] = channelOut.map(FileChannel.MapMode.READ_WRITE, readLength + preLength, region);
                preLength = preLength + region;
            }

            byte[] buffer = new byte[8192];
            int len;
            int index = 0;
            // Bytes already written into the window at index.
            long record = 0;
            while ((len = responseBody.byteStream().read(buffer)) != -1) {

                // When this chunk reaches or crosses the window boundary, its first pre bytes
                // finish window index and the rest start window index+1. Example: record
                // 268,430,000 and len 8192 give pre 5,456, and 2,736 bytes go to the next window.
                if (record+len >= blockSize) {//应该写第 index块
                    int pre = (int) (blockSize - record); //前一块应该写的长度
                    MLog.e(TAG, "preData:" + pre);
                    MLog.e(TAG, "len:" + len);
                    MLog.e(TAG, "record:" + record);
                    MLog.e(TAG, "position():" + mappedBufferArray[index].position());
                    MLog.e(TAG, "111 record + len is :" + (record + len));

                    if (index<number) {
                        //写入前一块
                        MLog.e(TAG, "111 position():" + mappedBufferArray[index].position());
                        MLog.e(TAG, "111 size:" + pre + " start: 0");
                        mappedBufferArray[index].put(buffer,0, pre);
                        MLog.e(TAG, "111 after put");

                        if (index+1 < number) {
                            MLog.e(TAG, "222 position():" + mappedBufferArray[index+1].position());
                            MLog.e(TAG, "222 size:" + (len-pre) + " start: " + pre);
                            // A chunk that ends exactly on the boundary leaves nothing for the
                            // next window.
                            if (pre == len) {
                                MLog.e(TAG, "222 preData == len do nothing");
                            } else {
                                mappedBufferArray[index+1].put(buffer, pre,len-pre);
                                MLog.e(TAG, "222 after put");
                            }
                            // The next window already holds len - pre bytes, so its count starts
                            // from there.
                            record = len-pre;
                        } else {
                            record = 0;
                        }
                        // clear() only resets this buffer's position and limit; the bytes already
                        // written stay in the mapped file.
                        mappedBufferArray[index].clear();
                        index++;
                        MLog.e(TAG, "index:" + index + "  record:" + record);
                    } else {
                        MLog.e(TAG, "111 index < number  index:" + index + "  number:" + number);
                        // Data that arrives after every window is filled is dropped, and the read
                        // loop ends.
                        break;
                    }
                } else {
                    if (index < number) {//后面还有块
                        mappedBufferArray[index].put(buffer,0,len);
                        record = record + len;
                    } else {
                        MLog.e(TAG, "index < number  index:" + index + "  number:" + number);
                        break;
                    }
                }
            }
        } catch (Exception e){
            MLog.e(TAG, "exception throw e:" + e.toString());
            // Rethrown after logging so the caller sees the failure; the finally block still
            // closes the stream, the channel and the file.
            throw e;
        } finally {
            try {
                // Errors while closing are only logged, so they never replace an exception from
                // the try block.
                responseBody.byteStream().close();
                if (channelOut != null) {
                    MLog.e(TAG, "finally close channelOut");
                    channelOut.close();
                } else {
                    MLog.e(TAG, "finally channelOut is null");
                }

                if (randomAccessFile != null) {
                    MLog.e(TAG, "finally close randomAccessFile");
                    randomAccessFile.close();
                } else {
                    MLog.e(TAG, "finally randomAccessFile is null");
                }

            } catch (Exception e) {
                MLog.e(TAG, "finally close exception :" + e.toString());
            }
        }

    }
}
