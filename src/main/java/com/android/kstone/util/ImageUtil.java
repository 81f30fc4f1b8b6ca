/*
 * Loads remote images into ImageViews through Picasso, showing the same drawable while loading and
 * on failure. init must store a Context before loadImage runs, because every load passes that
 * static Context to Picasso.with.
 */
package com.android.kstone.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import com.android.kstone.app.R;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

public class ImageUtil {
    private static int loadingPlaceHolderResId = R.drawable.loadingimage;
    private static int errorPlaceHolderResId = R.drawable.loadingimage ;
    private static Context mContext;

    public ImageUtil() {
    }

    public static void init(Context context) {
        mContext = context;
    }

    public static void loadImage(String url, ImageView iv) {
    	
        if (!TextUtils.isEmpty(url)&&url.startsWith("http://")) {
            RequestCreator rc = Picasso.with(mContext)
                    .load(url)
                    .placeholder(loadingPlaceHolderResId)
                    .config(null)
                    .error(errorPlaceHolderResId);
            rc.into(iv);
        }
    }

}
