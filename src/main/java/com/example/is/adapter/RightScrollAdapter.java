/*
 * Fills a RecyclerView of lesson cells, each showing a subject name and a teacher name. Data
 * arrives through setDatas, which replaces the list and redraws everything; before that the count
 * is zero. The cell at position p does not take the p-th list entry. onBindViewHolder searches for
 * the lesson whose x field parses to p+1, and setClassInfo fills the cell from it. The cell count
 * equals the number of lessons, so only x values from 1 to size are ever looked up.
 */
package com.example.is.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.example.is.R;
import com.example.is.bean.jsonbean.ClassScheduleJsonBean;
import com.obvalia.base.Utils.tool.IsStringUtil;

import java.util.List;

public class RightScrollAdapter extends RecyclerView.Adapter<RightScrollAdapter.ScrollViewHolder> {

    private List<ClassScheduleJsonBean.ResultLessonListBean> rightDatas;
    private Context context;

    public RightScrollAdapter(Context context) {
        this.context = context;

    }

    public void setDatas(List<ClassScheduleJsonBean.ResultLessonListBean> rightDatas){
        this.rightDatas = rightDatas;
        notifyDataSetChanged();
    }

    @Override
    public ScrollViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_item_class_schedule_scroll, parent, false);
        return new ScrollViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ScrollViewHolder holder, int position) {
        ClassScheduleJsonBean.ResultLessonListBean rightData = null;
        // Linear search on each bind; the first match wins if two lessons share an x. With x
        // values "1","3","2", position 1 looks for 2 and finds the third entry. A non-numeric x
        // makes Integer.parseInt throw NumberFormatException.
        for (ClassScheduleJsonBean.ResultLessonListBean data : rightDatas) {
            if (position + 1 == Integer.parseInt(data.getX())) {
                rightData = data;
                break;
            }
        }
        // When no lesson has this x, the row is cleared, so a recycled row does not keep the lesson
        // it showed before.
        if(rightData == null){
            holder.mTvSubName.setText("");
            holder.mTvSubName.setVisibility(View.GONE);
            holder.mTvTeacherName.setText("");
            holder.mTvTeacherName.setVisibility(View.GONE);
            return ;
        }
        setClassInfo(holder, rightData);
    }

    @Override
    public int getItemCount() {
        // The list is null until setDatas is called, which shows as an empty list.
        return rightDatas == null ? 0 : rightDatas.size();
    }

    class ScrollViewHolder extends RecyclerView.ViewHolder {
        TextView mTvTeacherName;
        TextView mTvSubName;
        public ScrollViewHolder(View itemView) {
            super(itemView);
            mTvSubName = (TextView) itemView.findViewById(R.id.subname_tv1);
            mTvTeacherName = (TextView) itemView.findViewById(R.id.teaname_tv1);
        }
    }

    private void setClassInfo(ScrollViewHolder scrollViewHolder, ClassScheduleJsonBean.ResultLessonListBean lessonItem){
        // Each field is hidden when its text is empty and shown otherwise. Both texts are always
        // rewritten so a recycled cell keeps nothing from the lesson it showed before.
        scrollViewHolder.mTvSubName.setVisibility(IsStringUtil.isEmpty(lessonItem.getSubname()) ? View.GONE : View.VISIBLE);
        scrollViewHolder.mTvTeacherName.setVisibility(IsStringUtil.isEmpty(lessonItem.getTename()) ? View.GONE : View.VISIBLE);
        scrollViewHolder.mTvSubName.setText(lessonItem.getSubname());
        if(!IsStringUtil.isEmpty(lessonItem.getTename())) {
            // The teacher name is wrapped in parentheses. An empty name clears the text instead of
            // showing "()".
            scrollViewHolder.mTvTeacherName.setText("(" + lessonItem.getTename() + ")");
        }else {
            scrollViewHolder.mTvTeacherName.setText("");
        }
    }

}
