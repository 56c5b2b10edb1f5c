package com.example.administrator.emu_fba.utils;

import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.example.administrator.emu_fba.net.GlideRoundTransform;

public class GlideImageHelper {

    /**
     * Loads url into imageView with rounded corners of width/radiusX and height/radiusY, showing
     * the placeholder while it loads and the error drawable if it fails.
     */
    public static void load(String url, int placeholder, int error, ImageView imageView,
            int radiusX, int radiusY) {
        Glide.with(imageView)
                .load(url)
                .placeholder(placeholder)
                .error(error)
                .transform(new GlideRoundTransform(radiusX, radiusY))
                .into(imageView);
    }
}
