/*
 * Supplies a view pager with one PreviewImageFragment per TaggedItem. The list is kept by
 * reference, so a later change to it changes the page count.
 */
package com.fenneza.appstore.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;

import com.fenneza.appstore.fragment.PreviewImageFragment;
import com.fenneza.appstore.protocol.message.TaggedItem;

import java.util.List;

public final class PreviewPagerAdapter extends FragmentPagerAdapter {
    private List<TaggedItem> items;

    public PreviewPagerAdapter(FragmentManager fm, List<TaggedItem> list) {
        super(fm);
        this.items = list;
    }

    @Override
    public final void destroyItem(View container, int position,
            Object object) {
    }

    @Override
    public final int getCount() {
        return this.items.size();
    }

    @Override
    public final Fragment getItem(int position) {
        // Builds a new fragment from the item at this position; an index outside the list throws.
        return new PreviewImageFragment(this.items.get(position));
    }

    @Override
    public final CharSequence getPageTitle(int position) {
        // Every page gets an empty title.
        return "";
    }
}
