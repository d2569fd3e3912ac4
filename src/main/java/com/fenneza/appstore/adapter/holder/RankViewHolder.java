/*
 * An app row holder with one more text view for the rank.
 */
package com.fenneza.appstore.adapter.holder;

import android.widget.TextView;

/**
 * 排行/精品列表的行：应用行（带名次）或底部加载行
 */
public final class RankViewHolder extends ItemTag {
	public TextView rankFlagView;
}
