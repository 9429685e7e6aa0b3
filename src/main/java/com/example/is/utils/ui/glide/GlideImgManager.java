package com.example.is.utils.ui.glide;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;

/**
 * Static helpers that start Glide loads into an ImageView. The placeholder shows while loading and
 * the error image shows if the load fails.
 */
public class GlideImgManager {


    /**
     * Loads url with no transformation. errorImg and defaultImg are drawable resource ids.
     */
    public static void glideLoader(Context context, String url, int errorImg, int defaultImg, ImageView img) {
        Glide.with(context)
                .load(url)
                .placeholder(defaultImg)
                .error(errorImg)
                .into(img);

    }

    /**
     * typeTransfor 0 applies GlideCircleTransform and 1 applies GlideRoundTransform with 10. No
     * other value starts a load.
     */
    public static void glideLoader(Context context, String url, int errorImg, int defaultImg, ImageView img,int typeTransfor) {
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
     * Same as the String version, but url is a drawable resource id.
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
}
