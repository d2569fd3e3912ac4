/*
 * Shows the detail screen for one app task and drives its download button. setAppInfo supplies the
 * task before loading. execute builds the request from that task, adding a cached record from
 * FileCache when the task has none attached. It then fetches the detail and its recommendations.
 * onData for request type 1 fills the views and builds preview and recommend items, whose view ids
 * onClick maps back to list indexes. The fragment registers with DownloadManager when it is
 * constructed and unregisters in onDestroy. onMessage, onResume and onData all refresh the button
 * through updateDownloadButton, which does nothing until onData has found the button.
 */
package com.fenneza.appstore.fragment;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenneza.appstore.R;
import com.fenneza.appstore.activity.PreviewActivity;
import com.fenneza.appstore.cache.CachedAppRecord;
import com.fenneza.appstore.request.AppDetailRequest;
import com.fenneza.appstore.request.RecommendResponse;
import com.fenneza.appstore.protocol.message.AppListResponse;
import com.fenneza.appstore.protocol.message.TaggedItem;
import com.fenneza.appstore.request.params.AppDetailParams;
import com.fenneza.appstore.request.params.RecommendParams;
import com.fenneza.appstore.util.AppUtils;
import com.fenneza.appstore.widget.AsyncImageView;
import com.fenneza.appstore.widget.TextRectProgress;
import com.mellario.MP_Application;
import com.mellario.cache.FileCache;
import com.mellario.codec.TypedDecoder;
import com.mellario.download.DownloadListener;
import com.mellario.download.DownloadManager;
import com.mellario.download2.DownloadItem;
import com.mellario.download2.DownloadTask;
import com.mellario.common.DisplayUtils;
import com.mellario.common.CommonUtils;
import com.mellario.common.ScreenUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class AppDetailFragment extends BaseFrameFragment implements
		DownloadListener {
	// 预览图
	final int PREVIEW_ID_BASE = 256;
	/**
	 * Preview images get view ids in [256, 512), and onClick subtracts the base to get the list
	 * index. An id outside this range is not treated as a preview.
	 */
	final int PREVIEW_ID_END = PREVIEW_ID_BASE + 256;
	// 热荐
	final int RECOMMEND_ID_BASE = 4096;
	/**
	 * Recommend items get view ids in [4096, 8192), and onClick tests this range before the
	 * preview range.
	 */
	final int RECOMMEND_ID_END = RECOMMEND_ID_BASE + 4096;

	/**
	 * Holds the last result given to onData, whatever the request type. onClick reads its
	 * appInfos, items and serverTime from here.
	 */
	private AppListResponse appDetail;
	/**
	 * Holds the task being shown. execute overwrites its appId with result.pageNo, and onMessage
	 * matches incoming tasks against that appId.
	 */
	private DownloadTask appInfo;

	/**
	 * Holds the catalog byte from setAppInfo, which execute sends as params.platform.
	 */
	private byte downloadFlag;

	private TextRectProgress downloadButton;

	/**
	 * Holds the shortened intro produced by setEllipsizedText, so a second click on the expanded
	 * text can restore it.
	 */
	private CharSequence fullIntro;
	private ImageView expandIcon;

	public AppDetailFragment() {
		// This registration is paired with removeListener in onDestroy.
		DownloadManager.addListener(this);
	}

	private View findView(int id) {
		return rootLayout.findViewById(id);
	}

	private TextView findTextView(int id) {
		return (TextView) findView(id);
	}

	/**
	 * Must run before the load, because execute dereferences appInfo without a null check. It
	 * returns this so calls can be chained.
	 */
	public final AppDetailFragment setAppInfo(DownloadTask app, byte catalog) {
		this.appInfo = app;
		this.downloadFlag = catalog;
		return this;
	}

	@Override
	protected final void inflateView(LayoutInflater inflater) {
		// With a non-null root and no attach flag, inflate attaches the layout to rootLayout and
		// returns rootLayout itself, so later lookups through contentView search the whole root.
		contentView = inflater.inflate(R.layout.fragment_app_detail, rootLayout);

		contentView.startAnimation(AnimationUtils.loadAnimation(getActivity(),
				android.R.anim.fade_in));
	}

	@Override
	public final Object execute(int reqType, DownloadItem item,
			Handler handler) {
		DownloadTask app = this.appInfo;
		// The cache is decoded only when the task has no listener object yet. The decoded record
		// is stored as the task's listener, so later loads reuse it.
		if (app.getListener() == null) {
			// 缓存信息
			byte b[] = (byte[]) FileCache.getInstance(MP_Application.context)
					.get(CachedAppRecord.buildKey(app));
			// A missing or empty entry is skipped. A decode failure is printed and the request
			// goes on without the cached summary and description.
			if (b != null && b.length > 0) {
				try {
					app.setListener(new TypedDecoder<CachedAppRecord>().decode(
							b, 0, b.length, CachedAppRecord.class));
				} catch (Exception cause) {
					cause.printStackTrace();
				}
			}
		}
		AppDetailParams params = new AppDetailParams();
		params.categoryId = app.appId;
		params.pageIndex = app.versionCode;
		params.packageName = app.name;
		params.versionCode = app.errorCode;

		// appName and appKey are filled only when a cached record exists, and otherwise stay at
		// their defaults.
		CachedAppRecord cached = (CachedAppRecord) app.getListener();
		if (cached != null) {
			params.appName = cached.summary;
			params.appKey = cached.description;
		}

		params.platform = this.downloadFlag;
		params.appInfo = app;

		// A null result skips the recommendation fetch and is returned as null.
		AppListResponse result = AppDetailRequest.fetchDetail(params);
		if (result != null) {
			try {
				// The task's appId is replaced by result.pageNo, which is also passed to the
				// recommendation request along with errorCode and 10.
				this.appInfo.appId = result.pageNo;

				RecommendParams para = new RecommendParams();
				result.appInfos = RecommendResponse.fetchRecommendations(para
						.configure(result.pageNo, result.errorCode, 10));
			} catch (Exception cause) {
				cause.printStackTrace();
			}
		}
		return result;
	}

	@Override
	public final String getFragmentName() {
		return AppDetailFragment.class.getSimpleName();
	}

	@Override
	public final void onData(int reqType, Object result) {
		super.onData(reqType, result);
		this.appDetail = (AppListResponse) result;

		switch (reqType) {
		// Only request type 1 fills the views, but appDetail above is updated for every type.
		case 1:
			final AppListResponse detail = this.appDetail;
			findTextView(R.id.list_item_title_tv).setText(detail.errorMessage);
			findTextView(R.id.list_item_download_count_tv).setText(
					AppUtils.formatCount(detail.count));
			findTextView(R.id.list_item_size_tv).setText(
					AppUtils.formatSize(detail.totalPages, ""));
			// A timestamp of 0 gives an empty date. Any other value is read as epoch milliseconds
			// and formatted as year-month-day in the default time zone.
			findTextView(R.id.app_detail_update_date_tv).setText(
					(detail.timestamp == 0) ? "" : new SimpleDateFormat("yyyy-MM-dd")
							.format(new Date(detail.timestamp)));
			findTextView(R.id.app_detail_version_code_tv).setText(
					detail.sessionId);

			// If setEllipsizedText shortened the intro, the shortened text is kept and clicks
			// toggle it. Otherwise the full text is shown parsed as HTML and the expand icon is
			// hidden. With no intro at all, the whole description block is hidden.
			if (!TextUtils.isEmpty(detail.serverTime)) {
				TextView introText = findTextView(R.id.app_detail_introduce_tv);
				expandIcon = (ImageView) findView(R.id.app_detail_content_drop_iv);
				boolean replaced = setEllipsizedText(introText,
						detail.serverTime);
				if (replaced) {
					this.fullIntro = introText.getText();
					introText.setOnClickListener(this);
				} else {
					introText.setText(Html.fromHtml(detail.serverTime));
					expandIcon.setVisibility(View.GONE);
				}
			} else {
				findView(R.id.desc_layout).setVisibility(View.GONE);
			}

			AsyncImageView image = (AsyncImageView) findView(R.id.list_item_icon_iv);
			image.setPlaceholder(R.drawable.icon_default);
			image.setTask(this.appInfo);

			LinearLayout galleryContainer = (LinearLayout) findView(R.id.app_detail_gralley_container_ll);
			// A null or empty list hides its container instead of adding children.
			if (detail.items == null || detail.items.size() == 0) {
				galleryContainer.setVisibility(View.GONE);
			} else {
				addBanners(galleryContainer, detail.items);
			}

			LinearLayout recommendContainer = (LinearLayout) findView(R.id.app_detail_recommend_container_ll);
			if (detail.appInfos == null || detail.appInfos.size() == 0) {
				recommendContainer.setVisibility(View.GONE);
			} else {
				addRecommendViews(recommendContainer, detail.appInfos);
			}

			// The button is looked up only here, so updateDownloadButton calls that come before
			// this point return without effect.
			downloadButton = (TextRectProgress) contentView
					.findViewById(R.id.detail_downLoadBtn);
			findView(R.id.detail_bottom).setOnClickListener(this);
			// 刷新状态
			updateDownloadButton(appInfo);
			break;
		}
	}

	private void addBanners(ViewGroup container, List<TaggedItem> banners) {
		// Each preview is half the screen width less 24dp, and 5/3 as tall. For example, on a 1080
		// px screen where 24dp is 72 px, the width is (1080 - 72) / 2 = 504 and the height is 840.
		int screenWidth = ScreenUtils.getScreenWidth(getActivity());
		int imageWidth = (screenWidth - DisplayUtils.dip.toPixels(24.0F)) / 2;
		int imageHeight = (imageWidth * 5) / 3;

		LinearLayout.LayoutParams params;
		final int count = banners.size();
		AsyncImageView imageView;
		for (int i = 0; i < count; i++) {
			imageView = new AsyncImageView(getActivity());
			imageView.setPlaceholder(R.drawable.banner_default);

			params = new LinearLayout.LayoutParams(imageWidth, imageHeight);
			if (i == 0) {
				if (count == 1) {
					// 居中
					int margin = (screenWidth - imageWidth) >> 1;
					params.setMargins(margin, 0, margin, 0);
				} else {
					// With several previews, the outer edges get 8dp and each inner side 4dp, so
					// neighbours sit 8dp apart.
					params.setMargins(DisplayUtils.dip.toPixels(8.0F), 0,
							DisplayUtils.dip.toPixels(4.0F), 0);
				}
			} else if (i < count - 1) {
				params.setMargins(DisplayUtils.dip.toPixels(4.0F), 0,
						DisplayUtils.dip.toPixels(4.0F), 0);
			} else {
				params.setMargins(DisplayUtils.dip.toPixels(4.0F), 0,
						DisplayUtils.dip.toPixels(8.0F), 0);
			}
			imageView.setId(PREVIEW_ID_BASE + i);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView
					.setBackgroundColor(resources.getColor(R.color.text_grey_666666));
			imageView.setLayoutParams(params);
			imageView.setOnClickListener(this);

			container.addView(imageView);
			// The tagged item is bound only after the view is added to the container.
			imageView.setTaggedItem(banners.get(i), true);
		}

	}

	private void addRecommendViews(ViewGroup container,
			List<DownloadTask> recommendItems) {

		final LayoutInflater inflater = LayoutInflater.from(getActivity());
		final int count = recommendItems.size();
		LinearLayout itemLayout;
		LinearLayout.LayoutParams params;
		for (int i = 0; i < count; i++) {
			itemLayout = (LinearLayout) inflater.inflate(
					R.layout.layout_app_recommend, null);
			// Each recommendation is 60dp wide. The first item gets 16dp on its outer side,
			// neighbours get 11dp each for a 22dp gap, and the last item gets 16dp at its end. A
			// single item takes the first-item margins, 16dp left and 11dp right.
			params = new LinearLayout.LayoutParams(
					DisplayUtils.dip.toPixels(60.0F),
					ViewGroup.LayoutParams.WRAP_CONTENT);
			if (i == 0) {
				params.setMargins(DisplayUtils.dip.toPixels(16.0F), 0,
						DisplayUtils.dip.toPixels(11.0F), 0);
			} else if (i < count - 1) {
				params.setMargins(DisplayUtils.dip.toPixels(11.0F), 0,
						DisplayUtils.dip.toPixels(11.0F), 0);
			} else {
				params.setMargins(DisplayUtils.dip.toPixels(11.0F), 0,
						DisplayUtils.dip.toPixels(16.0F), 0);
			}
			itemLayout.setLayoutParams(params);

			AsyncImageView imageView = (AsyncImageView) itemLayout
					.findViewById(R.id.app_icon_iv);
			DownloadTask item = recommendItems.get(i);
			imageView.setPlaceholder(R.drawable.icon_default);
			imageView.setTask(item);

			((TextView) itemLayout.findViewById(R.id.app_name_tv))
					.setText(item.appName);

			// The id encodes the list index, which onClick turns back into an appInfos entry.
			itemLayout.setId(RECOMMEND_ID_BASE + i);
			itemLayout.setOnClickListener(this);

			container.addView(itemLayout);
		}
	}

	/**
	 * 设置文本，当文字超出默认最大行数时，进行相应处理
	 * 
	 * @param view
	 *            TextView控件
	 * @param original
	 *            要显示的文本信息
	 * 
	 * @return 是否进行相应的处理
	 */
	private boolean setEllipsizedText(TextView view, CharSequence original) {
		// Line breaks are estimated here rather than read from a laid-out TextView. Widths are
		// summed with the view's paint against the screen width minus 10dp. Both a newline
		// character and a width overflow count as one finished line.
		int maxRows = 3;
		final char NEW_LINE = '\n';
		TextEllipsizer ellipsis = new TextEllipsizer(this);
		Paint paint = view.getPaint();
		int maxWidth = ScreenUtils.getScreenWidth(MP_Application.context)
				- DisplayUtils.dip.toPixels(10.0F);

		int lines = 0;
		boolean wrapped = false;
		// Null text skips the scan and is set as is, returning false.
		if (original != null) {
			int length = original.length();
			float width = 0.0F;
			boolean newLine;
			int next;
			// 未换行且未超宽时，跳过整个单词继续累计宽度
			for (int pos = 0; pos < length - 1; pos = (!newLine && !wrapped
					&& pos != next ? next - 1 : pos) + 1) {
				// After a measured word that fits, the loop update jumps pos to next, so a run of
				// letters is measured once. Otherwise pos advances by one. The last character is
				// never examined, because the loop stops at length - 1.
				newLine = original.charAt(pos) == NEW_LINE;

				next = pos;
				// next moves past a run of ASCII letters taken from TextEllipsizer.wordChars. For
				// any other character next stays at pos, and that one character is measured.
				while (-1 != ellipsis.wordChars.indexOf(original.charAt(next))
						&& next < original.length() - 1) {
					next++;
				}

				if (!newLine) {
					// Measures [pos, next), or one character when pos equals next. For example,
					// "word," at pos 0 gives next 4 and measures "word".
					width += paint.measureText(original, pos,
							(pos == next) ? pos + 1 : next);
					wrapped = width >= maxWidth;
					if (!wrapped) {
						continue;
					}
				}
				// Reaching the third line ends the scan. The text is cut four characters before
				// pos, "..." is appended and the result is parsed as HTML.
				if (++lines == maxRows) {
					view.setClickable(true);
					view.setOnClickListener(this);
					// 留出省略号的位置
					pos -= 4;
					view.setText(Html.fromHtml(original.subSequence(0, pos)
							+ "..."));
					return true;
				}
				// Width restarts for the new line. On an overflow, pos steps back 3 after a
				// multi-letter word or 2 otherwise, and the loop update then adds 1. For example,
				// pos 40 after a word becomes 37 and then 38.
				width = 0.0F;
				// 超宽时回退几个字符，从该处开始计算下一行
				if (wrapped) {
					if (next - pos > 1) {
						pos -= 3;
					} else {
						pos -= 2;
					}
				}
			}
		}

		// Text that fits in fewer than three lines is set unparsed and made non-clickable.
		view.setText(original);
		view.setClickable(false);
		return false;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DownloadManager.removeListener(this);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Catches state changes made while the fragment was paused. This is a no-op before onData
		// has found the button.
		updateDownloadButton(appInfo);
	}

	@Override
	public final void onMessage(Message message) {
		final DownloadTask item = (DownloadTask) message.obj;
		// Messages about other apps are ignored. The comparison uses appId, which execute set from
		// the detail result.
		if (item == null || item.appId != this.appInfo.appId) {
			return;
		}

		updateDownloadButton(item);
	}

	private void updateDownloadButton(final DownloadTask app) {
		if (downloadButton == null || app == null)
			return;
		int state = app.getState();
		// Computed in double and then truncated. For example, 3,000,000 of 12,000,000 bytes gives
		// 25 and the text "25%".
		int progress = (int) ((app.downloadedSize * 100.0) / (app.fileSize * 1.0));
		String text = progress + "%";
		// Any state that no case matches keeps the percent text and this default drawable. The
		// literal states 5 and 6 pair with onClick, where 5 starts a download and 6 launches the
		// app.
		int resID = R.drawable.detail_down_state;
		switch (state) {
		case DownloadTask.STATE_DOWNLOADING:
			resID = R.drawable.detail_downing_state;
			break;

		case 0:
			text = getString(R.string.download_wait);
			resID = R.drawable.detail_downing_state;
			break;

		case DownloadTask.STATE_DEFAULT:
			text = getString(R.string.download);
			break;

		case DownloadTask.STATE_PAUSED:
			text = getString(R.string.resume);
			resID = R.drawable.detail_downing_state;
			break;

		case DownloadTask.STATE_FAILED:
			text = getString(R.string.retry);
			resID = R.drawable.detail_downing_state;
			break;

		case DownloadTask.STATE_FINISHED:
			text = getString(R.string.install);
			// Progress is cleared so the bar stays empty once the file is ready.
			progress = 0;
			break;

		case 5:
			text = getString(R.string.update);
			break;

		case 6:
			text = getString(R.string.open);
			resID = R.drawable.detail_open_state;
			progress = 0;
			break;
		}
		downloadButton.setText(text);
		downloadButton.setProgress(progress);
		downloadButton.setBackgroundResource(resID);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id >= RECOMMEND_ID_BASE && id < RECOMMEND_ID_END) {
			// For example, id 4098 opens appInfos index 2, the third recommendation.
			AppUtils.openAppDetail(getActivity(),
					appDetail.appInfos.get(id - RECOMMEND_ID_BASE), false);
		} else if ((id >= PREVIEW_ID_BASE) && (id < PREVIEW_ID_END)) {
			// 预览图
			Bundle bundle = new Bundle();
			bundle.putInt("pre_index", id - PREVIEW_ID_BASE);
			Intent intent = new Intent(getActivity(), PreviewActivity.class);
			// The preview list is passed through a static field of PreviewActivity, and only the
			// index goes in the intent extras.
			PreviewActivity.previewList = appDetail.items;
			intent.putExtras(bundle);
			getActivity().startActivity(intent);
		} else if (id == R.id.detail_bottom) {
			DownloadTask apk = this.appInfo;
			// Downloading is set to paused and paused or failed is set to downloading, each before
			// startTask. The default state and 5 start as they are, finished installs apk.extra,
			// and 6 launches apk.name. Any other state does nothing.
			switch (apk.getState()) {
			case DownloadTask.STATE_DOWNLOADING:
				apk.setState(DownloadTask.STATE_PAUSED);
				DownloadManager.startTask(getActivity(), apk);
				break;
			// 继续下载
			case DownloadTask.STATE_PAUSED:
			case DownloadTask.STATE_FAILED:
				apk.setState(DownloadTask.STATE_DOWNLOADING);
				DownloadManager.startTask(getActivity(), apk);
				break;
			// 开始下载
			case DownloadTask.STATE_DEFAULT:
			case 5:
				DownloadManager.startTask(getActivity(), apk);
				break;
			// 安装
			case DownloadTask.STATE_FINISHED:
				CommonUtils.install(getActivity(), apk.extra);
				break;
			// 打开
			case 6:
				CommonUtils.launch(getActivity(), apk.name);
				break;
			}
		} else if (id == R.id.app_detail_introduce_tv) {
			TextView view = (TextView) v;
			// The tag marks the expanded state. A null tag means the shortened text is showing, so
			// this click expands to the full HTML and sets the tag, and the next click restores
			// fullIntro.
			if (v.getTag() == null) {
				view.setTag(Integer.valueOf(0));
				view.setText(Html.fromHtml(this.appDetail.serverTime));

				expandIcon.setImageResource(R.drawable.detail_content_dropup);
			} else {
				v.setTag(null);
				view.setText(fullIntro);
				expandIcon
						.setImageResource(R.drawable.detail_content_dropdown);
			}
		} else {
			// Ids not handled here fall through to the base class.
			super.onClick(v);
		}
	}
}
