/*
 * Upgrade entry screen: onCreate fills the header icon, title and subtitle from resources, and a
 * click on the checkUpdate view opens CheckUpgradeActivity.
 */
package com.dortevex.ota.ui;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.OnClick;

import com.dortevex.base.ui.BaseActivity;
import com.dortevex.ota.R;

public class UpgradeActivity extends BaseActivity{

    @BindView(R.id.icon)
    ImageView icon;

    @BindView(R.id.title)
    TextView title;

    @BindView(R.id.subtitle)
    TextView subtitle;



    @Override
    protected int getLayout() {
        return R.layout.activity_upgrade;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        icon.setImageResource(R.drawable.ic_update_108px);
        title.setText(getResources().getString(R.string.setting));
        subtitle.setText(getResources().getString(R.string.upgrade));
    }

    /**
     * checkUpdate has no bound field; the view is used only as a click target, and each click
     * starts a new CheckUpgradeActivity.
     */
    @OnClick(R.id.checkUpdate)
    public void onCheckUpdateClick(){
        Intent intent = new Intent(UpgradeActivity.this, CheckUpgradeActivity.class);
        startActivity(intent);
    }
}
