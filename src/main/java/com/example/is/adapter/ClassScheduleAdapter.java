/*
 * Builds the rows of a timetable list, one row per entry in the bean's lesson-time array, with
 * seven subject/teacher slots in each row. getView inflates a row or reuses one through the
 * ViewHolder stored in the view's tag, then sets the stripe colour, the period label and the time
 * text. It then calls setInfo, which clears every slot and fills the matching ones from the lesson
 * list through setClassInfo. All three methods read the same data bean, which is set once in the
 * constructor.
 */
package com.example.is.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.is.R;
import com.example.is.bean.jsonbean.ClassScheduleJsonBean;
import com.obvalia.base.Utils.tool.IsStringUtil;

public class ClassScheduleAdapter extends BaseAdapter {
    private Context context;
    /**
     * Supplies both parts of each row: getLessonTimes sets the row count and each row's time, and
     * getResultLessonList supplies the lessons placed in the cells; this class has no setter for
     * it.
     */
    private ClassScheduleJsonBean data;
    private LayoutInflater mInflater;

    @Override
    public int getCount() {
        // A null bean or a null time array gives zero rows, so getView never runs and never
        // dereferences data.
        if (data ==null || data.getLessonTimes() ==null) {
            return 0;
        }
        return data.getLessonTimes().length;
    }

    /**
     * Caches a row's views so findViewById runs once per inflated view; slot N (1 to 7) receives
     * lessons whose X value is the string "N".
     */
    private class ViewHolder{
        LinearLayout itemLayout;
        TextView sectionTv;
        TextView sectionTimeTv;
        TextView subNameTv1;
        TextView teaNameTv1;
        TextView subNameTv2;
        TextView teaNameTv2;
        TextView subNameTv3;
        TextView teaNameTv3;
        TextView subNameTv4;
        TextView teaNameTv4;
        TextView subNameTv5;
        TextView teaNameTv5;
        TextView subNameTv6;
        TextView teaNameTv6;
        TextView subNameTv7;
        TextView teaNameTv7;
    }


    public ClassScheduleAdapter(Context context ,ClassScheduleJsonBean data){
        this.context = context;
        this.data = data;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public Object getItem(int i) {
        // Always null, so row content cannot be fetched through getItem; rows are built straight
        // from data.
        return null;
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift if the time array changes.
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        final ViewHolder holder;

        // Only a fresh view inflates and looks up its children; a recycled view gets its holder
        // back from the tag set below.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.item_class_schedule_landscape, viewGroup, false);
            holder.itemLayout = convertView.findViewById(R.id.item_layout);
            holder.sectionTv = convertView.findViewById(R.id.section_tv);
            holder.sectionTimeTv = convertView.findViewById(R.id.section_time_tv);
            holder.subNameTv1 = convertView.findViewById(R.id.subname_tv1);
            holder.teaNameTv1 = convertView.findViewById(R.id.teaname_tv1);
            holder.subNameTv2 = convertView.findViewById(R.id.subname_tv2);
            holder.teaNameTv2 = convertView.findViewById(R.id.teaname_tv2);
            holder.subNameTv3 = convertView.findViewById(R.id.subname_tv3);
            holder.teaNameTv3 = convertView.findViewById(R.id.teaname_tv3);
            holder.subNameTv4 = convertView.findViewById(R.id.subname_tv4);
            holder.teaNameTv4 = convertView.findViewById(R.id.teaname_tv4);
            holder.subNameTv5 = convertView.findViewById(R.id.subname_tv5);
            holder.teaNameTv5 = convertView.findViewById(R.id.teaname_tv5);
            holder.subNameTv6 = convertView.findViewById(R.id.subname_tv6);
            holder.teaNameTv6 = convertView.findViewById(R.id.teaname_tv6);
            holder.subNameTv7 = convertView.findViewById(R.id.subname_tv7);
            holder.teaNameTv7 = convertView.findViewById(R.id.teaname_tv7);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Even positions are transparent and odd ones dark, giving stripes; both branches set a
        // colour because a recycled row may still carry the other one.
        if (position % 2 == 0){
            holder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.transparent));
        }else{
            holder.itemLayout.setBackgroundColor(context.getResources().getColor(R.color.class_schedule_dark));
        }

