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
     * The position is used directly as the adapter index. This is valid because the GridView has
     * no header views. The title and index are passed to the category screen.
     */
    public final void onItemClick(AdapterView parent, View view, int position,
                                  long id) {
        Intent intent = new Intent(fragment.getActivity(),
                ClassificationActivity.class);
        intent.putExtra("title",
                ((DetailItem) fragment.gridAdapter.getItem(position)).title);
        intent.putExtra("id",
                ((DetailItem) fragment.gridAdapter.getItem(position)).index);
        fragment.getActivity().startActivity(intent);
    }
    final HomeTabFragment fragment;
}
