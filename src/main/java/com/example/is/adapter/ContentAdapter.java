/*
 * Builds the body of a scrollable timetable: one row per lesson time, each with a period label and
 * a horizontal RecyclerView of that period's lessons inside a CustomHorizontalScrollView. Each
 * bound holder is recorded in mViewHolderList, so outside code can reach every row and scroll them
 * together. Touch events from any row are forwarded to OnContentScrollListener, and a row scrolls
 * to offestX on its first layout so it lines up with the rest. getItemCount is zero until setDatas
 * supplies a bean with lesson times.
 */
package com.example.is.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.is.R;
import com.example.is.bean.jsonbean.ClassScheduleJsonBean;
import com.example.is.utils.ui.CustomHorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

public class ContentAdapter extends RecyclerView.Adapter<ContentAdapter.ItemViewHolder> {
    private Context context;
    private ClassScheduleJsonBean data;
    /**
     * Holds each holder that has been bound at least once and keeps it after recycling; the list
     * grows only up to the number of holders the RecyclerView creates.
     */
    private List<ItemViewHolder> mViewHolderList = new ArrayList<>();
    /**
     * The horizontal offset applied to a row on its first layout; this class never updates it, so
     * callers must keep it current.
     */
    public int offestX = 0;

    public ContentAdapter(Context context) {
        this.context = context;
    }

    private OnContentScrollListener onContentScrollListener;

    public void setOnContentScrollListener(OnContentScrollListener onContentScrollListener) {
        this.onContentScrollListener = onContentScrollListener;
    }

    /**
     * Replaces the whole bean and rebinds every row.
     */
    public void setDatas(ClassScheduleJsonBean data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public ContentAdapter.ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.layout_item_class_schedule_content, viewGroup, false);
        return new ItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ItemViewHolder itemViewHolder, int position) {
        // 1-based label: position 0 shows 第1节.
        itemViewHolder.tvLeftTitle.setText("第" + (position +1) + "节");
        // A new layout manager and inner adapter are built on every bind, so rebinding a recycled
        // row replaces its previous inner adapter.
        LinearLayoutManager layoutManager = new LinearLayoutManager(context);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        itemViewHolder.rvItemRight.setLayoutManager(layoutManager);
        itemViewHolder.rvItemRight.setHasFixedSize(true);
        RightScrollAdapter rightScrollAdapter = new RightScrollAdapter(context);
        // The lesson list may be null even when lesson times exist; the row then gets no lessons.
        List<ClassScheduleJsonBean.ResultLessonListBean> datalist = data.getResultLessonList();
        List<ClassScheduleJsonBean.ResultLessonListBean> arodata = new ArrayList<>();
        // Keeps the lessons whose Y parses to this row's number, e.g. position 0 keeps Y "1"; a Y
        // that is not a decimal integer makes parseInt throw.
        if (datalist != null) for (ClassScheduleJsonBean.ResultLessonListBean bean : datalist) {
            if ((position +1) == Integer.parseInt(bean.getY())){
                arodata.add(bean);
            }
        }
        rightScrollAdapter.setDatas(arodata);
        itemViewHolder.rvItemRight.setAdapter(rightScrollAdapter);
        // The contains check stops the same holder from being added again when it is rebound.
        if (!mViewHolderList.contains(itemViewHolder)) {
            mViewHolderList.add(itemViewHolder);
        }
        // onContentScrollListener is read when each event arrives, not when the listener is
        // attached, so a listener set later still receives events.
        itemViewHolder.horItemScrollview.setEventListener(new CustomHorizontalScrollView.EventListener() {
            @Override
            public void onEvent(MotionEvent ev) {
                if (onContentScrollListener != null) {
                    onContentScrollListener.onScroll(ev);
                }
            }
        });
        // Registered on each bind and removed after its first callback, so it does not pile up
        // across layout passes.
        itemViewHolder.horItemScrollview.getViewTreeObserver().addOnGlobalLayoutListener(new
                                                                                                 ViewTreeObserver.OnGlobalLayoutListener() {
                                                                                                     @Override
                                                                                                     public void onGlobalLayout() {
                                                                                                         // The flag is never cleared in this class, so a
                                                                                                         // holder scrolls to offestX only on its first
                                                                                                         // completed layout, not on later rebinds.
                                                                                                         if (!itemViewHolder.isLayoutFinish()) {
                                                                                                             //该方法在onGlobalLayout会回调多次方法，用isLayoutFinish作限制
                                                                                                             itemViewHolder.horItemScrollview.
                                                                                                                     scrollTo(offestX, 0);
                                                                                                             itemViewHolder.setLayoutFinish(true);
                                                                                                         }
                                                                                                         itemViewHolder.horItemScrollview.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                                                                                     }
                                                                                                 }
                                    );

    }

    @Override
    public int getItemCount() {
        // A null bean or null time array gives no rows, which also keeps onBindViewHolder from
        // reading a null data.
        if (data ==null || data.getLessonTimes() ==null) {
            return 0;
        }
        return data.getLessonTimes().length;
    }


    /**
     * Non-static, so each holder is tied to its adapter instance; the layout-finish flag belongs
     * to the holder, not to a position.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView tvLeftTitle;
        RecyclerView rvItemRight;
        CustomHorizontalScrollView horItemScrollview;
        private boolean isLayoutFinish;

        public boolean isLayoutFinish() {
            return isLayoutFinish;

        }

        public void setLayoutFinish(boolean layoutFinish) {
            isLayoutFinish = layoutFinish;
        }

        public ItemViewHolder(View itemView) {
            super(itemView);
            initViews(itemView);
        }

        private void initViews(View itemView) {
            tvLeftTitle = (TextView) itemView.findViewById(R.id.tv_left_title);
            rvItemRight = (RecyclerView) itemView.findViewById(R.id.rv_item_right);
            horItemScrollview = (CustomHorizontalScrollView) itemView.findViewById(R.id.hor_item_scrollview);
        }

        public TextView getTvLeftTitle() {
            return tvLeftTitle;
        }

        public RecyclerView getRvItemRight() {
            return rvItemRight;
        }

        public CustomHorizontalScrollView getHorItemScrollview() {
            return horItemScrollview;
        }

    }

    /**
     * Returns the live list, not a copy, so a caller can iterate it to scroll every recorded row.
     */
    public List<ItemViewHolder> getViewHolderCacheList() {
        return mViewHolderList;
    }

    public int getOffestX() {
        return offestX;
    }

    public interface OnContentScrollListener {
        void onScroll(MotionEvent ev);
    }

}
