/*
 * Screen that checks for an OTA update and offers to download it. onCreate sets focus styling on
 * the three buttons, reports a check statistic and asks OtaManager.checkNewVersionGms for a result
 * under a new transaction. The answer arrives as a CheckUpdateVo event in onOtaCheck, which fills
 * downloadUrl, fileSize, version and versionName and sets needUpdate; onDownloadClick later passes
 * those fields to DownloadActivity. A failure arrives as an ErrorVo in onError, which offers
 * tryAgain, and onTryAgainClick reruns the same check under a fresh transaction. onError,
 * onOtaCheck and onTryAgainClick hide every view through resetUI and then show only the ones their
 * case needs.
 */
package com.dortevex.ota.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.OnClick;

import com.dortevex.base.log.MLog;
import com.dortevex.base.statistics.Statistics;
import com.dortevex.base.ui.BaseActivity;
import com.dortevex.base.vo.ErrorVo;
import com.dortevex.ota.R;
import com.dortevex.ota.Stat;
import com.dortevex.ota.event.OtaWriteFailEvent;
import com.dortevex.ota.logic.OtaManager;
import com.dortevex.ota.model.CheckUpdateResponse;
import com.dortevex.ota.vo.CheckUpdateVo;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 检查升级      GMS版本的检查更新界面
 */

public class CheckUpgradeActivityGMS extends BaseActivity {
    @BindView(R.id.currentVersion)
    TextView currentVersion;
    @BindView(R.id.download)
    Button download;

    @BindView(R.id.tryAgain)
    Button tryAgain;

    @BindView(R.id.cancel)
    Button cancel;
    @BindView(R.id.loadingLayout)
    RelativeLayout loadingLayout;

    /**
     * Set by onOtaCheck together with fileSize, version and versionName, and only when the
     * response has a patch package with a non-empty file_path; onDownloadClick forwards all four
     * as intent extras.
     */
    private String downloadUrl = "";
    private long fileSize = 0;
    private String versionName = "";
    private int version;

    CheckUpdateResponse.VersionInfo versionInfo;
    /**
     * True only when the latest result reports current_version below rom_version and also carries
     * a downloadable patch path. It decides whether the download button opens DownloadActivity or
     * closes the screen.
     */
    private boolean needUpdate = false;
    private OtaManager otaManager;

    @Override
    protected int getLayout() {
        return R.layout.activity_check_upgrade_gms;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onFocusChange(download);
        onFocusChange(tryAgain);
        onFocusChange(cancel);

        otaManager = OtaManager.getInstance(getApplicationContext());
        reportOtaUpdate();
        // The transaction created here tags the request, so onOtaCheck can discard results that
        // belong to another transaction.
        otaManager.checkNewVersionGms(transactions.createTransaction());

        currentVersion.setText(versionName);

        // versionName is still empty at this point, so the label shows only the new-version prefix
        // until onOtaCheck rewrites it.
        currentVersion.setText(Html.fromHtml(getResources().getString(R.string.new_version) + ": <font color='#00999A'>" + versionName + "</font>"));
    }

    private void reportOtaUpdate() {
        HashMap<String, String> args = new HashMap<>();
        args.put(Stat.OTA_UPDATE_ACTION, Stat.OTA_UPDATE_CHECK);
        Statistics.report(Stat.OTA_UPDATE, args);
    }

