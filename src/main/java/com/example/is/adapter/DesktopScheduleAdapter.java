/*
 * Fills a grid with schedule cells showing a course time, course name and class name from a list
 * of DesktopScheduleJsonBean items. The grid calls getCount and getView, and getView inflates a
 * cell only when no recycled one is offered, keeping its three TextViews in a ViewHolder stored as
 * the view's tag. A cell shows data only when its item has a non-empty course time. Highlighted
 * items are drawn in black and the rest in a light message color, while other positions get blank
 * text.
 */
package com.example.is.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.example.is.R;
import com.example.is.bean.jsonbean.DesktopScheduleJsonBean;
import com.obvalia.base.Utils.tool.IsStringUtil;
import com.obvalia.base.Utils.ui.UIUtils;

import java.util.ArrayList;
import java.util.HashMap;

//桌面课程
public class DesktopScheduleAdapter extends BaseAdapter {
    private ArrayList<DesktopScheduleJsonBean> items = new ArrayList<DesktopScheduleJsonBean>();

    private Context context;
    private LayoutInflater inflater;
    private HashMap<String, CharSequence> mSmilyContentCache = new HashMap<>();

    /**
     * Keeps the caller's list by reference, so later edits to that list show up once the grid
     * redraws. The inflater is built once here and reused for every new cell.
     */
    public DesktopScheduleAdapter(ArrayList<DesktopScheduleJsonBean> items, Context context) {
        this.items = items;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // Null entries in the list still count as positions and are drawn as blank cells.
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        DesktopScheduleJsonBean data = items.get(position);
        // Inflating and calling findViewById only for new cells means a scrolled grid reuses views
        // and reads the cached holder instead.
        if (convertView == null) {
            convertView = this.inflater.inflate(R.layout.desktop_adapter_schdule_grid, parent, false);
            holder = new ViewHolder();
            holder.textTime = (TextView) convertView.findViewById(R.id.text_time);
            holder.textName = (TextView) convertView.findViewById(R.id.text_name);
            holder.textClassName = (TextView) convertView.findViewById(R.id.text_class_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A bean with a name but an empty time still goes to the blank branch, so the course time
        // decides whether a cell is shown.
        if (data != null && (!IsStringUtil.isEmpty(data.getCourseTime()))) {

            // Nulls are replaced with "" on the bean itself, so the shared list items are changed
            // as a side effect of drawing.
            if (data.getCourseTime() == null) {
                data.setCourseTime("");
            }
            if (data.getCourseName() == null) {
                data.setCourseName("");
            }
            if (data.getClassName() == null) {
                data.setClassName("");
            }

            holder.textTime.setText(data.getCourseTime());
            holder.textName.setText(data.getCourseName());
            holder.textClassName.setText(data.getClassName());
            // The constant is compared first, so a null flag does not throw and falls to the light
            // color: "1" gives black, while "0" or null gives the light color.
            if("1".equals(data.getHighlighted())){
                holder.textTime.setTextColor(Color.BLACK);
                holder.textName.setTextColor(Color.BLACK);
                holder.textClassName.setTextColor(Color.BLACK);
            }else {
                holder.textTime.setTextColor(UIUtils.getColor(context,R.color.default_message_text_light_color));
                holder.textName.setTextColor(UIUtils.getColor(context,R.color.default_message_text_light_color));
                holder.textClassName.setTextColor(UIUtils.getColor(context,R.color.default_message_text_light_color));
            }

        } else {
            // Only the text is cleared here, so a blank cell keeps whatever text color its
            // recycled view last had.
            holder.textTime.setText("");
            holder.textName.setText("");
            holder.textClassName.setText("");
        }

        return convertView;

    }

    class ViewHolder {
        TextView textTime;
        TextView textName;
        TextView textClassName;
    }
}
