/*
 * Loads images into Android ImageViews through Glide, with a placeholder resource shown while
 * loading and an error resource on failure, and can crop the result to a circle or to rounded
 * corners. The loaders are static and keep no state: Glide.with(context) ties each request to the
 * given context, and into(img) starts the load. A separate helper moves a drawable that Glide has
 * already loaded into a LevelListDrawable used as an html image holder.
 */
package com.example.is.utils.ui.glide;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LevelListDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

public class GlideImgManager {


    /**
     * Loads url with no transformation. defaultImg and errorImg are drawable resource ids.
     */
    public static void glideLoader(Context context, String url, int errorImg, int defaultImg, ImageView img) {
        Glide.with(context)
                .load(url)
                .placeholder(defaultImg)
                .error(errorImg)
                .into(img);

    }

    public static void glideLoader(Context context, String url, int errorImg, int defaultImg, ImageView img,int typeTransfor) {
        // typeTransfor picks the shape: 0 gives a circle and 1 gives corners with radius 10 passed
        // to GlideRoundTransform. Any other value starts no load, so the view keeps whatever it
        // already shows.
        if(0==typeTransfor) {
                Glide.with(context)
                        .load(url)
                        .placeholder(defaultImg)
                        .error(errorImg)
                        .transform(new BitmapTransformation[]{new GlideCircleTransform(context)})
                        .into(img);


        }else if(1==typeTransfor){
            Glide.with(context)
                    .load(url)
                    .placeholder(defaultImg)
                    .error(errorImg)
                    .transform(new BitmapTransformation[]{new GlideRoundTransform(context,10)})
                    .into(img);

        }

    }

    /**
     * Works like the String overload, but url is a drawable resource id. It is boxed with
     * Integer.valueOf so that Glide takes the resource-id form of load.
     */
    public static void glideLoader(Context context, int url, int errorImg, int defaultImg, ImageView img,int typeTransfor) {
        if(0==typeTransfor) {
            Glide.with(context)
                    .load(Integer.valueOf(url))
                    .placeholder(defaultImg)
                    .error(errorImg)
                    .transform(new BitmapTransformation[]{new GlideCircleTransform(context)})
                    .into(img);


        }else if(1==typeTransfor){
            Glide.with(context)
                    .load(Integer.valueOf(url))
                    .placeholder(defaultImg)
                    .error(errorImg)
                    .transform(new BitmapTransformation[]{new GlideRoundTransform(context,10)})
                    .into(img);

        }

    }

    /**
     * An html ImageGetter returns an empty holder at once; when Glide has loaded the image, this puts
     * a copy of it into the holder, sized to the image, and lays the text out again so it shows.
     */
    public static void showHtmlImage(LevelListDrawable holder, Drawable resource, TextView textView) {
        // With a constant state, the holder gets its own new drawable instance, so setting bounds
        // on it does not touch the resource Glide holds. Without a constant state, the resource
        // itself is used.
        Drawable.ConstantState state = resource.getConstantState();
        Drawable image = state != null ? state.newDrawable() : resource;
        // Each call adds a level one above the current level and switches to it. For example, a
        // holder at level 0 gets the image at level 1, so repeated calls stack images and the
        // latest one shows.
        int level = holder.getLevel() + 1;
        holder.addLevel(level, level, image);
        holder.setLevel(level);
        holder.setBounds(0, 0, image.getIntrinsicWidth(), image.getIntrinsicHeight());
        if (textView != null) {
            // Setting the same text again makes the TextView lay out its spans anew, so the new
            // holder bounds take effect. With a null textView the holder is still updated, but
            // nothing is redrawn.
            textView.setText(textView.getText());
        }
    }
}
