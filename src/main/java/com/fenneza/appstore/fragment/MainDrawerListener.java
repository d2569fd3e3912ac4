/*
 * Switches the action bar title through MainFragment's topBar when the drawer finishes opening
 * (back title) or closing (home title); sliding and state changes are ignored. It reads topBar,
 * which onCreateView sets.
 */
package com.fenneza.appstore.fragment;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

final class MainDrawerListener implements DrawerLayout.DrawerListener {

    MainDrawerListener(MainFragment mainFragment) {
        this.owner = mainFragment;
    }

    public final void onDrawerClosed(View view) {
        owner.topBar.showHomeTitle();
    }

    public final void onDrawerOpened(View view) {
        owner.topBar.showBackTitle();
    }

    public final void onDrawerSlide(View view, float slideOffset) {
    }

    public final void onDrawerStateChanged(int newState) {
    }

    final MainFragment owner;
}
