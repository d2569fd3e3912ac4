/*
 * Clears the app's cache folders on a background thread for SettingsFragment. It empties appFolder
 * + "/cache" under external storage, when that storage exists, and then "cache" under the internal
 * cache directory. Each directory has its own try/catch, so a failure on the first still lets the
 * second run. onPreExecute sets the fragment's cleaning flag, which SettingsFragment.onClick reads
 * so that it does not start a second task. onPostExecute clears the flag, refreshes the size label
 * and shows a toast.
 */
package com.fenneza.appstore.fragment;

import android.os.AsyncTask;

import com.fenneza.appstore.FennezaApplication;
import com.fenneza.appstore.util.CacheUtils;
import com.fenneza.appstore.util.ToastUtils;
import com.mellario.util.StorageUtils;

import java.io.File;

final class CacheCleanTask extends AsyncTask<Void, Void, String[]> {
    final SettingsFragment fragment;
    
    CacheCleanTask(final SettingsFragment fragment) {
        this.fragment = fragment;
    }
    
    private static String[] clearCaches() {
        File sdDir = StorageUtils.getExternalDir();
        if (sdDir != null) {
            File appCacheRoot = new File(sdDir, FennezaApplication.appFolder
                    + "/cache");
            try {
                CacheUtils.clearDirectory(appCacheRoot);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        final File internalCacheRoot = FennezaApplication.context
                .getCacheDir();
        if (internalCacheRoot != null) {
            // Java's File resolves the leading slash against the parent, so this is the "cache"
            // child of the internal cache directory.
            File appInternalCacheRoot = new File(internalCacheRoot, "/cache");
            try {
                CacheUtils.clearDirectory(appInternalCacheRoot);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Always null, so onPostExecute receives null for deletedFiles.
        return null;
    }
    
    @Override
    protected final String[] doInBackground(final Void... params) {
        return clearCaches();
    }
    
    @Override
    protected final void onPostExecute(final String[] deletedFiles) {
        // The label can be absent if the view was never created, so it is only refreshed when
        // present.
        if (fragment.cacheSizeText != null) {
            fragment.cacheSizeText.setText(CacheUtils.getCacheSize());
        }
        ToastUtils.showToast("清理完成");
        fragment.cleaning = false;
        super.onPostExecute(deletedFiles);
    }
    
    @Override
    protected final void onPreExecute() {
        fragment.cleaning = true;
        super.onPreExecute();
    }

}
