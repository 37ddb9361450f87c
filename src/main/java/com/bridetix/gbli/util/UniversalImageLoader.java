/*
 * Sets up the Universal Image Loader singleton and loads images through it, toggling an optional
 * progress bar from the loader's callbacks. getConfig makes its options the defaults, so every
 * displayImage call on the singleton, setImage's included, uses the loading drawable as
 * placeholder, for an empty URI and on failure, and caches to memory and disk.
 */
package com.bridetix.gbli.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.bridetix.gbli.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * Set-up and use of the Universal Image Loader. ImageLoader.getInstance().init(getConfig()) must
 * have run before setImage.
 */
public class UniversalImageLoader {

    /**
     * Only getConfig uses this; setImage is static and needs no instance.
     */
    private final Context mContext;

    public UniversalImageLoader(Context context) {
        mContext = context;
    }

    /**
     * Caches in memory and on disk; shows the loading image while loading and when a load fails.
     */
    public ImageLoaderConfiguration getConfig() {
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.loading)
                .showImageForEmptyUri(R.drawable.loading)
                .showImageOnFail(R.drawable.loading)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();

        // Only the default display options are set here; every other setting keeps the library's
        // default.
        return new ImageLoaderConfiguration.Builder(mContext)
                .defaultDisplayImageOptions(options)
                .build();
    }

    /**
     * Loads url into image. The progress bar, when not null, is shown while the image loads.
     */
    public static void setImage(String url, ImageView image, final ProgressBar progressBar) {
        // The callbacks pair up: onLoadingStarted shows the bar, and failed, complete and
        // cancelled each hide it, so the bar is hidden again however a load ends.
        ImageLoader.getInstance().displayImage(url, image, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // A null progressBar means the caller has no bar, so each callback checks it
                // before touching it.
                if (progressBar != null) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                if (progressBar != null) {
                    progressBar.setVisibility(View.GONE);
                }
            }
        });
    }
}
