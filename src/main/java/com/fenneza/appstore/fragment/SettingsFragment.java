/*
 * Settings screen with two checkboxes, one for Wi-Fi-only downloads and one for deleting the APK
 * after install. Each is stored as a boolean preference that reads as true when unset. It also
 * shows the current cache size and has a row that starts CacheCleanTask. cacheSizeText and
 * cleaning are package-private so the task can refresh the label and guard against a second run.
 * Any checkbox change writes straight to preferences through onCheckedChanged.
 */
package com.fenneza.appstore.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenneza.appstore.R;
import com.fenneza.appstore.util.CacheUtils;
import com.fenneza.appstore.util.PrefUtils;
import com.fenneza.appstore.util.ToastUtils;

public final class SettingsFragment extends ResourceFragment implements
        CompoundButton.OnCheckedChangeListener {

    private CheckBox wifiOnlyCheckBox;
    private CheckBox deleteApkCheckBox;

    TextView cacheSizeText;
    
    /**
     * True from the task's onPreExecute until its onPostExecute, which blocks a second clean while
     * one is running.
     */
    boolean cleaning = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_settings,
                container, false);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        wifiOnlyCheckBox = (CheckBox) contentView
                .findViewById(R.id.settings_only_wifi_download_cb);
        // The listener is set before setChecked. If the stored value differs from the layout's
        // initial checked state, onCheckedChanged fires and writes that same value back to the
        // preference.
        wifiOnlyCheckBox.setOnCheckedChangeListener(this);
        wifiOnlyCheckBox.setChecked(PrefUtils.getBooleanDefaultTrue(
                "pref_only_wifi_download"));
        deleteApkCheckBox = (CheckBox) contentView
                .findViewById(R.id.settings_delete_apk_after_install_cb);
        deleteApkCheckBox.setOnCheckedChangeListener(this);
        deleteApkCheckBox.setChecked(
                PrefUtils.getBooleanDefaultTrue("pref_delete_apk_after_install"));

        cacheSizeText = (TextView) contentView
                .findViewById(R.id.settings_cache_tv);
        RelativeLayout cleanCacheRl = (RelativeLayout) contentView
                .findViewById(R.id.settings_clean_cache_rl);
        cleanCacheRl.setOnClickListener(this);
        // Shows the size once at creation. CacheCleanTask updates the label again after cleaning.
        cacheSizeText.setText(CacheUtils.getCacheSize());

        return contentView;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        switch (buttonView.getId()) {
            case R.id.settings_only_wifi_download_cb:
                PrefUtils.putBoolean("pref_only_wifi_download", isChecked);
                break;
            case R.id.settings_delete_apk_after_install_cb:
                PrefUtils.putBoolean("pref_delete_apk_after_install", isChecked);
                break;
            default:
                break;
        }
    }
    
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.settings_clean_cache_rl:
                // When a clean is already running, the click only shows a toast.
                if (!cleaning) {
                    new CacheCleanTask(this).execute();
                } else {
                    ToastUtils.showToast("正在清理中");
                }
                break;
            default:
                break;
        } 
    }

}
