/*
 * Shows one page of an intro guide, chosen by pageIndex, which must be set before the view is
 * created. Pages 0 to 2 share one layout and differ only in picture and text. Page 3 uses a second
 * layout and is the only page whose enter button is wired to onClick. What the button does depends
 * on the host activity: on the launch screen it clears the is_first_time preference, starts the
 * event dispatcher's task, opens the main screen and finishes the launch screen; on the about
 * screen it closes the guide.
 */
package com.fenneza.appstore.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenneza.appstore.R;
import com.fenneza.appstore.activity.AboutUsActivity;
import com.fenneza.appstore.activity.LogoActivity;
import com.fenneza.appstore.activity.MainActivity;

public final class GuideFragment extends ResourceFragment {
	private int pageIndex;

	public final void setPageIndex(int pageIndex) {
		this.pageIndex = pageIndex;
	}

	@Override
	public final void onClick(View v) {
		switch (v.getId()) {
		case R.id.page_enter_btn:
			// Hosts other than these two activities ignore the tap.
			if (getActivity() instanceof LogoActivity) {

				com.fenneza.appstore.util.PrefUtils
						.putBoolean("is_first_time", false);
				com.fenneza.appstore.util.EventDispatcher.getInstance()
						.startTask();
				startActivity(new Intent(getActivity(), MainActivity.class));
				getActivity().finish();
			} else if (getActivity() instanceof AboutUsActivity) {
				((AboutUsActivity) getActivity()).closeGuide();
			}

			break;

		default:
			break;
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View rootView;
		// Any pageIndex other than 3 gets the first layout. An index outside 0 to 3 then gets
		// neither a picture nor text from the switch below.
		if (pageIndex == 3)
			rootView = inflater.inflate(R.layout.page_guide_2, null);
		else
			rootView = inflater.inflate(R.layout.page_guide_1, null);

		final ImageView logoView = (ImageView) rootView
				.findViewById(R.id.page_logo_iv);
		final TextView titleView = (TextView) rootView
				.findViewById(R.id.page_title_tv);
		final TextView contentView = (TextView) rootView
				.findViewById(R.id.page_content_tv);
		final Button enterButton = (Button) rootView
				.findViewById(R.id.page_enter_btn);
		int width = resources.getDisplayMetrics().widthPixels;
		// The picture height is 43/54 of the screen width. For example, a width of 1080 px gives
		// 1080*43/54 = 860 px, with integer division dropping any remainder.
		int bottom = width * 43 / 54;

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, bottom);
		layoutParams.topMargin = com.mellario.common.DisplayUtils.dip.toPixels(56.0F);
		switch (pageIndex) {
		case 0:
			logoView.setLayoutParams(layoutParams);
			logoView.setImageResource(R.drawable.guide1);
			titleView.setText(R.string.guide_page_1_title);
			contentView.setText(R.string.guide_page_1_content);
			break;
		case 1:
			logoView.setLayoutParams(layoutParams);
			logoView.setImageResource(R.drawable.guide2);
			titleView.setText(R.string.guide_page_2_title);
			contentView.setText(R.string.guide_page_2_content);
			break;
		case 2:
			logoView.setLayoutParams(layoutParams);
			logoView.setImageResource(R.drawable.guide3);
			titleView.setText(R.string.guide_page_3_title);
			contentView.setText(R.string.guide_page_3_content);
			break;
		case 3:
			enterButton.setOnClickListener(this);
			break;
		}

		return rootView;
	}

}
