// Stand-in (stubs/): the banner library's abstract image loader, not served in its 1.4 line.
package com.youth.banner.loader;

import android.content.Context;
import android.view.View;

/**
 * Stand-in for the banner view library's image loader (its 1.4 line is not served): the banner
 * calls displayImage for each item, with the item's path object and the view to fill.
 */
public abstract class ImageLoader {

    /**
     * The library's own loader types this last argument as ImageView, not View.
     */
    public abstract void displayImage(Context context, Object path, View imageView);
}
