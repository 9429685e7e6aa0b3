/*
 * Shows logged network requests on a debug screen, one row per DebugUrlBean. Each row shows the
 * headers joined as key=value pairs separated by ";", then the URL plus "?" followed by the
 * parameters joined with "&", then the creation time. A long press on the header or URL text
 * copies it to the clipboard and shows a toast. The row background depends on getUrlType. The
 * whole bind is wrapped in a try/catch that prints any exception and returns the view as far as it
 * was filled.
 */
package com.example.is.adapter;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.is.R;
import com.example.is.bean.utils.DebugUrlBean;
import com.obvalia.base.Utils.ToastUtil;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.httplibrary.KeyValue;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Map;

/**
 * 调试界面数据适配器
 */
public class DebugUrlAdapter extends BaseAdapter {

    /**
     * Must be non-null before the list shows, since getCount and getItem call size and get on it
     * directly.
     */
    private List<DebugUrlBean> list = null;
    private LayoutInflater inflater;
    private Context context;

    public DebugUrlAdapter(List<DebugUrlBean> list, Context context) {
        this.list = list;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public DebugUrlBean getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            final ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                // Inflated with a null parent, so layout_ attributes on the layout's root are not
                // applied.
                convertView = inflater.inflate(R.layout.list_item_debug_url, null);
                holder.layout = (LinearLayout) convertView.findViewById(R.id.layout_url_item);
                holder.headView = (TextView) convertView.findViewById(R.id.text_head);
                holder.urlView = (TextView) convertView.findViewById(R.id.text_params);
                holder.dateView = (TextView) convertView.findViewById(R.id.text_create_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            final DebugUrlBean bean = list.get(position);
            // A null entry returns the view untouched, so a reused view keeps its earlier content.
            if (bean == null) {
                return convertView;
            }

            // urlType 1 gets the darker colour; any other value gets the lighter one.
            if (bean.getUrlType() == 1) {
                holder.layout.setBackgroundColor(Color.parseColor("#1C1F21"));
            } else {
                holder.layout.setBackgroundColor(Color.parseColor("#3C3F41"));
            }

            if (bean.getHead() != null && bean.getHead().size() > 0) {
                StringBuilder sbHead = new StringBuilder();
                for (Map.Entry<String, String> entry : bean.getHead().entrySet()) {
                    sbHead.append(entry.getKey());
                    sbHead.append("=");
                    sbHead.append(entry.getValue());
                    sbHead.append(";");
                }
                // Trims the trailing ";", e.g. entries a=1 and b=2 become "a=1;b=2", in the map's
                // iteration order.
                String head = sbHead.substring(0, sbHead.length() - 1);
                holder.headView.setText(head);
            }

            if (IsStringUtil.isEmpty(holder.headView.getText())) {
                holder.headView.setVisibility(View.GONE);
            }

            // Set on each bind; the text is read when the long press happens, so it copies
            // whatever the view shows at that moment.
            holder.headView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setPrimaryClip(ClipData.newPlainText(null, holder.headView.getText().toString()));
                    ToastUtil.showToast(context, R.string.copy_finish);
                    return true;
                }
            });

            StringBuilder sbUrl = new StringBuilder();
            // "?" is appended only after a non-empty URL, and any parameters follow it directly.
            if (!IsStringUtil.isEmpty(bean.getUrl())) {
                sbUrl.append(bean.getUrl());
                sbUrl.append("?");
            }

            // Map parameters take precedence; getParamsList is used only when the map is null or
            // empty. Example: URL "u" with a=1 gives "u?a=1&", then the trim removes the final "&"
            // to give "u?a=1".
            if (bean.getParams() != null && bean.getParams().size() > 0) {
                for (Map.Entry<String, Object> entry : bean.getParams().entrySet()) {
                    sbUrl.append(entry.getKey());
                    sbUrl.append("=");
                    sbUrl.append(entry.getValue());
                    sbUrl.append("&");
                }
                String url = sbUrl.substring(0, sbUrl.length() - 1);
                holder.urlView.setText(url);
            } else if (bean.getParamsList() != null && bean.getParamsList().size() > 0) {
                for (KeyValue param : bean.getParamsList()) {
                    sbUrl.append(param.getKey());
                    sbUrl.append("=");
                    sbUrl.append(param.getValue());
                    sbUrl.append("&");
                }
                String url = sbUrl.substring(0, sbUrl.length() - 1);
                holder.urlView.setText(url);
            } else {
                // With no parameters the text is the URL with its trailing "?", e.g. "u?", or an
                // empty string when there is no URL.
                holder.urlView.setText(sbUrl.toString());
            }

            // Visibility is set in both directions because this view may be recycled from a row
            // that hid it.
            if (IsStringUtil.isEmpty(holder.urlView.getText())) {
                holder.urlView.setVisibility(View.GONE);
            } else {
                holder.urlView.setVisibility(View.VISIBLE);
            }

            holder.urlView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    ClipboardManager cmb = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setPrimaryClip(ClipData.newPlainText(null, holder.urlView.getText().toString()));
                    ToastUtil.showToast(context, R.string.copy_finish);
                    return true;
                }
            });

            // A new formatter is created on each bind, using the default time zone; with no time
            // set, the view keeps its previous text.
            if (bean.getCreatTime() != null) {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                holder.dateView.setText(formatter.format(bean.getCreatTime()));
            }
        } catch (Exception e) {
            // Any failure during binding is only printed, and the partly filled view is still
            // returned below.
            e.printStackTrace();
        }
        return convertView;
    }

    private class ViewHolder {
        LinearLayout layout;
        TextView headView;
        TextView urlView;
        TextView dateView;
    }
}
