/*
 * Full-screen prompt that only offers to install an update that is already downloaded. Both the
 * back and Home keys are swallowed, so the reboot button is the only way forward. Its click
 * applies the same checks as the download screen, a battery level of 20 or more and free storage
 * above LEFT_STORAGE_SPACE. It then calls OtaManager.installOtaDirect, or shows a warning dialog
 * that closes itself after five seconds.
 */
package com.dortevex.ota.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dortevex.base.log.MLog;
import com.dortevex.base.ui.BaseActivity;
import com.dortevex.base.util.FileUtil;
import com.dortevex.ota.R;
import com.dortevex.ota.logic.OtaBatteryLogic;
import com.dortevex.ota.logic.OtaManager;
import com.dortevex.ota.logic.PowerStatusManager;

public class ForceUpdateActivity extends BaseActivity {


    @BindView(R.id.completeTip)
    TextView completeTip;

    @BindView(R.id.reboot)
    Button reboot;

    private OtaManager otaManager;
    private OtaBatteryLogic otaBatteryLogic;

    @Override
    protected int getLayout() {
        return R.layout.activity_force_update;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The listener is attached before reboot.requestFocus() below, so the button starts out in
        // its focused style.
        onFocusChange(reboot);

        otaManager = OtaManager.getInstance(getApplicationContext());
        otaBatteryLogic = new OtaBatteryLogic(this, handler);

        reboot.requestFocus();
    }

    /**
     * Uses the same styling as the download screen, except the width stays WRAP_CONTENT so the
     * button fits its text; only the height switches, 60 when focused and 50 when not. The cast
     * needs a RelativeLayout parent.
     */
    private void onFocusChange(final Button button){
        button.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) button.getLayoutParams();
                if (hasFocus) {
                    button.setTextColor(getResources().getColor(R.color.black_323232));
                    button.setTextSize(28);
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    params.height = 60;
                } else {
                    button.setTextColor(getResources().getColor(R.color.white_F1F1F1));
                    button.setTextSize(26);
                    params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                    params.height = 50;
                }
                button.setLayoutParams(params);
            }
        });
    }

    /**
     * Returning true here and in onKeyHome keeps the user on this screen until the install begins.
     */
    @Override
    public boolean onKeyBack() {
        MLog.d(TAG, "强制更新界面不响应返回键");
        return true;
    }

    @Override
    public boolean onKeyHome() {
        MLog.d(TAG, "强制更新界面不响应Home键");
        return true;
    }

    @OnClick(R.id.reboot)
    public void onRebootClick(){
        long availableSize = FileUtil.getAvailableInternalMemorySize();
        long extraSize = OtaManager.LEFT_STORAGE_SPACE;  // 多申请500M空间
        MLog.d(TAG, "onRebootClick availableSize:" + availableSize);
        MLog.d(TAG, "onRebootClick extraSize:" + extraSize);

        PowerStatusManager powerStatusManager = PowerStatusManager.getInstance();

        // Example: at a level of 19 only the battery dialog appears. At 20 with free space not
        // above LEFT_STORAGE_SPACE, the storage dialog appears instead.
        if(powerStatusManager.getPowerLevel() >= 20) {
            if(availableSize > extraSize) {
                // Without an OtaManager the click only logs an error and nothing is installed.
                if(otaManager != null) {
                    otaManager.installOtaDirect();
                }else {
                    MLog.e(TAG, "otaManager is null");
                }
            }else {
                MLog.e(TAG, "onRebootClick 剩余空间不足，不能ota重启升级");
                otaBatteryLogic.showStorageShortageDialog();

                // Dismisses the dialog after 5000 ms through the activity's handler.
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
}
