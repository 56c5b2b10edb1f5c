/*
 * Adapts the banner view's ImageLoader to GlideImageHelper, so each banner item is loaded from its
 * picture address into the ImageView.
 */
package com.example.administrator.emu_fba.net;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.example.administrator.emu_fba.model.HomeInfo;
import com.example.administrator.emu_fba.utils.GlideImageHelper;
import com.wufun.arc.R;
import com.youth.banner.loader.ImageLoader;

public class BannerImageLoader extends ImageLoader {

    @Override
    public void displayImage(Context context, Object path, View imageView) {
        displayBanner(context, path, (ImageView)imageView);
    }

    public void displayBanner(Context context, Object path, ImageView imageView) {
        // path must be a HomeInfo.DataBean.BannerBean or the cast throws. The same drawable fills
        // both placeholder arguments.
        GlideImageHelper.load(((HomeInfo.DataBean.BannerBean)path).getPicture(),
                R.drawable.banner_placeholder, R.drawable.banner_placeholder,
                imageView, 32, 16);
    }
}
