/*
 * Opens TopicDetailActivity for a tapped topic row in HomeTabFragment, passing the topic's index,
 * author and image URL as the "id", "des" and "imageUrl" extras.
 */
package com.fenneza.appstore.fragment;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.fenneza.appstore.activity.TopicDetailActivity;
import com.fenneza.appstore.protocol.message.DetailItem;

final class TopicItemClickListener implements AdapterView.OnItemClickListener {

    TopicItemClickListener(HomeTabFragment homeTabFragment) {
        this.fragment = homeTabFragment;
    }

    public final void onItemClick(AdapterView parent, View view, int position,
                                  long id) {
        // List positions count header rows first, so they are subtracted to get the adapter index:
        // with one header, position 3 maps to item 2. The cast requires the parent to be a
        // ListView.
        int headerCount = ((ListView) parent).getHeaderViewsCount();
        int index = position - headerCount;
        Intent intent = new Intent(fragment.getActivity(),
                TopicDetailActivity.class);
        intent.putExtra("id",
                ((DetailItem) fragment.topicAdapter.getItem(index)).index);
        intent.putExtra("des",
                ((DetailItem) fragment.topicAdapter.getItem(index)).author);
        intent.putExtra("imageUrl",
                ((DetailItem) fragment.topicAdapter.getItem(index)).imageUrl);
        fragment.getActivity().startActivity(intent);
    }
    final HomeTabFragment fragment;
}
