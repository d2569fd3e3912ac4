/*
 * Builds the about screen: a top banner sized from the screen width, a back button, a row that
 * opens a paged guide, the app's version name, and a horizontal strip of recommended apps taken
 * from FennezaApplication.aboutRecommendApps. Each strip item gets a view id from a fixed range
 * and is tagged with its DownloadTask. onClick uses that range to tell strip items apart from the
 * two fixed buttons and opens the tagged app's detail page. The fragment listens to
 * EventDispatcher from onCreate to onDestroy, and each onCountChanged rebuilds the strip from the
 * current list.
 */
package com.fenneza.appstore.fragment;

import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenneza.appstore.FennezaApplication;
import com.fenneza.appstore.R;
import com.fenneza.appstore.adapter.GuidePagerAdapter;
import com.fenneza.appstore.listener.DownloadCountListener;
import com.fenneza.appstore.util.AppUtils;
import com.fenneza.appstore.util.EventDispatcher;
import com.fenneza.appstore.widget.AsyncImageView;
import com.mellario.download2.DownloadTask;
import com.mellario.common.DisplayUtils;
import com.viewpagerindicator.PageIndicator;

/**
 * 关于页面
 */
public final class AboutFragment extends ResourceFragment implements
        DownloadCountListener {
    private LinearLayout recommendContainer;
    private View guideView;

    /**
     * Strip item i gets id recommendIdBase + i, for example 0x200 + 2 = 0x202 for the third item.
     * onClick accepts ids from 0x200 up to and including 0x300, which is 257 ids.
     */
    private static int recommendIdBase = 0x200;
    private static int recommendIdLimit = 0x300;

    /**
     * Appends one inflated item per recommended app to parent, setting its margins, icon, name,
     * id, click listener and tag.
     */
    private void addRecommendViews(ViewGroup parent) {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        
        // Assumes aboutRecommendApps is not null; onCreateView and onCountChanged check this.
        final int taskCount = FennezaApplication.aboutRecommendApps.size();
        LinearLayout recommendLL;
        LinearLayout.LayoutParams recommendParams;
        for (int i = 0; i < taskCount; i++) {
            recommendLL = (LinearLayout) inflater.inflate(
                    R.layout.layout_app_recommend, null);
            recommendParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            // The outer edges get 16dp and the inner gaps get 11dp. With two apps, item 0 gets
            // 16/11 and item 1 goes to the last branch and gets 11/16. With a single app only the
            // first branch runs, so its right margin stays 11dp.
            if (i == 0) {
                recommendParams.setMargins(
                        DisplayUtils.dip.toPixels(16.0F), 0,
                        DisplayUtils.dip.toPixels(11.0F), 0);
            } else if (i < taskCount - 1) {
                recommendParams.setMargins(
                        DisplayUtils.dip.toPixels(11.0F), 0,
                        DisplayUtils.dip.toPixels(11.0F), 0);
            } else {
                recommendParams.setMargins(
                        DisplayUtils.dip.toPixels(11.0F), 0,
                        DisplayUtils.dip.toPixels(16.0F), 0);
            }
            recommendLL.setLayoutParams(recommendParams);
            final AsyncImageView appItemIcon = (AsyncImageView) recommendLL
                    .findViewById(R.id.app_icon_iv);
            appItemIcon
                    .setPlaceholder(R.drawable.icon_default);
            appItemIcon
                    .setTask(FennezaApplication.aboutRecommendApps.get(i));
            TextView appItemName = (TextView) recommendLL
                    .findViewById(R.id.app_name_tv);
            appItemName
                    .setText(FennezaApplication.aboutRecommendApps.get(i).appName);

            // The id and the tag together let onClick find the DownloadTask without holding a
            // separate list.
            recommendLL.setId(recommendIdBase + i);
            recommendLL.setOnClickListener(this);
            recommendLL.setTag(FennezaApplication.aboutRecommendApps.get(i));

            // Appends to the container; onCountChanged clears it first.
            parent.addView(recommendLL);
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View contentView = inflater.inflate(R.layout.fragment_about, container,
                false);
        contentView.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Sizes the banner at a 3:2 ratio using the inherited displayMetrics. For example, a
        // 1080px wide screen gives a height of 1080 * 2 / 3 = 720px.
        RelativeLayout aboutTopBgRl = (RelativeLayout) contentView
                .findViewById(R.id.about_topbg_rl);
        int screenWidth = displayMetrics.widthPixels;
        int imageHeight = screenWidth * 2 / 3;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                screenWidth,
                imageHeight);
        aboutTopBgRl.setLayoutParams(params);

        Button backBtn = (Button) contentView
                .findViewById(R.id.about_back_btn);
        backBtn.setOnClickListener(this);
        RelativeLayout newFunctionRl = (RelativeLayout) contentView
                .findViewById(R.id.about_new_function_rl);
        newFunctionRl.setOnClickListener(this);
        recommendContainer = (LinearLayout) contentView
                .findViewById(R.id.about_recommend_container_ll);

        // Skips the strip when the list is null or empty. addRecommendViews reads the list without
        // checking it.
        if (FennezaApplication.aboutRecommendApps != null && FennezaApplication.aboutRecommendApps.size() > 0) {
            addRecommendViews(recommendContainer);
        }

        TextView versionTv = (TextView) contentView
                .findViewById(R.id.about_version_code_tv);
        versionTv.setText(getVersionName());
        guideView = contentView.findViewById(R.id.about_guide);

        return contentView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers for count events here and removes the listener in onDestroy. Events can still
        // arrive before onCreateView has run, which is why onCountChanged checks
        // recommendContainer.
        EventDispatcher.addListener(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventDispatcher.removeListener(this);
    }

    /**
     * Returns true only when the guide was visible and has now been hidden with a fade-out. In
     * every other case it does nothing and returns false.
     */
    public boolean hideGuide() {
        if (guideView != null && guideView.getVisibility() == View.VISIBLE) {
            guideView.setVisibility(View.GONE);
            guideView.startAnimation(AnimationUtils.loadAnimation(
                    getActivity(), android.R.anim.fade_out));
            return true;
        }
        return false;
    }

    @Override
    public void onCountChanged() {
        // When the list is empty, the container is cleared and addRecommendViews adds nothing, so
        // the strip ends up empty.
        if (recommendContainer != null && FennezaApplication.aboutRecommendApps != null) {
            // Runs on every count change and replaces the items with the current set.
            recommendContainer.removeAllViews();
            addRecommendViews(recommendContainer);
        }
    }
    
    @Override
    public void onClick(View v) {
               
        // The range check runs before the switch and does not return. A strip item's id matches
        // none of the switch cases, so it falls through to default.
        if (v.getId() >= recommendIdBase && v.getId() <= recommendIdLimit) {
            DownloadTask finishedTask =
                    (DownloadTask) v.getTag();
            AppUtils.openAppDetail(getActivity(), finishedTask, false);
        }

        switch (v.getId()) {
            case R.id.about_back_btn:
                getActivity().onBackPressed();
                break;
            case R.id.about_new_function_rl:
                // Opens the guide only while it is GONE. A new pager adapter is set and the
                // indicator rebinds each time the guide opens.
                if (guideView != null && guideView.getVisibility() == View.GONE) {
                    ViewPager viewPager = (ViewPager) guideView
                            .findViewById(R.id.pager);
                    PageIndicator indicator = (PageIndicator) guideView
                            .findViewById(R.id.indicator);
                    viewPager.setAdapter(new GuidePagerAdapter(
                            getChildFragmentManager()));
                    indicator.setViewPager(viewPager);
                    guideView.setVisibility(View.VISIBLE);
                    guideView.startAnimation(AnimationUtils.loadAnimation(
                            getActivity(), android.R.anim.fade_in));
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * Returns "" when the package lookup throws, so the version text is then blank.
     */
    private String getVersionName() {
        String versionName = "";
        try {
            PackageInfo packageInfo = getActivity()
                    .getPackageManager()
                    .getPackageInfo(getActivity().getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return versionName;
    }
}
