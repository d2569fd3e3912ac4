/*
 * Moves the cursor and recolours the tab labels of a TaskCenterFragment when its pager selects a
 * new page. It shares state with the fragment. It reads currentPage to know where the cursor came
 * from and writes it after each move. It uses cursorOffset, the cursor's starting left margin, to
 * turn tab positions into animation distances.
 */
package com.fenneza.appstore.fragment;

import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

import com.fenneza.appstore.R;

final class TaskCenterPageChangeListener implements OnPageChangeListener {
	
	final TaskCenterFragment owner;
	// Width of one of the three tabs
	int pageWidth;
	
	TaskCenterPageChangeListener(TaskCenterFragment fragment) {
		owner = fragment;
		// Computed once, the same way as the cursor width in the fragment.
		pageWidth = owner.displayMetrics.widthPixels/3;
	}
	
	private void highlightTab(int position) {
		// All three labels are reset to black before the selected one turns red, so only one label
		// stays red.
		owner.allAppsText.setTextColor(owner.resources.getColor(R.color.text_black_333333));
		owner.appUpdateText.setTextColor(owner.resources.getColor(R.color.text_black_333333));
		owner.downloadQueueText.setTextColor(owner.resources.getColor(R.color.text_black_333333));
		switch (position) {
		case 0:
			owner.downloadQueueText.setTextColor(owner.resources.getColor(R.color.text_red_e33b3b));
			break;
		case 1:
			owner.appUpdateText.setTextColor(owner.resources.getColor(R.color.text_red_e33b3b));
			break;
		case 2:
			owner.allAppsText.setTextColor(owner.resources.getColor(R.color.text_red_e33b3b));
			break;
		default:
			break;
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		
	}

	// Slides the cursor from the previous tab to the selected one
	@Override
	public void onPageSelected(int position) {
		// TranslateAnimation x values are relative to the cursor's laid-out spot at cursorOffset,
		// so each is a tab position minus that offset. For example, with a tab width of 360 and an
		// offset of 360, going from tab 1 to tab 2 runs from 0 to 360.
		Animation animation = null;
		switch (position) {
		case 0:
			if (owner.currentPage == 1) {
				animation = new TranslateAnimation(pageWidth - owner.cursorOffset, 0 - owner.cursorOffset, 0, 0);
			} else if (owner.currentPage == 2) {
				animation = new TranslateAnimation(pageWidth*2 - owner.cursorOffset, 0 - owner.cursorOffset, 0, 0);
			} else {
				// Reselecting the page already recorded neither animates nor recolours.
				return;
			}
			highlightTab(position);
			break;
		case 1:
			if (owner.currentPage == 0) {
				animation = new TranslateAnimation(0 - owner.cursorOffset, pageWidth - owner.cursorOffset, 0, 0);
			} else if (owner.currentPage == 2) {
				animation = new TranslateAnimation(pageWidth*2 - owner.cursorOffset, pageWidth - owner.cursorOffset, 0, 0);
			} else {
				return;
			}
			highlightTab(position);
			break;
		case 2:
			if (owner.currentPage == 0) {
				animation = new TranslateAnimation(0 - owner.cursorOffset, pageWidth*2 - owner.cursorOffset, 0, 0);
			} else if (owner.currentPage == 1) {
				animation = new TranslateAnimation(pageWidth - owner.cursorOffset, pageWidth*2 - owner.cursorOffset, 0, 0);
			} else {
				return;
			}
			highlightTab(position);
			break;
		default:
			break;
		}
		owner.currentPage = position;
		// Fill-after keeps the cursor at its end position, since its layout margin is never
		// changed after onCreateView.
		animation.setFillAfter(true);
		animation.setDuration(300);
		owner.cursorView.startAnimation(animation);
	}

}
