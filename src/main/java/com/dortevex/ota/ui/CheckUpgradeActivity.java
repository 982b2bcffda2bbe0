/*
 * Screen that asks OtaManager whether a newer ROM exists. It then shows one of three states: the
 * new version with its notes and a download button, a latest-version notice, or a retry prompt
 * after an error. Results arrive as main-thread EventBus events, and only a CheckUpdateVo from
 * this activity's own transaction is handled. When an update exists, the download button passes
 * the URL, size, version and name to DownloadActivity. Otherwise the button closes the screen, and
 * the stored OTA package is deleted.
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

public class CheckUpgradeActivity extends BaseActivity {

    /**
     * Patch package from the last response; it keeps its earlier value when a response has no
     * patch package.
     */
    CheckUpdateResponse.VersionInfo versionInfo;

    @BindView(R.id.loadingLayout)
    RelativeLayout loadingLayout;

    @BindView(R.id.download)
    Button download;

    @BindView(R.id.tryAgain)
    Button tryAgain;

    @BindView(R.id.cancel)
    Button cancel;

    @BindView(R.id.newDesc)
    TextView newDesc;

    @BindView(R.id.currentVersion)
    TextView currentVersion;


    private OtaManager otaManager;

    /**
     * Filled in by onOtaCheck and read by onDownloadClick; until a check succeeds they hold empty
     * or zero values.
     */
    private String downloadUrl = "";
    private long fileSize = 0;
    private int version;
    private String versionName = "";
    /**
     * Decides what the download button does: opens DownloadActivity when true, closes the screen
     * when false.
     */
    private boolean needUpdate = false;


    @Override
    protected int getLayout() {
        return R.layout.activity_check_upgrade;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        onFocusChange(download);
        onFocusChange(tryAgain);
        onFocusChange(cancel);

        otaManager = OtaManager.getInstance(getApplicationContext());
        reportOtaUpdate();
        // Each check uses a new transaction so that onOtaCheck can ignore results from other
        // requests.
        otaManager.checkNewVersion(transactions.createTransaction());
        // versionName is still empty here; the label is replaced when a check result arrives.
        currentVersion.setText(versionName);
        currentVersion.setText(Html.fromHtml(getResources().getString(R.string.new_version) + ": <font color='#00999A'>" + versionName + "</font>"));

    }

    private void reportOtaUpdate() {
        HashMap<String, String> params = new HashMap<String, String>();

        // Logs a check event to statistics each time this screen is created.
        params.put(Stat.OTA_UPDATE_ACTION, Stat.OTA_UPDATE_CHECK);

        Statistics.report(Stat.OTA_UPDATE, params);
    }

    /**
     * A focused button gets dark text and an unfocused one light text, so the current selection
     * stands out.
     */
    private void onFocusChange(final Button button) {
        button.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    button.setTextColor(getResources().getColor(R.color.black_323232));
                } else {
                    button.setTextColor(getResources().getColor(R.color.white_F1F1F1));
                }
            }
        });
    }

    @OnClick(R.id.download)
    public void onDownloadClick() {
        // True only after a response with current_version below rom_version and a patch package
        // that has a file path.
        if (needUpdate) {
            Intent intent = new Intent(CheckUpgradeActivity.this, DownloadActivity.class);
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
        // Hides everything first, then shows the loading layout until a new result or an error
        // arrives.
        resetUI();
        loadingLayout.setVisibility(View.VISIBLE);
        otaManager.checkNewVersion(transactions.createTransaction());
    }

    @OnClick(R.id.cancel)
    public void onCancelClick() {
        finish();
    }


    /**
     * Hides the loading layout and all content; callers then show only the views their state
     * needs.
     */
    private void resetUI() {
        loadingLayout.setVisibility(View.INVISIBLE);

        currentVersion.setVisibility(View.GONE);
        newDesc.setVisibility(View.INVISIBLE);
        download.setVisibility(View.INVISIBLE);
        tryAgain.setVisibility(View.INVISIBLE);
        cancel.setVisibility(View.INVISIBLE);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onError(ErrorVo vo) {
        resetUI();
        currentVersion.setVisibility(View.VISIBLE);
        newDesc.setVisibility(View.VISIBLE);
        currentVersion.setText(getResources().getString(R.string.ota_check_fail));
        tryAgain.setVisibility(View.VISIBLE);
        cancel.setVisibility(View.VISIBLE);

        // Focus goes to retry so that it is the default action.
        tryAgain.requestFocus();
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOtaWriteFail(OtaWriteFailEvent writeFailEvent) {

        MLog.d(TAG, "onOtaWriteFail");
        Toast.makeText(CheckUpgradeActivity.this, getResources().getString(R.string.ota_write_fail), Toast.LENGTH_SHORT).show();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onOtaCheck(CheckUpdateVo vo) {
        // Drops results from transactions this activity did not create.
        if (!transactions.isMyTransaction(vo)) {
            MLog.e(TAG, "onOtaCheck  vo is belong to CheckUpgradeActivity return;");
            return;
        }
        CheckUpdateResponse response = (CheckUpdateResponse) vo.response;

        loadingLayout.setVisibility(View.INVISIBLE);

        // Example: current_version 5 and rom_version 6 mean an update is needed; an equal or
        // higher current version means none.
        if (response.current_version < response.rom_version) {
            needUpdate = true;

        } else {
            needUpdate = false;
        }

        resetUI();


        // Saved even when the package has no file path, in which case the response is treated as
        // having no update.
        if (response.patch_package != null) {
            versionInfo = response.patch_package;
        }

        // A package without a file path counts as no update, even when the version is newer.
        if (response.patch_package != null && !TextUtils.isEmpty(response.patch_package.file_path)) {
            downloadUrl = response.patch_package.file_path;
            fileSize = response.patch_package.file_size;
            version = response.rom_version;
            versionName = response.version_name;
            // Gives the package's MD5 to OtaManager before any download is started from this
            // screen.
            otaManager.setCurrentOtaFileMd5(response.patch_package.getFile_md5());
            if (needUpdate) {

                currentVersion.setVisibility(View.VISIBLE);
                download.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(response.version_desc)) {
                    newDesc.setVisibility(View.VISIBLE);
                    // Turns each two-character backslash-n sequence in the description into a real
                    // line break.
                    newDesc.setText(response.version_desc.replace("\\n", "\n"));
                } else {
                    newDesc.setVisibility(View.GONE);
                }

                currentVersion.setText(Html.fromHtml(getResources().getString(R.string.new_version) + ": <font color='#00999A'>" + versionName + "</font>"));

                download.setText(getResources().getString(R.string.download_now));
                cancel.setVisibility(View.VISIBLE);

            } else {
                currentVersion.setVisibility(View.VISIBLE);
                newDesc.setVisibility(View.GONE);
                download.setVisibility(View.VISIBLE);

                currentVersion.setText(getResources().getString(R.string.ota_latest_tip));
                // With no update, the download button is labelled cancel and only closes the
                // screen.
                download.setText(getResources().getString(R.string.cancel));

                MLog.i(TAG,"没有新版本1，delete origin ota package");
                // Removes any previously downloaded OTA package, since the installed version is
                // already current.
                otaManager.deleteOtaPackage();
            }
        } else {

            currentVersion.setVisibility(View.VISIBLE);
            download.setVisibility(View.VISIBLE);
            newDesc.setVisibility(View.GONE);
            currentVersion.setText(getResources().getString(R.string.ota_latest_tip));
            download.setText(getResources().getString(R.string.cancel));

            MLog.i(TAG,"没有新版本2，delete origin ota package");
            otaManager.deleteOtaPackage();
            // Nothing to download, so the button closes the screen
            needUpdate = false;
        }
        // In every branch, focus ends on the download button.
        download.requestFocus();
    }

}
