/*
 * Lists apps with their name, version and size, plus an uninstall button that asks for
 * confirmation before calling CommonUtils.uninstall. Clicks from the row button and from both
 * dialog buttons all arrive at onClick, which tells them apart by view id. The row button builds
 * and shows the dialog, the left button uninstalls, and the right button only closes it. The
 * dialog is kept in a field so that those later clicks can dismiss it.
 */
package com.fenneza.appstore.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenneza.appstore.R;
import com.fenneza.appstore.adapter.holder.UninstallHolder;
import com.fenneza.appstore.util.AppUtils;
import com.fenneza.appstore.util.ConfirmDialogBuilder;
import com.fenneza.appstore.util.DialogFactory;
import com.fenneza.appstore.util.ToastUtils;
import com.mellario.adapter.ItemListAdapter;
import com.mellario.adapter.holder.ViewHolder;
import com.mellario.download2.DownloadTask;
import com.mellario.common.CommonUtils;

import java.util.List;
import java.util.regex.Pattern;

public class UninstallAdapter extends ItemListAdapter {
    private static final String TAG = UninstallAdapter.class.getSimpleName();
    /**
     * Row background drawable; only positive values replace the layout's background.
     */
    public int backgroundRes = -1;
    /**
     * Holds the last dialog shown. Both dialog-button branches dismiss whatever is stored here, so
     * they rely on the row-button branch having run first.
     */
    private Dialog dialog;
    private Pattern pattern = Pattern.compile("");

    public UninstallAdapter(Activity activity, List<DownloadTask>  items) {
        super(activity, items);
    }

    @Override
    public final View createView(int position, ViewHolder holder) {
        View view = inflater.inflate(R.layout.list_item_uninstall, null);
        if (backgroundRes > 0)
            view.setBackgroundResource(backgroundRes);
        UninstallHolder uninstallHolder =(UninstallHolder) holder;
        uninstallHolder.icon = (ImageView) view.findViewById(R.id.list_item_icon_iv);
        uninstallHolder.title = ((TextView) view.findViewById(R.id.list_item_title_tv));

        uninstallHolder.time = ((TextView) view.findViewById(R.id.list_item_time_tv));
        uninstallHolder.size = ((TextView) view.findViewById(R.id.list_item_size_tv));
        uninstallHolder.button = ((TextView) view.findViewById(R.id.list_item_uninstall_btn));
        // The holder is the button's tag, and onClick reads it back to find the task.
        uninstallHolder.button.setTag(uninstallHolder );
        uninstallHolder.button.setOnClickListener(this);
        return view;
    }

    @Override
    protected final int getDefaultIconRes() {
        return R.drawable.icon_default;
    }

    @Override
    protected final View getIconView(ViewHolder holder) {
        return ((UninstallHolder) holder).icon;
    }

    @Override
    protected final ViewHolder createHolder() {
        return new UninstallHolder();
    }

    @Override
    protected final void bindHolder(ViewHolder holder, DownloadTask item) {
    }

    @Override
    protected final void bindView(ViewHolder holder) {
        UninstallHolder uninstallHolder = (UninstallHolder) holder;
        DownloadTask item = (DownloadTask) uninstallHolder.item;
        TextView title = uninstallHolder.title;
        String text = item.appName;
        // A name containing '{' has every brace stripped, so "{Foo} Bar" shows as "Foo Bar"; a
        // name without one is set as it is.
        if (-1 == text.indexOf('{')) {
            title.setText(text);
        } else {
            title.setText(new SpannableStringBuilder(text.replaceAll("[{}]", "")));
        }

        // The time column shows the version string.
        uninstallHolder.time.setText(item.version);
        uninstallHolder.size.setText(AppUtils.formatSize(item.fileSize, ""));
        uninstallHolder.button.setOnClickListener(this);
        super.bindView(holder);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        case R.id.list_item_uninstall_btn:
            // 卸载
            ViewHolder itemTag = (ViewHolder) view.getTag();
            DownloadTask task = (DownloadTask) itemTag.item;
            Resources resources = this.activity.getResources();
            String tip = resources.getString(R.string.app_uninstall);
            String message = "确定要卸载“" + task.appName + "";
            String sure = resources.getString(R.string.confirm);
            String cancel = resources.getString(R.string.cancel);
            ConfirmDialogBuilder builder = new ConfirmDialogBuilder(
                    this.activity, tip, message, sure,
                    cancel);
            builder.setListeners(this, this);
            this.dialog = DialogFactory
                    .createTaggedLeftDialog(builder, task);
            this.dialog.show();
            break;
        case R.id.dialog_left_btn:
            DownloadTask task1 = (DownloadTask) view.getTag();
            try {
                // If uninstall throws, the user gets a toast saying the app cannot be uninstalled,
                // and the dialog is closed either way.
                CommonUtils.uninstall(this.activity, task1.name);
            } catch (Exception e) {
                e.printStackTrace();
                ToastUtils.showToast("该应用无法卸载");
            }
            this.dialog.dismiss();
            break;
        case R.id.dialog_right_btn:
            this.dialog.dismiss();
            break;
        default:
            break;
        }

        // Runs after every branch, including ids this switch ignores.
        super.onClick(view);
    }
}
