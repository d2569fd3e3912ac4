/*
 * Opens the detail page for a suggestion row, with true as the last argument. The row's task is
 * looked up by position in the fragment's adapter.
 */
package com.fenneza.appstore.fragment;

import android.view.View;
import android.widget.AdapterView;

import com.fenneza.appstore.util.AppUtils;
import com.mellario.download2.DownloadTask;

final class SuggestionItemClickListener implements AdapterView.OnItemClickListener {
    private final SearchSuggestionFragment fragment;
    
    SuggestionItemClickListener(final SearchSuggestionFragment fragment) {
        this.fragment = fragment;
    }
    
    @Override
    public final void onItemClick(AdapterView<?> parent,
            View view, int position, long id) {
        
        // The adapter is read at click time, so the lookup uses whichever adapter onData set most
        // recently. The list has no header, so position maps straight to an adapter index.
        DownloadTask task = this.fragment.adapter.getItemAt(position);
        
        AppUtils.openAppDetail(fragment.getActivity(), task, true);
    }
}
