/*
 * Shows and removes two system-alert dialogs, a low-battery warning and a low-storage prompt, each
 * tracked by its own flag so repeated show calls do nothing while that dialog is up. All four
 * public methods are synchronized on the instance, so the flags are read and changed by one thread
 * at a time. Each show call builds a fresh CustomDialog from string and drawable resources, and
 * every button handler ends by calling the matching remove method.
 */
package com.dortevex.ota.logic;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;

import com.dortevex.base.log.MLog;
import com.dortevex.base.open.JumpConstants;
import com.dortevex.base.open.JumpUtil;
import com.dortevex.ota.R;
import com.dortevex.ota.ui.CustomDialog;

public class OtaBatteryLogic {

    private String           TAG           = "OtaBatteryLogic";

    private Context          context;

    private Handler          handler;

    private CustomDialog.Builder batteryLowBuilder;
    private CustomDialog         batteryLowDialog;


    private CustomDialog.Builder storageShortageBuilder;
    private CustomDialog         storageShortageDialog;


    /**
     * Set by each show call and cleared by its remove call; these flags, not isShowing(), decide
     * whether show builds a new dialog, so a second show while one is up only logs.
     */
    private       boolean             isShowBatteryLowDialog = false;
    private       boolean             isShowStorageShortageDialog = false;

    public OtaBatteryLogic(Context context, Handler handler) {
        this.handler = handler;
        this.context = context;
    }

    public synchronized void showBatteryLowDialog() {
        MLog.d(TAG, "showBatteryLowDialog isShowBatteryLowDialog:" + isShowBatteryLowDialog);
        if (!isShowBatteryLowDialog) {
            isShowBatteryLowDialog = true;
            batteryLowBuilder = new CustomDialog.Builder(context);
            batteryLowBuilder.setContent(context.getResources().getString(R.string.battery_low_tip));
            batteryLowBuilder.setTitle(context.getResources().getString(R.string.battery_low));
            batteryLowBuilder.setResId(R.drawable.battery_low);
            batteryLowBuilder.setSingleButton(context.getResources().getString(R.string.ok), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Dismisses through removeBatteryLowDialog so the flag is reset and the next
                    // show can build a fresh dialog.
                    removeBatteryLowDialog();

                }
            });

            batteryLowDialog = batteryLowBuilder.createSingleButtonDialog();
            // The window type is set before show() so the dialog can appear without an Activity,
            // above other apps; this type needs the system alert window permission.
            batteryLowDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            batteryLowDialog.show();
            // 0x10000: disable status bar expansion while the dialog is shown
            batteryLowDialog.getWindow().getDecorView().setSystemUiVisibility(65536);
        } else {
            MLog.e(TAG, "batteryLowDialog window has showed");
        }
    }

    public synchronized void removeBatteryLowDialog() {
        MLog.d(TAG, "removeBatteryLowDialog isShowBatteryLowDialog:" + isShowBatteryLowDialog);
        if (isShowBatteryLowDialog) {
            // The flag is cleared even if the dialog is no longer showing, so a later show still
            // works; only a showing dialog is dismissed and its reference dropped.
            isShowBatteryLowDialog = false;
            if (batteryLowDialog != null && batteryLowDialog.isShowing()) {
                batteryLowDialog.dismiss();
                batteryLowDialog = null;
            }
        }
    }

    public synchronized void showStorageShortageDialog() {
        MLog.d(TAG, "showStorageShortageDialog isShowStorageShortageDialog:" + isShowStorageShortageDialog);
        if (!isShowStorageShortageDialog) {
            isShowStorageShortageDialog = true;
            storageShortageBuilder = new CustomDialog.Builder(context);
            storageShortageBuilder.setContent(context.getResources().getString(R.string.storage_low_tip));
            storageShortageBuilder.setTitle(context.getResources().getString(R.string.storage_low));
            storageShortageBuilder.setResId(R.drawable.file_manager_icon);

            storageShortageBuilder.setPositiveButton(context.getResources().getString(R.string.yes), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens the file explorer's home screen, then closes this dialog the same way
                    // the no button does.
                    JumpUtil.jump(context, JumpUtil.generateUri(JumpConstants.FILE_EXPLORER, JumpConstants.FILE_EXPLORER_ACTION_HOME));
                    removeStorageShortageDialog();
                }
            });
            storageShortageBuilder.setNegativeButton(context.getResources().getString(R.string.no), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeStorageShortageDialog();
                }
            });

            storageShortageDialog = storageShortageBuilder.createTwoButtonDialog();
            storageShortageDialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            storageShortageDialog.show();
            // 0x10000: disable status bar expansion while the dialog is shown
            storageShortageDialog.getWindow().getDecorView().setSystemUiVisibility(65536);
        } else {
            MLog.e(TAG, "storageShortageDialog window has showed");
        }
    }

    public synchronized void removeStorageShortageDialog() {
        MLog.d(TAG, "removeStorageShortageDialog isShowStorageShortageDialog:" + isShowStorageShortageDialog);
        if (isShowStorageShortageDialog) {
            // Same rule as the battery dialog: the flag resets regardless, and only a showing
            // dialog is dismissed.
            isShowStorageShortageDialog = false;
            if (storageShortageDialog != null && storageShortageDialog.isShowing()) {
                storageShortageDialog.dismiss();
                storageShortageDialog = null;
            }
        }
    }


}
