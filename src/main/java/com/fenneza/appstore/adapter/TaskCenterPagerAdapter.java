/*
 * Backs a three-page pager of the download queue, app updates and all apps. Each page's fragment
 * is created by class name through Fragment.instantiate, using the held context.
 */
package com.fenneza.appstore.adapter;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import com.fenneza.appstore.fragment.AllAppsFragment;
import com.fenneza.appstore.fragment.AppUpdateFragment;
import com.fenneza.appstore.fragment.DownloadQueueFragment;

public class TaskCenterPagerAdapter extends FragmentPagerAdapter {
    private static final String TAG = TaskCenterPagerAdapter.class.getSimpleName();
    private Context context;
    /**
     * The length of this array sets the page count, so adding a page means adding an entry here
     * and a case in getItem.
     */
    private final String[] titles = { "", "", "" };

    public TaskCenterPagerAdapter(Context context, FragmentManager fm) {
        super(fm);
        this.context = context;
    }

    @Override
    public void destroyItem(ViewGroup view, int position, Object object) {
        // Only older platforms actually destroy the page
        if (Build.VERSION.SDK_INT < 14) {
            super.destroyItem(view, position, object);
        }
    }

    @Override
    public int getCount() {
        return this.titles.length;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment;
        switch (position) {
        case 0:
            fragment = DownloadQueueFragment.instantiate(this.context,
                    DownloadQueueFragment.class.getName());
            break;
        case 1:
            fragment = AppUpdateFragment.instantiate(this.context,
                    AppUpdateFragment.class.getName());
            break;
        case 2:
            fragment = AllAppsFragment.instantiate(this.context,
                    AllAppsFragment.class.getName());
            break;
        // Any position outside 0 to 2 falls back to a new download queue page.
        default:
            fragment = DownloadQueueFragment.instantiate(this.context,
                    DownloadQueueFragment.class.getName());
            break;
        }
        return fragment;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // A position outside the array throws ArrayIndexOutOfBoundsException.
        return this.titles[position];
    }
}
