/*
 * BaseAdapter for search suggestions, where a DownloadTask's appName may wrap text in braces to
 * mark parts to highlight. getView reuses or inflates a row, removes every brace from the name,
 * and colours each braced segment orange with offsets shifted to fit the brace-free text. Names
 * with no '{' are shown unchanged. Item ids are the positions, and a null list counts as empty.
 */
package com.fenneza.appstore.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.fenneza.appstore.R;
import com.mellario.download2.DownloadTask;

import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @Title: SearchSuggestionAdapter.java
 * 
 * @description: 搜索提示列表的适配器
 * 
 */
public final class SearchSuggestionAdapter extends BaseAdapter {
	/**
	 * Non-greedy, so each {...} pair is matched separately. Group 1 is the text between the
	 * braces.
	 */
	private Pattern highlightPattern = Pattern.compile("\\{(.*?)\\}");
	private List<DownloadTask> suggestions;
	private Context context;
	private LayoutInflater inflater;
	private Resources resources;

	public SearchSuggestionAdapter(Context context, List<DownloadTask> suggestions) {
		this.suggestions = suggestions;
		this.context = context;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.resources = context.getResources();
	}

	/**
	 * Unlike getCount, this does not guard against a null list.
	 */
	public final DownloadTask getItemAt(int position) {
		return suggestions.get(position);
	}

	@Override
	public final int getCount() {
		return suggestions == null ? 0 : suggestions.size();
	}

	@Override
	public final Object getItem(int position) {
		return getItemAt(position);
	}

	@Override
	public final long getItemId(int position) {
		return position;
	}

	@Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View root;
		// Reuses the recycled row when one is given, and inflates a new one only otherwise.
		if (convertView == null) {
			root = inflater.inflate(R.layout.list_item_search_suggestion, null);
		} else {
			root = convertView;
		}
		TextView titleView = (TextView) root.findViewById(R.id.list_item_search_suggestion_tv);
		String text = getItemAt(position).appName;
		// Only the presence of '{' is checked here. The regex then finds the complete pairs, while
		// replaceAll strips every brace.
		int index = text.indexOf('{');
		if (-1 != index) {
			Matcher matcher = highlightPattern.matcher(text);
			SpannableStringBuilder ssb = new SpannableStringBuilder(text.replaceAll("[{}]",
					""));
			int matchIndex = 0;
			int spanStart = 0;
			while (matcher.find()) {
				// shift back by the braces removed before this match
				spanStart = matcher.start(1) - (matchIndex * 2) - 1;
				// SPAN_EXCLUSIVE_INCLUSIVE means text inserted at the span's end would take the
				// colour, but text inserted at its start would not.
				ssb.setSpan(
						new ForegroundColorSpan(Color.rgb(253, 106, 3)),
						spanStart,
						spanStart + matcher.group(1).length() /* span stop */,
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
				matchIndex++;
			}
			titleView.setText(ssb);
		} else {
			titleView.setText(text);
		}

		return root;
	}
}
