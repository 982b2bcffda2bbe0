/*
 * Checks a server for a newer system image, keeps one update package at a fixed path, verifies it
 * against a server-supplied MD5 and hands it to the recovery system for install. The single
 * instance registers on EventBus when it is built. checkNewVersion sends a request whose reply is
 * handled by onOtaCheck, which compares versions, tells the UI and the launcher, and for forced
 * upgrades either opens ForceUpdateActivity or starts downloadOtaFile. The download is one
 * DownInfo record driven by HttpDownManager, and its listener posts progress, success and failure
 * events. Every MD5 check compares against whatever currentOtaFileMd5 holds at that moment.
 */
package com.dortevex.ota.logic;

import android.content.Context;
import android.content.Intent;
import android.hardware.projector.ProjectorManager;
import android.os.RecoverySystem;
import android.os.SystemProperties;
import android.text.TextUtils;

import com.arasthel.asyncjob.AsyncJob;
import com.dortevex.base.log.MLog;
import com.dortevex.base.network.Network;
import com.dortevex.base.ui.Transactions;
import com.dortevex.base.util.FileUtil;
import com.dortevex.ota.MD5Util;
import com.dortevex.ota.event.Md5CheckFailEvent;
import com.dortevex.ota.event.NewVersionEvent;
import com.dortevex.ota.event.OtaDownloadFailEvent;
import com.dortevex.ota.event.OtaDownloadSuccessEvent;
import com.dortevex.ota.event.OtaProgressUpdateEvent;
import com.dortevex.ota.model.CheckUpdateRequest;
import com.dortevex.ota.model.CheckUpdateResponse;
import com.dortevex.ota.rxdownload.download.DownInfo;
import com.dortevex.ota.rxdownload.download.DownState;
import com.dortevex.ota.rxdownload.download.HttpDownManager;
import com.dortevex.ota.rxdownload.listener.HttpDownOnNextListener;
import com.dortevex.ota.rxdownload.utils.DbDownUtil;
import com.dortevex.ota.ui.ForceUpdateActivity;
import com.dortevex.ota.vo.CheckUpdateVo;

import java.io.File;

import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;

public class OtaManager {
    private Context context;
    private IOtaNetwork otaNetwork;
    private Transactions transactions;
    private String TAG = "OtaManager";
    /**
     * Download, MD5 check, delete and install all build the same path from OTA_FILE_PATH +
     * OTA_FILE_NAME, so changing either field moves every one of those steps together.
     */
    private String OTA_FILE_PATH = "/data/ota_package/";
    private String OTA_FILE_NAME = "update_signed.zip";
    /**
     * Set when a download starts and copied into every progress event; together with isDownloading
     * it stops a second download of the same URL.
     */
    private static volatile String currentDownloadUrl = "";
    private static volatile String currentOtaFileMd5 = "";
    /**
     * Set true only in rxDownload after the space check passes, and cleared by the listener's
     * onNext, onComplete, onError, onPause and onStop.
     */
    private static volatile boolean isDownloading = false;
    private static volatile OtaManager instance;
    private static volatile Call<ResponseBody> currentDownloadCall;
    private HttpDownManager manager;
    private DbDownUtil dbUtil;
    /**
     * The record last built by getOtaDownInfo; updateOtaDownInfo writes this object back to the
     * database.
     */
    private DownInfo otaDownInfo;
    /**
     * One fixed id means there is only ever one OTA download row, and a new URL overwrites it
     * rather than adding a second row.
     */
    private long otaId = 1000;
    /*
    升级包放在/data/ota_package/ 下，剩余空间大于本字段定义的余量时才开始下载
    */
    public static final long LEFT_STORAGE_SPACE = 500 * 1024 * 1024;


    /**
     * The context is kept for broadcasts, activity starts and RecoverySystem. Registering on
     * EventBus here is what lets onOtaCheck receive CheckUpdateVo posts.
     */
    private OtaManager(Context context) {
        this.context = context;
        otaNetwork = Network.getRetrofit().create(IOtaNetwork.class);

        initRxDownload();
        //注册eventbus广播
        EventBus.getDefault().register(this);
    }

    //单例模式
    public static OtaManager getInstance(Context context) {
        // Double-checked locking on the volatile field builds the instance once. Only the first
        // caller's context is kept, and later callers' contexts are ignored.
        if (instance == null) {
            synchronized (OtaManager.class) {
                if (instance == null) {
                    instance = new OtaManager(context);
                }
            }
        }
        return instance;
    }

