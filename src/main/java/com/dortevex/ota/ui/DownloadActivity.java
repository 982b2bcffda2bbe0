/*
 * Shows the progress of an over-the-air update download and then lets the user start the install.
 * onCreate reads the package URL, size and version name from the launching Intent. It then either
 * starts a download through OtaManager or, when one is already running, asks OtaManager to refresh
 * progress. Results arrive as EventBus events on the main thread, and each handler switches which
 * views are visible: progress while downloading, a reboot button on success, and a retry button on
 * a download or MD5 failure. The reboot click checks battery level and free storage before
 * installing, and the back key is ignored until a download has succeeded.
 */
package com.dortevex.ota.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.daimajia.numberprogressbar.NumberProgressBar;
import com.dortevex.base.log.MLog;
import com.dortevex.base.statistics.Statistics;
import com.dortevex.base.ui.BaseActivity;
import com.dortevex.base.util.FileUtil;
import com.dortevex.ota.R;
import com.dortevex.ota.Stat;
import com.dortevex.ota.event.Md5CheckFailEvent;
import com.dortevex.ota.event.OtaDownloadFailEvent;
import com.dortevex.ota.event.OtaDownloadSuccessEvent;
import com.dortevex.ota.event.OtaProgressUpdateEvent;
import com.dortevex.ota.logic.OtaBatteryLogic;
import com.dortevex.ota.logic.OtaManager;
import com.dortevex.ota.logic.PowerStatusManager;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DownloadActivity extends BaseActivity{

    /**
     * Intent extra keys a launcher must fill; only DOWNLOAD_URL is required, because an empty URL
     * closes the screen at once.
     */
    public static final String DOWNLOAD_URL = "download_url";
    public static final String DOWNLOAD_SIZE = "download_size";

    public static final String DOWNLOAD_VERSION = "download_version";
    public static final String DOWNLOAD_VERSION_NAME = "download_version_name";

    @BindView(R.id.downloadTitle)
    TextView downloadTitle;

    @BindView(R.id.progress_bar)
    NumberProgressBar progress_bar;

    @BindView(R.id.cancel)
    Button cancel;

    @BindView(R.id.completeTip)
    TextView completeTip;

    @BindView(R.id.reboot)
    Button reboot;

    @BindView(R.id.tryAgain)
    Button tryAgain;

    @BindView(R.id.verifyLayout)
    RelativeLayout verifyLayout;

    @BindView(R.id.updateProgressBar)
    ProgressBar updateProgressBar;

    @BindView(R.id.checkMd5Tip)
    TextView checkMd5Tip;


    private String downloadUrl = "";
    /**
     * Defaults to 0 when the extra is absent and is passed unchanged to OtaManager, both on the
     * first start and on retry.
     */
    private long fileSize = 0;

    private int version;
    /**
     * Shown in the downloading title and, after success, as the text of completeTip.
     */
    private String versionName;

    private OtaManager otaManager;
    private OtaBatteryLogic otaBatteryLogic;

    /**
     * 按返回键无效
     */
    private boolean hasDownloadFinish = false;

    @Override
    protected int getLayout() {
        return R.layout.activity_download;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display awake while this window is showing, so the screen does not sleep
        // during a long download.
        super.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Intent intent = getIntent();
        if(intent != null){
            downloadUrl = intent.getStringExtra(DOWNLOAD_URL);
            fileSize = intent.getLongExtra(DOWNLOAD_SIZE, 0);

            version = intent.getIntExtra(DOWNLOAD_VERSION, 2);
            versionName = intent.getStringExtra(DOWNLOAD_VERSION_NAME);

            // An empty or missing URL finishes the activity before any statistics call or download
            // is made.
            if(TextUtils.isEmpty(downloadUrl)){
                MLog.e(TAG, "downloadUrl is null");
                finish();
                return;
            }
        }
        // The focus listeners must be attached before cancel.requestFocus() at the end of
        // onCreate, so the first focused button already gets its enlarged style.
        onFocusChange(cancel);
        onFocusChange(reboot);
        onFocusChange(tryAgain);

        otaManager = OtaManager.getInstance(getApplicationContext());
        otaBatteryLogic = new OtaBatteryLogic(this, handler);
        // The running-download check lets a reopened screen attach to a download in progress
        // instead of starting a second one. The download statistic is reported only when this
        // screen starts a new download.
        if(!OtaManager.isDownloading()){
            MLog.d(TAG, "otaManager.isDownloading() false");
            reportOtaDownload();
            otaManager.downloadOtaFile(downloadUrl, fileSize);
        }else {
            otaManager.refreshProgress();
            MLog.d(TAG, "otaManager.isDownloading() true");
        }

        downloadTitle.setText(Html.fromHtml(getResources().getString(R.string.ota_downloading_update) + " <font color='#00999A'>" + versionName + "</font>"));
        cancel.requestFocus();
    }

    /**
     * Sends one download-start statistic; onRetryClick does not call it.
     */
    private void reportOtaDownload() {
        HashMap<String, String> params = new HashMap<>();
        params.put(Stat.OTA_UPDATE_ACTION, Stat.OTA_UPDATE_DOWNLOAD);
        Statistics.report(Stat.OTA_UPDATE, params);
    }

    /**
     * A focused button gets dark text at size 28 and a 310x60 pixel box; an unfocused one gets
     * light text at size 26 and 290x50. The cast requires each button's parent to be a
     * RelativeLayout, or the first focus change throws ClassCastException.
     */
    private void onFocusChange(final Button button){
        button.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button.getLayoutParams();
                if (hasFocus) {
                    button.setTextColor(getResources().getColor(R.color.black_323232));
                    button.setTextSize(28);
                    params.width = 310;
                    params.height = 60;
                } else {
                    button.setTextColor(getResources().getColor(R.color.white_F1F1F1));
                    button.setTextSize(26);
                    params.width = 290;
                    params.height = 50;
                }
                button.setLayoutParams(params);
            }
        });
    }

    /**
     * Until onDownloadSuccess sets hasDownloadFinish, back presses return true without reaching
     * the base handling; after that the base class decides.
     */
    @Override
    public boolean onKeyBack() {
        if(hasDownloadFinish) {
            return super.onKeyBack();
        }else {
            return true;
        }
    }

    @OnClick(R.id.cancel)
    public void onCancelClick(){
        finish();
    }
    @OnClick(R.id.reboot)
    public void onRebootClick(){

        long availableSize = FileUtil.getAvailableInternalMemorySize();
        long extraSize = OtaManager.LEFT_STORAGE_SPACE;  // 多申请500M空间
        MLog.d(TAG, "onRebootClick availableSize:" + availableSize);
        MLog.d(TAG, "onRebootClick extraSize:" + extraSize);

        PowerStatusManager powerStatusManager = PowerStatusManager.getInstance();
        MLog.d(TAG, "onRebootClick isPowerConnected:" + powerStatusManager.isPowerConnected());
        MLog.d(TAG, "onRebootClick getPowerLevel:" + powerStatusManager.getPowerLevel());

        // Battery is checked before storage: at a level of 19 the battery dialog appears whatever
        // the free space, and at 20 or more the storage test decides.
        if(powerStatusManager.getPowerLevel() >= 20) {
            // The comparison is strict, so free space exactly equal to LEFT_STORAGE_SPACE still
            // shows the storage dialog.
            if(availableSize > extraSize) {
                // Showing the verify layout and disabling reboot and cancel stops a second install
                // or an exit while installOta runs; onMd5CheckFailEvent re-enables both buttons.
                verifyLayout.setVisibility(View.VISIBLE);
                reboot.setEnabled(false);
                cancel.setEnabled(false);
                reportOtaReboot();
                otaManager.installOta();
            }else {
                MLog.e(TAG, "onRebootClick 剩余空间不足，不能ota重启升级");
                otaBatteryLogic.showStorageShortageDialog();

                // The dialog closes itself after 5000 ms through the activity's handler, so the
                // user need not dismiss it.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(otaBatteryLogic != null) {
                            otaBatteryLogic.removeStorageShortageDialog();
                        }
                    }
                }, 5000);
            }
        }else {
            otaBatteryLogic.showBatteryLowDialog();

            // Same 5000 ms automatic dismissal as the storage dialog, but for the low-battery
            // dialog.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(otaBatteryLogic != null) {
                        otaBatteryLogic.removeBatteryLowDialog();
                    }
                }
            },5000);
        }

    }

    private void reportOtaReboot() {
        HashMap<String, String> params = new HashMap<>();
        params.put(Stat.OTA_UPDATE_ACTION, Stat.OTA_UPDATE_REBOOT);
        Statistics.report(Stat.OTA_UPDATE, params);
    }

    /**
     * Restores the downloading layout, with "..." after the version name, and restarts the
     * download only when none is running. The progress bar keeps its last value until a new
     * progress event arrives.
     */
    @OnClick(R.id.tryAgain)
    public void onRetryClick(){
        downloadTitle.setVisibility(View.VISIBLE);
        progress_bar.setVisibility(View.VISIBLE);
        cancel.setVisibility(View.VISIBLE);
        downloadTitle.setText(Html.fromHtml(getResources().getString(R.string.ota_downloading_update) + " <font color='#00999A'>" + versionName + "...</font>"));

        completeTip.setVisibility(View.INVISIBLE);
        reboot.setVisibility(View.INVISIBLE);
        tryAgain.setVisibility(View.INVISIBLE);
        verifyLayout.setVisibility(View.INVISIBLE);

        if(!OtaManager.isDownloading()){
            MLog.d(TAG, "otaManager.isDownloading() false");
            otaManager.downloadOtaFile(downloadUrl, fileSize);
        }else {
            MLog.d(TAG, "otaManager.isDownloading() true");
        }
    }

    /**
     * Runs on the main thread because it changes views. It puts up the MD5 failure text with a
     * focused retry button, hides reboot and the verify layout, and re-enables the buttons that
     * onRebootClick disabled.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMd5CheckFailEvent(Md5CheckFailEvent event){
        MLog.e(TAG, "onMd5CheckFailEvent fail");

        downloadTitle.setVisibility(View.VISIBLE);
        progress_bar.setVisibility(View.INVISIBLE);
        completeTip.setVisibility(View.INVISIBLE);
        cancel.setVisibility(View.VISIBLE);

        tryAgain.setVisibility(View.VISIBLE);
        downloadTitle.setText(getResources().getString(R.string.ota_check_md5_failed));

        tryAgain.requestFocus();
        reboot.setVisibility(View.INVISIBLE);
        verifyLayout.setVisibility(View.INVISIBLE);

        reboot.setEnabled(true);
        cancel.setEnabled(true);
    }

    /**
     * Passes event.progress straight to the number bar; it runs on the main thread because it
     * touches a view.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadProgressUpdate(OtaProgressUpdateEvent event){
        MLog.d(TAG, "onDownloadProgressUpdate progress:"+event.progress);
        progress_bar.setProgress(event.progress);
    }


    /**
     * Setting hasDownloadFinish here is what lets the back key work again; cancel is hidden, so
     * reboot is the only action left.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadSuccess(OtaDownloadSuccessEvent event){
        hasDownloadFinish = true;

        downloadTitle.setVisibility(View.VISIBLE);
        progress_bar.setVisibility(View.INVISIBLE);
        cancel.setVisibility(View.INVISIBLE);

        downloadTitle.setText(getResources().getString(R.string.ota_download_success));
        completeTip.setVisibility(View.VISIBLE);
        completeTip.setText(versionName);
        reboot.setVisibility(View.VISIBLE);
    }


    /**
     * A reason of STORAGE_NOT_ENOUGH appends the storage message to the failure title, and any
     * other reason shows only the failure text. Retry takes focus in both cases.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onDownloadFail(OtaDownloadFailEvent event){
        MLog.e(TAG, "onDownloadFail");
        downloadTitle.setVisibility(View.VISIBLE);
        progress_bar.setVisibility(View.INVISIBLE);
        completeTip.setVisibility(View.INVISIBLE);
        cancel.setVisibility(View.VISIBLE);

        tryAgain.setVisibility(View.VISIBLE);
        tryAgain.requestFocus();
        if(event.reason == OtaDownloadFailEvent.STORAGE_NOT_ENOUGH){
            downloadTitle.setText(getResources().getString(R.string.ota_download_fail) + getResources().getString(R.string.ota_storage_not_enough));
        }else {
            downloadTitle.setText(getResources().getString(R.string.ota_download_fail));
        }
    }
}
