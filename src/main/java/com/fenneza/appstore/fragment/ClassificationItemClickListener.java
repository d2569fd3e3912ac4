package com.fenneza.appstore.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.fenneza.appstore.activity.ClassificationActivity;
import com.fenneza.appstore.protocol.message.DetailItem;

final class ClassificationItemClickListener implements AdapterView.OnItemClickListener {

    ClassificationItemClickListener(HomeTabFragment homeTabFragment) {
        this.fragment = homeTabFragment;
    }

    /**
     * The position i is used directly as the adapter index. This is valid because the GridView has
     * no header views. The title and index are passed to the category screen.
     */
    public final void onItemClick(AdapterView adapterview, View view, int i,
                                  long l) {
        Intent intent = new Intent(fragment.getActivity(),
                ClassificationActivity.class);
        intent.putExtra("title",
                ((DetailItem) fragment.gridAdapter.getItem(i)).title);
        intent.putExtra("id",
                ((DetailItem) fragment.gridAdapter.getItem(i)).index);
        fragment.getActivity().startActivity(intent);
    }
    final HomeTabFragment fragment;
}