        // The label is 1-based, so position 0 shows 第1节.
        holder.sectionTv.setText("第" +  (position +1) + "节");
        holder.sectionTimeTv.setText(data.getLessonTimes()[position]);
        // Visibility is set both ways because a recycled row keeps whatever visibility it had
        // before.
        holder.sectionTimeTv.setVisibility(IsStringUtil.isEmpty(data.getLessonTimes()[position]) ? View.GONE :View.VISIBLE);
        // Passes the 1-based row number as a string, e.g. position 2 becomes "3", which setInfo
        // compares with each lesson's Y.
        setInfo(holder,String.valueOf(position+1));

        return convertView;

    }

    /**
     * Every slot is blanked first so a recycled row never shows another row's lessons. The whole
     * lesson list is then scanned for entries whose Y equals y, and each one is placed by its X.
     * An X outside "1" to "7" matches no case and is skipped, and when two entries share both Y
     * and X the later one overwrites the earlier.
     */
    private void setInfo(ViewHolder holder,String y){
        holder.subNameTv1.setText("");
        holder.teaNameTv1.setText("");
        holder.subNameTv2.setText("");
        holder.teaNameTv2.setText("");
        holder.subNameTv3.setText("");
        holder.teaNameTv3.setText("");
        holder.subNameTv4.setText("");
        holder.teaNameTv4.setText("");
        holder.subNameTv5.setText("");
        holder.teaNameTv5.setText("");
        holder.subNameTv6.setText("");
        holder.teaNameTv6.setText("");
        holder.subNameTv7.setText("");
        holder.teaNameTv7.setText("");

        // With no lesson list the row keeps only its label and time, and all slots stay blank.
        if (data.getResultLessonList() == null){
            return;
        }

        for (int i = 0 ; i < data.getResultLessonList().size() ; i++){
            // Calling equals on y, which is never null here, means an entry with a null Y simply
            // does not match.
            if (y.equals(data.getResultLessonList().get(i).getY())){
                switch (data.getResultLessonList().get(i).getX()){
                    case "1":
                        setClassInfo(holder.subNameTv1,holder.teaNameTv1,i);
                        break;
                    case "2":
                        setClassInfo(holder.subNameTv2,holder.teaNameTv2,i);
                        break;
                    case "3":
                        setClassInfo(holder.subNameTv3,holder.teaNameTv3,i);
                        break;
                    case "4":
                        setClassInfo(holder.subNameTv4,holder.teaNameTv4,i);
                        break;
                    case "5":
                        setClassInfo(holder.subNameTv5,holder.teaNameTv5,i);
                        break;
                    case "6":
                        setClassInfo(holder.subNameTv6,holder.teaNameTv6,i);
                        break;
                    case "7":
                        setClassInfo(holder.subNameTv7,holder.teaNameTv7,i);
                        break;
                }

            }
        }
    }
    /**
     * position is an index into the lesson list, not a row position. Each view is hidden when its
     * text is empty. A non-empty teacher name is wrapped in parentheses, so "X" is shown as "(X)".
     */
    private void setClassInfo(TextView subname,TextView teaname,int position){
        subname.setVisibility(IsStringUtil.isEmpty(data.getResultLessonList().get(position).getSubname()) ? View.GONE :View.VISIBLE);
        teaname.setVisibility(IsStringUtil.isEmpty(data.getResultLessonList().get(position).getTename()) ?  View.GONE : View.VISIBLE);
        subname.setText(data.getResultLessonList().get(position).getSubname());
        if (!IsStringUtil.isEmpty(data.getResultLessonList().get(position).getTename())){
            teaname.setText("(" + data.getResultLessonList().get(position).getTename() + ")");
        }else{
            teaname.setText("");
        }
    }
}