    //检查更新后返回结果回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOtaCheck(final CheckUpdateVo vo) {
        MLog.e(TAG, "onOtaCheck()");
        // transactions stays null until the no-argument checkNewVersion runs, so until then every
        // response is logged and dropped. After that, each response must pass isMyTransaction.
        if (transactions != null && transactions.isMyTransaction(vo)) {
            MLog.d(TAG, "onOtaCheck");
            final CheckUpdateResponse response = (CheckUpdateResponse) vo.response;
            if (response == null) {
                MLog.e(TAG, "response is null");
            } else {
                final CheckUpdateResponse.VersionInfo versionInfo = response.getPatch_package();
                if (versionInfo != null) {
                    // Stored statically for the later checks in checkLocalOtaFileMD5,
                    // downloadOtaFile and installOta. If patch_package is absent, the previous MD5
                    // stays in place.
                    currentOtaFileMd5 = versionInfo.getFile_md5();
                }
                MLog.d(TAG, "current_version: " + response.current_version);
                MLog.d(TAG, "rom_version:" + response.rom_version);
                MLog.d(TAG, "ota file path:" + OTA_FILE_PATH + OTA_FILE_NAME);
                //判断版本号，若服务器更高，才需要升级
                if (response.current_version >= response.rom_version) {
                    //当前升级场景不需要OTA升级
                    MLog.e(TAG, "不需要OTA升级");
                    // Reached when current_version is at least rom_version, for example 206
                    // against 205. Any leftover package is then removed so a stale image is not
                    // installed later.
                    deleteOtaPackage();
                    return;
                }
                //如果需要升级，通知界面处理
                MLog.e(TAG, "通知界面显示新版本");
                // The UI event and the launcher broadcast are sent before any MD5 or download
                // decision, so they fire whether or not a download follows.
                EventBus.getDefault().post(new NewVersionEvent());
                //向Launcher通知有新版本
                Intent intent = new Intent();
                intent.setAction("com.dortevex.launcher.ota");
                intent.setPackage("com.dortevex.launcher");
                intent.putExtra("action", "new");
                context.sendBroadcast(intent);
                //判断MD5，如果本地的MD5与服务器MD5不一致且为强制升级，则重新下载
                AsyncJob.doInBackground(new AsyncJob.OnBackgroundJob() {
                    @Override
                    public void doOnBackground() {
                        try {
                            // Hashing the package runs in the background job. Valid package and
                            // forced upgrade opens ForceUpdateActivity. Invalid package and forced
                            // upgrade starts a download. In every non-forced case nothing is
                            // downloaded.
                            boolean isPass = checkLocalOtaFileMD5();
                            if (isPass) {
                                MLog.d(TAG, "通过MD5验证");
                                if (response.force_upgrade) {
                                    Intent intent = new Intent(context, ForceUpdateActivity.class);
                                    // The stored context need not be an Activity, and starting an
                                    // activity from a non-Activity context requires
                                    // FLAG_ACTIVITY_NEW_TASK.
                                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    context.startActivity(intent);
                                }
                            } else if (response.force_upgrade) {
                                MLog.d(TAG, "强制升级自动下载ota升级包" + "1");
                                if (versionInfo != null) {
                                    MLog.d(TAG, "强制升级自动下载ota升级包" + "2");
                                    // downloadOtaFile repeats the MD5 check itself, and it returns
                                    // at once if the same URL is already downloading.
                                    downloadOtaFile(versionInfo.file_path, versionInfo.getFile_size());
                                } else {
                                    MLog.e(TAG, "versionInfo is null");
                                }
                            } else {
                                MLog.d(TAG, "非强制升级，不自动下载升级包");
                            }
                        } catch (Exception e) {
                            // Failures here are only logged, and no event reaches the UI.
                            MLog.e(TAG, e);
                        }
                    }
                });

            }
        } else {
            MLog.e(TAG, "is not MyTransaction");
        }
    }

    /*
    删除OTA升级包
     */
    public void deleteOtaPackage() {
        MLog.i(TAG, "deleteOtaPackage");
        AsyncJob.doInBackground(new AsyncJob.OnBackgroundJob() {
            @Override
            public void doOnBackground() {
                try {
                    File otaFile = new File(OTA_FILE_PATH + OTA_FILE_NAME);
                    if (otaFile.exists()) {
                        MLog.e(TAG, "不需要OTA升级时，如果存在已下载的ota安装包，删除。");
                        // The boolean result of delete is ignored, so a failed delete is not
                        // reported.
                        otaFile.delete();
                    } else {
                        MLog.e(TAG, "deleteOtaPackage otaFile not exist");
                    }
                } catch (Exception e) {
                    MLog.e(TAG, e);
                }
            }
        });
    }

    /*
        检查更新请求
      */
    public void checkNewVersion() {
        // Created once and then reused, so responses to every later request can still be matched
        // in onOtaCheck.
        if (transactions == null) {
            transactions = new Transactions();
        }

        checkNewVersion(transactions.createTransaction());
    }


    /*
     检查更新请求
   */
    public void checkNewVersionGms(String transaction) {
        // Same as checkNewVersion(String), except that "100" is put in front of the version
        // property, so 205 becomes 100205. Integer.parseInt throws NumberFormatException on a
        // non-numeric property, and it is not caught here.
        final String display_sn = "NEBULA_D2311_D2312";
        CheckUpdateRequest req = new CheckUpdateRequest(transaction);
        req.setDisplay_sn(display_sn);
        //OtaTest模式使用测试ROM名称
        boolean isOtaTestMode = OtaUtils.getOtaTest(context);
        MLog.d(TAG, "isOtaTestMode : " + isOtaTestMode);
        if (isOtaTestMode) {
            req.setRom_name("NBUI_M1_TEST");
        } else {
            req.setRom_name("NBUI_M1");
        }
        //版本号需要拼接（"100"+ro.build.ota.version），例：原来版本为205，则版本号为100205
        String rom = "100" + SystemProperties.get("ro.build.ota.version");
        MLog.d("NBUI_Ota", "11ro.build.ota.version = " + rom);
        req.setRom_version(Integer.parseInt(rom));
        Call<CheckUpdateResponse> call = otaNetwork.checkNewVersion(req);
        // The request is carried with a new CheckUpdateVo, the type that onOtaCheck subscribes to.
        call.enqueue(new Network.NetworkCallBack<>(req, new CheckUpdateVo()));
    }

    /*
      检查更新请求
    */
    public void checkNewVersion(String transaction) {
        final String display_sn = "NEBULA_D2311_D2312";
        CheckUpdateRequest req = new CheckUpdateRequest(transaction);
        req.setDisplay_sn(display_sn);
        //OtaTest模式使用测试ROM名称
        boolean isOtaTestMode = OtaUtils.getOtaTest(context);
        MLog.d(TAG, "isOtaTestMode : " + isOtaTestMode);
        if (isOtaTestMode) {
            req.setRom_name("NBUI_M1_TEST");
        } else {
            req.setRom_name("NBUI_M1");
        }
        // The property is sent unchanged. A non-numeric value makes parseInt throw to the caller
        // before any request is sent.
        String rom = SystemProperties.get("ro.build.ota.version");
        MLog.d("NBUI_Ota", "ro.build.ota.version = " + rom);
        req.setRom_version(Integer.parseInt(rom));
        Call<CheckUpdateResponse> call = otaNetwork.checkNewVersion(req);
        call.enqueue(new Network.NetworkCallBack<>(req, new CheckUpdateVo()));
    }


    public static boolean isDownloading() {
        return isDownloading;
    }

    public static String getCurrentOtaFileMd5() {
        return currentOtaFileMd5;
    }

    public static void setCurrentOtaFileMd5(String currentOtaFileMd5) {
        OtaManager.currentOtaFileMd5 = currentOtaFileMd5;
    }

    /*检验本地ota升级包是否正确，是否完整下载
    以及正确性校验
    */
    public boolean checkLocalOtaFileMD5() {
        File file = new File(OTA_FILE_PATH + OTA_FILE_NAME);
        MLog.d(TAG, "currentOtaFileMd5:" + currentOtaFileMd5);
        // Callers read false as "missing, partial or corrupt", and then either re-download or
        // delete the file.
        return MD5Util.checkMD5(currentOtaFileMd5, file);
    }

    /*
   安装OTA升级包
    */
    public void installOta() {
        AsyncJob.doInBackground(new AsyncJob.OnBackgroundJob() {
            @Override
            public void doOnBackground() {
                try {
                    // The check runs again just before install, so a file changed after download
                    // is caught here.
                    boolean isPass = checkLocalOtaFileMD5();
                    if (isPass) {
                        MLog.d(TAG, "通过MD5验证，开始重启安装OTA包");
                        // The property is written before installPackage, because installPackage
                        // reboots into recovery and nothing after it is expected to run.
                        ProjectorManager.getInstance().SetSystemPropertity("persist.service.preinstall", "1");
                        RecoverySystem.installPackage(context, new File(OTA_FILE_PATH + OTA_FILE_NAME));
                    } else {
                        MLog.e(TAG, "MD5 Check failed!");
                        // A file that fails the check is deleted so the next download starts from
                        // zero, and Md5CheckFailEvent tells the UI.
                        File file = new File(OTA_FILE_PATH + OTA_FILE_NAME);
                        if (file.exists()) {
                            file.delete();
                        }
                        EventBus.getDefault().post(new Md5CheckFailEvent());
                    }
                } catch (Exception e) {
                    MLog.e(TAG, e);
                }
            }
        });

    }

    /*
    安装OTA升级包, 不判断MD5
     */
    public void installOtaDirect() {
        // Skips the MD5 check entirely and installs whatever file is at the path.
        AsyncJob.doInBackground(new AsyncJob.OnBackgroundJob() {
            @Override
            public void doOnBackground() {
                try {
                    MLog.d(TAG, "直接安装OTA升级包");
                    ProjectorManager.getInstance().SetSystemPropertity("persist.service.preinstall", "1");
                    RecoverySystem.installPackage(context, new File(OTA_FILE_PATH + OTA_FILE_NAME));
                } catch (Exception e) {
                    MLog.e(TAG, e);
                }
            }
        });

    }


    /**
     * 初始化数据
     */
    private void initRxDownload() {
        manager = HttpDownManager.getInstance();
        dbUtil = DbDownUtil.getInstance();
    }


    /**
     * Loads the otaId row. If there is no row, or its URL differs from fileUrl, the partial file
     * is deleted and a fresh START record is saved or updated, then read back; if the read returns
     * null, the in-memory record is used.
     */
    private DownInfo getOtaDownInfo(String fileUrl) {
        otaDownInfo = dbUtil.queryDownBy(otaId);
        MLog.d(TAG, "OTA下载信息  fileUrl:" + fileUrl);
        if (otaDownInfo != null) {
            MLog.d(TAG, "数据库查询到的OTA下载信息  fileUrl:" + otaDownInfo.getUrl());
        } else {
            MLog.d(TAG, "数据库查询到的OTA下载信息 otaDownInfo is null ");
        }
        File outputFile = new File(OTA_FILE_PATH + OTA_FILE_NAME);
        // TextUtils.equals treats a null URL on either side safely instead of throwing.
        if (otaDownInfo == null || !TextUtils.equals(fileUrl, otaDownInfo.getUrl())) {
            deleteOriginalFile();
            DownInfo newDownInfo = new DownInfo(fileUrl);
            newDownInfo.setId(otaId);
            newDownInfo.setState(DownState.START);
            newDownInfo.setSavePath(outputFile.getAbsolutePath());
            if (otaDownInfo == null) {
                MLog.d(TAG, "  dbUtil.save()");
                dbUtil.save(newDownInfo);
            } else {
                MLog.d(TAG, " dbUtil.update()");
                dbUtil.update(newDownInfo);
            }
            otaDownInfo = dbUtil.queryDownBy(otaId);
            if (otaDownInfo == null) {
                MLog.d(TAG, " otaDownInfo is null");
                otaDownInfo = newDownInfo;
            } else {
                MLog.d(TAG, " otaDownInfo is not null");
            }
        }

        MLog.d(TAG, " otaDownInfo 100");
        // The file must hold at least the bytes the record claims. For example, if 300 MB is
        // recorded but the file holds 200 MB, the record is reset to zero and the file deleted, so
        // the download restarts from the beginning.
        if (!outputFile.exists() || FileUtil.getFileSize(outputFile) < otaDownInfo.getReadLength()) {
            otaDownInfo.setState(DownState.START);
            otaDownInfo.setReadLength(0);
            otaDownInfo.setCountLength(0);
            deleteOriginalFile();
        }
        MLog.d(TAG, "OTA包文件是否存在:" + outputFile.exists());
        MLog.d(TAG, "OTA包文件大小:" + FileUtil.getFileSize(outputFile));
        MLog.d(TAG, "OTA包文件数据库记录的已下载长度:" + otaDownInfo.getReadLength());
        //设置监听，便于更新进度
        otaDownInfo.setListener(httpDownOnNextListener);
        MLog.d(TAG, "OTA下载信息:\n" + otaDownInfo.toString());
        return otaDownInfo;
    }

    private void deleteOriginalFile() {
        File file = new File(OTA_FILE_PATH + OTA_FILE_NAME);
        if (file.exists()) {
            file.delete();
        }
    }

    /**
     * Runs the database write in the background and chooses save or update by whether the row
     * exists. updateProgress calls it each time the whole-number percentage changes.
     */
    public void updateOtaDownInfo() {
        AsyncJob.doInBackground(new AsyncJob.OnBackgroundJob() {
            @Override
            public void doOnBackground() {
                if (otaDownInfo != null) {
                    DownInfo downInfo = dbUtil.queryDownBy(otaId);
                    if (downInfo == null) {
                        MLog.d(TAG, "updateOtaDownInfo dbUtil.save() downInfo is null");
                        dbUtil.save(otaDownInfo);
                    } else {
                        dbUtil.update(otaDownInfo);
                    }
                }
            }
        });
    }

    /*下载指定的版本的ota升级包
    * @fileUrl 下载地址
    * @fileSize 文件大小，用于判断剩余的存储空间是否足够
    * */
    public synchronized void downloadOtaFile(String fileUrl, long fileSize) {
        //同一地址正在下载时不再重复下载
        if (isDownloading && TextUtils.equals(currentDownloadUrl, fileUrl)) {
            //有版本正在下载
            MLog.d(TAG, "some version is downloading... currentDownloadUrl: " + currentDownloadUrl + " fileUrl: " + fileUrl);
            // Returns silently, with no event, when the same URL is in flight. A different URL
            // carries on, and rxDownload overwrites the single record.
            return;
        }
        AsyncJob.doInBackground(new AsyncJob.OnBackgroundJob() {
            @Override
            public void doOnBackground() {
                try {
                    boolean isPass = checkLocalOtaFileMD5();
                    if (isPass) {
                        MLog.d(TAG, "通过MD5验证，包已经下载好了，不用重新下载");
                        OtaDownloadSuccessEvent event = new OtaDownloadSuccessEvent();
                        // isLocalFinish marks a success that came from the file already on disk
                        // rather than from a new transfer.
                        event.isLocalFinish = true;
                        EventBus.getDefault().post(event);
                    } else {
                        MLog.e(TAG, "MD5 Check failed!");
                        rxDownload(fileUrl, fileSize);
                    }
                } catch (Exception e) {
                    MLog.e(TAG, e);
                }
            }
        });

    }

    private synchronized void rxDownload(String fileUrl, long fileSize) {
        DownInfo downInfo = getOtaDownInfo(fileUrl);
        // rxDownload runs only after the MD5 check failed, so a record marked FINISH describes a
        // bad file. It is reset and the file deleted.
        if (downInfo.getState() == DownState.FINISH) {
            //已完成的下载记录需重置后重新下载
            deleteOriginalFile();
            downInfo.setState(DownState.START);
            downInfo.setReadLength(0);
            downInfo.setCountLength(0);
        }
        long availableSize = FileUtil.getAvailableInternalMemorySize();
        //下载前的预检，需要保证剩余的磁盘空间>文件剩余size+500M
        MLog.i(TAG, "rxDownload availableSize:" + availableSize);
        MLog.i(TAG, "rxDownload fileSize:" + fileSize + " extraSize:" + LEFT_STORAGE_SPACE + " downInfo.getReadLength():" + downInfo.getReadLength());
        // Free space must cover the remaining bytes plus the 500 MB reserve. For example, a 1024
        // MB file with 200 MB already read needs 1024 + 500 - 200 = 1324 MB free.
        if (fileSize + LEFT_STORAGE_SPACE - downInfo.getReadLength() > availableSize) {
            MLog.e(TAG, "rxDownload 1 磁盘空间不足！");
            //下载前检测存储空间不足，提前返回
            OtaDownloadFailEvent event = new OtaDownloadFailEvent();
            event.reason = OtaDownloadFailEvent.STORAGE_NOT_ENOUGH;
            EventBus.getDefault().post(event);
            MLog.e(TAG, "rxDownload 2 磁盘空间不足！");
            return;
        } else {
            // The flag and URL are set before startDown so the first progress events already carry
            // the URL.
            isDownloading = true;
            currentDownloadUrl = fileUrl;
            manager.startDown(downInfo);
            // Pushes the resumed percentage at once, since the library does not report saved
            // progress on its own.
            notifyProgressUI(downInfo);
        }
    }

    /**
     * 第一次录取数据库中的进度的时候，不在onNext中回调的，因此需要手动去更新一次。
     */
    public void notifyProgressUI(DownInfo downInfo) {
        if (downInfo != null) {
            int progress = 0;
            if (downInfo.getCountLength() != 0) {
                // For example, readLength 150 and countLength 600 give 25. A countLength of 0
                // leaves the value at 0 instead of dividing.
                progress = (int) (downInfo.getReadLength() * 1f / downInfo.getCountLength() * 100);
            }
            MLog.d(TAG, "notifyProgressUI " + "提示:progress:" + progress);
            OtaProgressUpdateEvent event = new OtaProgressUpdateEvent();
            event.progress = progress;
            event.downloadUrl = currentDownloadUrl;
            EventBus.getDefault().post(event);
        } else {
            MLog.d(TAG, "notifyProgressUI downInfo is null");
        }
    }

    //刷新重进时需要的下载进度， 与rxdownload 库无关。
    public void refreshProgress() {
        // Re-posts the last percentage seen by updateProgress with the current URL, so a reopened
        // screen can redraw the bar without querying the database.
        MLog.d(TAG, "refreshProgress " + "提示:progress:" + oldProcess);
        OtaProgressUpdateEvent event = new OtaProgressUpdateEvent();
        event.progress = oldProcess;
        event.downloadUrl = currentDownloadUrl;
        EventBus.getDefault().post(event);
    }

    /**
     * oldProcess holds the last posted percentage, and onStart resets both values to 0.
     */
    public int oldProcess = 0;
    public int newProcess = 0;

    /*
    rxdownload回调
    * */
    HttpDownOnNextListener<DownInfo> httpDownOnNextListener = new HttpDownOnNextListener<DownInfo>() {
        @Override
        public void onNext(DownInfo downInfo) {
            MLog.d(TAG, "onNext " + "提示：下载完成");
            // Only clears the flag. The success event is posted in onComplete.
            isDownloading = false;
        }

        @Override
        public void onStart() {
            oldProcess = 0;
            newProcess = 0;

            MLog.d(TAG, "提示:开始下载");
        }

        @Override
        public void onComplete() {
            MLog.d(TAG, "提示：下载结束");
            EventBus.getDefault().post(new OtaDownloadSuccessEvent());
            isDownloading = false;
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            MLog.e(TAG, "失败:" + e.toString());
            // No reason is set on this event, which tells it apart from the storage failure posted
            // by rxDownload.
            EventBus.getDefault().post(new OtaDownloadFailEvent());
            isDownloading = false;

        }

        @Override
        public void onPause() {
            super.onPause();
            MLog.d(TAG, "提示:" + "暂停");
            // Clearing the flag on pause and stop lets downloadOtaFile restart the same URL.
            isDownloading = false;
        }

        @Override
        public void onStop() {
            super.onStop();
            MLog.d(TAG, "提示:" + "下载任务停止");
            isDownloading = false;
        }

        @Override
        public void updateProgress(long readLength, long countLength) {
            // For example, 512 of 1024 bytes gives 50. Events and database writes happen only when
            // the whole-number percentage changes, so each download posts at most about 101 of
            // them.
            newProcess = (int) (readLength * 1F / countLength * 100);
            if (oldProcess != newProcess) {
                MLog.d(TAG, "提示:oldProcess:" + oldProcess + "   " + "newProcess：" + newProcess);
                OtaProgressUpdateEvent event = new OtaProgressUpdateEvent();
                event.progress = newProcess;
                event.downloadUrl = currentDownloadUrl;
                EventBus.getDefault().post(event);
                updateOtaDownInfo();
            }
            oldProcess = newProcess;
        }
    };


}
