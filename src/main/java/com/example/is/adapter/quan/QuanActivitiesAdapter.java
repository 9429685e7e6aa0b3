/*
 * Binds activity records to rows showing each activity's title and remarks, plus an icon. The icon
 * shows a school-specific image when the activity's slid equals the school ID given at
 * construction. Otherwise it shows a general image. Rows reuse views through a holder stored in
 * the tag, and the adapter reads the caller's list directly.
 */
package com.example.is.adapter.quan;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.example.is.R;
import com.example.is.bean.jsonbean.QuanActivitiesJsonBean;

import java.util.ArrayList;

public class QuanActivitiesAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    private Context context;
    private ArrayList<QuanActivitiesJsonBean.QuanActivityBean> list;
    private String schoolID;
    /**
     * schoolID is compared to each activity's slid to pick the icon. equals is called on it, so it
     * must not be null.
     */
    public QuanActivitiesAdapter(Context context, ArrayList<QuanActivitiesJsonBean.QuanActivityBean> list, String schoolID) {
        this.context = context;
        this.list = list;
        this.schoolID = schoolID;
        this.inflater = LayoutInflater.from(context);
    }
    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int i) {
        return list.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder vHolder;
        QuanActivitiesJsonBean.QuanActivityBean quanActivity = list.get(i);
        if(convertView == null){
            vHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_quan_activity,viewGroup,false);
            vHolder.actiovityContent = (TextView) convertView.findViewById(R.id.text_content);
            vHolder.activityIcon = (ImageView) convertView.findViewById(R.id.iv_activity_icon);
            vHolder.activityTime = (TextView) convertView.findViewById(R.id.text_time);
            vHolder.activityTitle = (TextView) convertView.findViewById(R.id.text_title);
            convertView.setTag(vHolder);
        }else{
            vHolder = (ViewHolder) convertView.getTag();
        }
        vHolder.actiovityContent.setText(quanActivity.getActivity_remarks());
        vHolder.activityTitle.setText(quanActivity.getActivity_title());
        // The general icon is the default. It is swapped for the school icon only when the
        // activity has a slid and that slid equals this adapter's school ID, for example both
        // "12". A null slid always keeps the general icon.
        int imageResID = R.drawable.quan_all_activity;
        if(quanActivity.getActivity_slid() != null && schoolID.equals(quanActivity.getActivity_slid()) ){
            imageResID = R.drawable.quan_school_activity;
        }
        // A local drawable resource is loaded through Glide so it gets the same center-crop and
        // thumbnail handling as network images. The general icon is also used as the placeholder
        // and error image.
        Glide.with(context)
                .load(imageResID)
                .asBitmap()
                .placeholder(R.drawable.quan_all_activity)
                .error(R.drawable.quan_all_activity)
                .centerCrop()
                .thumbnail(0.5f)
                .into(vHolder.activityIcon);
        return convertView;
    }
    class ViewHolder{
        ImageView activityIcon;
        TextView actiovityContent;
        TextView activityTitle;
        TextView activityTime;
    }
}
