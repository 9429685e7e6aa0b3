/*
 * Lists temperature records as rows showing card id, reading in °C and date, with readings above a
 * threshold shown in red. A selection mode, switched by setCanSelect, shows a checkbox on each
 * row. Clicks on the row or on its checkbox add the record to selectList or remove it, then call
 * the listener. setCanSelect and setAllSelect both reset that selection and redraw the rows, and
 * getSelectList hands out the same list, so callers see later clicks.
 */
package com.example.is.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.is.R;
import com.obvalia.base.Utils.ui.customView.ChangeSpaceTextView;
import com.obvalia.base.bean.dbbean.DBTemperature;

import java.util.ArrayList;
import java.util.List;

public class TemperatureAdapter extends BaseAdapter {


    /**
     * Kept as passed with no copy; getCount and getView read it directly, so the caller's changes
     * appear after notifyDataSetChanged.
     */
    private List<DBTemperature> list;
    private Context context;
    private LayoutInflater inflater;
    private OnCheckChangeListener listener;
    /**
     * False until setCanSelect(true), so checkboxes start hidden and both click handlers return
     * early.
     */
    private boolean canSelect;
    private ArrayList<DBTemperature> selectList = new ArrayList<>();
    /**
     * Readings strictly above this are red; with 37.3, a reading of "37.5" is red and "37.3" stays
     * black.
     */
    private float abnormalHighTemperature;


    public interface OnCheckChangeListener{
        void onCheckChange();
    }

    public TemperatureAdapter(Context context, List<DBTemperature> list, float abnormalHighTemperature,OnCheckChangeListener listener) {
        this.list = list;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.abnormalHighTemperature = abnormalHighTemperature;
        this.listener = listener;
    }

    public int getCount() {
        return list.size();
    }

    /**
     * Returns null rather than throwing when position is at or past the end of the list.
     */
    public DBTemperature getItem(int position) {
        if (position< list.size()){
            return list.get(position);
        }else {
            return null;
        }

    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if(list.get(position) == null){
            return null;
        }
        final DBTemperature item = list.get(position);
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = inflater.inflate(R.layout.item_temperature_deatil, parent,false);
            holder.layout = convertView.findViewById(R.id.layout_item);
            holder.cardIdView = convertView.findViewById(R.id.text_view_card_id);
            // Spacing is set only when a row is inflated; recycled rows keep it from that first
            // setup.
            holder.cardIdView.setSpacing(2);
            holder.temperatureView = convertView.findViewById(R.id.text_view_temperature);
            holder.dateView = convertView.findViewById(R.id.text_view_date);
            holder.checkBox = convertView.findViewById(R.id.check_temperature);
            holder.checkLayout = convertView.findViewById(R.id.check_layout);

            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.cardIdView.setText(item.getCardId());
        holder.temperatureView.setText(item.getTemperatureValue()+"°C");
        holder.dateView.setText(item.getDate());
        // The value is stored as text, so it is parsed to float for the comparison while the raw
        // text is what gets displayed.
        if (Float.parseFloat(item.getTemperatureValue()) > abnormalHighTemperature){
            holder.temperatureView.setTextColor(Color.RED);
        }else {
            // Black is set explicitly because a recycled row may still be red from an earlier high
            // reading.
            holder.temperatureView.setTextColor(Color.BLACK);
        }
        if (canSelect){
            holder.checkLayout.setVisibility(View.VISIBLE);
        }else {
            holder.checkLayout.setVisibility(View.GONE);
        }

        // The checked state is taken from selectList, not from the recycled checkbox, which may
        // hold another item's state.
        if (selectList.contains(item)){
            holder.checkBox.setChecked(true);
        }else {
            holder.checkBox.setChecked(false);
        }

        // Listeners are reattached on every bind so they act on this position's item and holder,
        // not the item the recycled row last showed.
        holder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!canSelect){
                    return;
                }
                // A row click reads the checkbox's current state and flips both the selection and
                // the checkbox to match.
                if (holder.checkBox.isChecked()){
                    selectList.remove(item);
                    holder.checkBox.setChecked(false);
                }else {
                    selectList.add(item);
                    holder.checkBox.setChecked(true);
                }
                listener.onCheckChange();
            }
        });

        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!canSelect){
                    return;
                }
                // A CheckBox toggles itself before its click listener runs, so isChecked already
                // holds the new state; that is why this test is the opposite of the row handler's.
                if (!holder.checkBox.isChecked()){
                    selectList.remove(item);
                }else {
                    selectList.add(item);
                }
                listener.onCheckChange();
            }
        });

        return convertView;
    }

    private static class ViewHolder {
        LinearLayout layout;
        ChangeSpaceTextView cardIdView;
        TextView temperatureView;
        TextView dateView;
        CheckBox checkBox;
        RelativeLayout checkLayout;
    }

    /**
     * Clears the selection whenever the mode changes, so leaving and re-entering selection mode
     * starts with nothing checked.
     */
    public void setCanSelect(boolean canSelect){
        selectList.clear();
        this.canSelect = canSelect;
        notifyDataSetChanged();
    }

    /**
     * Returns the live field, so later clicks and resets change what the caller holds.
     */
    public ArrayList<DBTemperature> getSelectList(){
        return selectList;
    }

    /**
     * true selects every record in list; false leaves the selection empty.
     */
    public void setAllSelect(boolean isAll){
        selectList.clear();
        if (isAll){
            selectList.addAll(list);
        }
        notifyDataSetChanged();
    }

}
