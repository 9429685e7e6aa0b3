/*
 * Binds a list of gift types to rows showing the gift name, its price and its image, loaded with
 * Glide. Rows reuse their views through a holder stored in the view tag. The adapter holds the
 * caller's list, so the caller must call notifyDataSetChanged after changing it.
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
import com.example.is.bean.jsonbean.QuanGiftJsonBean;

import java.util.ArrayList;

public class GiftTypeAdapter extends BaseAdapter{
    private LayoutInflater inflater;
    private Context context;
    private ArrayList<QuanGiftJsonBean> gifts;
    public GiftTypeAdapter(Context context, ArrayList<QuanGiftJsonBean> gifts) {
        this.context = context;
        this.gifts = gifts;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return gifts.size();
    }

    @Override
    public Object getItem(int i) {
        return gifts.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        QuanGiftJsonBean giftBean = gifts.get(i);

        // The layout is inflated and its children looked up only when no recycled view is given.
        // Otherwise the cached holder is taken from the tag.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_gift_type,viewGroup,false);
            holder.giftNameView = (TextView) convertView.findViewById(R.id.gift_type_name);
            holder.giftPriceView = (TextView) convertView.findViewById(R.id.gift_type_price);
            holder.giftImageView = (ImageView) convertView.findViewById(R.id.gift_type_img);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }

        holder.giftNameView.setText(giftBean.getPg_name());
        // The price value from the record is passed straight to setText, with no formatting added.
        holder.giftPriceView.setText(giftBean.getPg_price());
        // The image URL goes through String.valueOf, so a null value becomes the string "null" and
        // Glide shows the error image. The same loading image is used as both placeholder and
        // error image.
        Glide.with(context)
                .load(String.valueOf(giftBean.getPg_img()))
                .asBitmap()
                .placeholder(R.drawable.quan_loading_img)
                .error(R.drawable.quan_loading_img)
                .fitCenter()
                .into(holder.giftImageView);

        return convertView;
    }

    class ViewHolder{
        TextView giftNameView;
        TextView giftPriceView;
        ImageView giftImageView;
    }
}