    /**
     * Focused buttons get dark 28sp text and 310x60 pixel params, and unfocused ones get light
     * 26sp text at 290x50. The button's parent must be a RelativeLayout, because its layout params
     * are cast to RelativeLayout.LayoutParams.
     */
    private void onFocusChange(final Button button) {
        button.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) button.getLayoutParams();
                if (hasFocus) {
                    button.setTextColor(getResources().getColor(R.color.black_323232));
                    button.setTextSize(28);
                    layoutParams.width = 310;
                    layoutParams.height = 60;
                } else {
                    button.setTextColor(getResources().getColor(R.color.white_F1F1F1));
                    button.setTextSize(26);
                    layoutParams.width = 290;
                    layoutParams.height = 50;
                }
                // Setting the params again is what makes the changed width and height take effect.
                button.setLayoutParams(layoutParams);
            }
        });
    }

    @OnClick(R.id.download)
    public void onDownloadClick() {
        // When no update is offered, onOtaCheck labels this button cancel, so a click just closes
        // the screen.
        if (needUpdate) {
            Intent intent = new Intent(CheckUpgradeActivityGMS.this, DownloadActivity.class);
            intent.putExtra("download_url", downloadUrl);
            intent.putExtra("download_size", fileSize);
            intent.putExtra("download_version", version);
            intent.putExtra("download_version_name", versionName);
            startActivity(intent);
        } else {
            finish();
        }
    }

    @OnClick(R.id.tryAgain)
    public void onTryAgainClick() {
        // resetUI also hides the loading layout, so it is shown again straight after while the new
        // check runs.
        resetUI();
        loadingLayout.setVisibility(View.VISIBLE);
        otaManager.checkNewVersionGms(transactions.createTransaction());
    }

    @OnClick(R.id.cancel)
    public void onCancelClick() {
        finish();
    }

    private void resetUI() {
        loadingLayout.setVisibility(View.INVISIBLE);
        currentVersion.setVisibility(View.INVISIBLE);
        download.setVisibility(View.INVISIBLE);
        tryAgain.setVisibility(View.INVISIBLE);
        cancel.setVisibility(View.INVISIBLE);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onError(ErrorVo vo) {
        resetUI();
        currentVersion.setVisibility(View.VISIBLE);
        currentVersion.setText(getResources().getString(R.string.ota_check_fail));

        tryAgain.setVisibility(View.VISIBLE);
        cancel.setVisibility(View.VISIBLE);
        tryAgain.requestFocus();
    }

    /**
     * 升级包写入异常，提示用户
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOtaWriteFail(OtaWriteFailEvent event) {
        MLog.d(TAG, "onOtaWriteFail");
        Toast.makeText(this, getResources().getString(R.string.ota_write_fail), Toast.LENGTH_SHORT).show();

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOtaCheck(CheckUpdateVo vo) {
        // Results from any other transaction are logged and dropped, so only the request issued
        // from this screen can change its state.
        if (!transactions.isMyTransaction(vo)) {
            MLog.e(TAG, "onOtaCheck  vo is belong to CheckUpgradeActivity return;");
            return;
        }

        CheckUpdateResponse response = (CheckUpdateResponse) vo.response;
        loadingLayout.setVisibility(View.INVISIBLE);
        // Example: current_version 100 and rom_version 105 give needUpdate true, while equal
        // values or a lower rom_version give false.
        if (response.current_version < response.rom_version) {
            needUpdate = true;
        } else {
            needUpdate = false;
        }
        resetUI();
        if (response.patch_package != null) {
            versionInfo = response.patch_package;

        }

        // A patch package with an empty file_path is handled like a missing package and takes the
        // latest-version branch below.
        if (response.patch_package != null && !TextUtils.isEmpty(response.patch_package.file_path)) {
            downloadUrl = response.patch_package.file_path;
            fileSize = response.patch_package.file_size;
            version = response.rom_version;
            versionName = response.version_name;
            // The expected MD5 is stored on OtaManager statically, so it is in place before
            // DownloadActivity is opened.
            OtaManager.setCurrentOtaFileMd5(response.patch_package.getFile_md5());

            if (needUpdate) {
                currentVersion.setVisibility(View.VISIBLE);
                download.setVisibility(View.VISIBLE);
                currentVersion.setText(Html.fromHtml(getResources().getString(R.string.new_version) + ": <font color='#00999A'>" + versionName + "</font>"));
                download.setText(getResources().getString(R.string.download_now));

                cancel.setVisibility(View.VISIBLE);


            } else {
                currentVersion.setVisibility(View.VISIBLE);
                download.setVisibility(View.VISIBLE);
                currentVersion.setText(getResources().getString(R.string.ota_latest_tip));
                download.setText(getResources().getString(R.string.cancel));
                MLog.i(TAG, "没有新版本1，delete origin ota package");
                // With no newer rom_version, the stored package is deleted, and the download
                // button, relabelled cancel, only closes the screen.
                otaManager.deleteOtaPackage();
            }
        } else {
            currentVersion.setVisibility(View.VISIBLE);
            download.setVisibility(View.VISIBLE);
            currentVersion.setText(getResources().getString(R.string.ota_latest_tip));
            download.setText(getResources().getString(R.string.cancel));
            MLog.i(TAG, "没有新版本2，delete origin ota package");
            otaManager.deleteOtaPackage();
            // Nothing to download, so the button closes the screen
            needUpdate = false;
        }
        // Every branch of a matched result leaves download visible, so it always takes focus.
        download.requestFocus();
    }

}
