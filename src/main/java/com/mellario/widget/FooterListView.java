/*
 * Extends the sticky-header list with one tracked footer, handled according to the adapter's
 * FooterState whenever the last row is visible, and forwards scroll events to the adapter. States
 * 0 and 1 show the footer, state 2 removes it from the list, and state 3 asks the footer to re-lay
 * itself out.
 */
package com.mellario.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;

import com.mellario.common.FooterState;

/**
 * 
 * @brief List view that updates its footer view according to the adapter's FooterState.
 */
public class FooterListView extends FloatingListView {
    protected View footerView;
    
    public FooterListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    /**
     * Null is ignored, and only the most recently added footer is tracked.
     */
    @Override
    public final void addFooterView(View footerView) {
        if (footerView != null) {
            this.footerView = footerView;
            super.addFooterView(footerView);
        }
    }
    
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // True when the last item is on screen; for example, first 10 plus 5 visible equals a
        // total of 15.
        if (footerView != null && (firstVisibleItem + visibleItemCount == totalItemCount)) {
            FooterState state = adapter.getFooterState();
            if (footerView != null && state != null) {
                switch (state.getState()) {
                    case 0:
                    case 1:
                        footerView.setVisibility(View.VISIBLE);
                        break;
                    case 2:
                        // Removes the footer from the list and requests a new layout so that the
                        // rows fill the freed space.
                        removeFooterView(footerView);
                        requestLayout();
                        break;
                    case 3:
                        footerView.requestLayout();
                        break;
                    default:
                        break;
                }
            }
        }
    
        if (adapter != null) {
            // The adapter sees each scroll only after the header and footer have been updated.
            adapter.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        }
    }
    
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        if (adapter != null) {
            adapter.onScrollStateChanged(view, scrollState);
        }
        
    }
    
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        if (this.adapter != null && this.adapter.hasFooter()) {
        }
    }
    
}
