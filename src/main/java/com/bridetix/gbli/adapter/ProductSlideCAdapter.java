/*
 * Supplies pager pages for product slides, one page per URL in the list: page 0 is loaded with
 * Picasso, and later pages are loaded with UniversalImageLoader. When the URL for page 1 contains
 * "mp4", that page instead plays a video in an ExoPlayer PlayerView, prepared but paused at the
 * start. Each page is inflated from product_slide_item, added to the container and returned as its
 * own key. isViewFromObject and destroyItem cast that key to LinearLayout, so the layout's root
 * must be one.
 */
package com.bridetix.gbli.adapter;

import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;

import androidx.viewpager.widget.PagerAdapter;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.DefaultRenderersFactory;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout;
import com.google.android.exoplayer2.ui.PlayerView;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSourceFactory;
import com.bridetix.gbli.R;
import com.bridetix.gbli.util.UniversalImageLoader;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ProductSlideCAdapter extends PagerAdapter {

    Context mContext;
    ArrayList<String> imageId;
    LayoutInflater mLayoutInflater;
    /**
     * These player fields are overwritten each time page 1 is built, so they only refer to the
     * most recently built page.
     */
    PlayerView simpleExoPlayerView;
    SimpleExoPlayer player;
    MediaSource mediaSource;
    private MediaController mediacontroller;

    ArrayList<String> imagesName;

    //Constructor
    public ProductSlideCAdapter(Context context, ArrayList<String> imagesList, ArrayList<String> imagesNameList) {

        Log.d("TAGKestrelvin0", "TAGKestrelvin0");

        this.mContext = context;
        this.imageId = imagesList;
        mLayoutInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        Log.d("TAGKestrelvin1", "TAGKestrelvin1");
    }

    //Total Number of pages
    @Override
    public int getCount() {
        // One page per URL, so an empty list gives an empty pager.
        return imageId.size();
    }

    //Check UI component is view
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Pages are matched by identity, since instantiateItem returns the inflated view itself as
        // the key.
        return view == ((LinearLayout) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View itemView = mLayoutInflater.inflate(R.layout.product_slide_item, container, false);
        ImageView imageView = (ImageView) itemView.findViewById(R.id.imageView);
        simpleExoPlayerView = (PlayerView) itemView.findViewById(R.id.video_view_Exo);


        //Insert all images
        if (position != 0) {

            UniversalImageLoader.setImage(imageId.get(position), imageView, null);

            if (position == 1) {

                // A plain substring test: "mp4" anywhere in the URL, not only as its extension,
                // turns page 1 into a video page.
                if (imageId.get(position).contains("mp4")) {
                    simpleExoPlayerView.setVisibility(View.VISIBLE); //Show VideoView
                    imageView.setVisibility(View.GONE);
                    simpleExoPlayerView.setTag("view" + position);

                    // Each build of page 1 creates its own player, released when the page leaves
                    // the window: swiped out of the pager's reach, or the screen closed.
                    player = new SimpleExoPlayer.Builder(mContext, new DefaultRenderersFactory(mContext))
                            .setTrackSelector(new DefaultTrackSelector())
                            .setLoadControl(new DefaultLoadControl())
                            .build();
                    simpleExoPlayerView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                        @Override
                        public void onViewAttachedToWindow(View view) {
                        }

                        @Override
                        public void onViewDetachedFromWindow(View view) {
                            ((PlayerView) view).getPlayer().release();
                        }
                    });

                    // Page 1 is the only page that can reach this point, so index 1 is the same
                    // URL as the one at position.
                    Uri videoURI = Uri.parse(imageId.get(1)); //Second entry holds the video url

                    // A progressive HTTP source is used, sending the user-agent string
                    // "media-slider-view".
                    mediaSource = new ProgressiveMediaSource.Factory(new DefaultHttpDataSourceFactory("media-slider-view")).createMediaSource(videoURI);

                    simpleExoPlayerView.setPlayer(player);
                    simpleExoPlayerView.setResizeMode(AspectRatioFrameLayout.RESIZE_MODE_FILL);

                    // The source is prepared with position and state reset, playWhenReady stays
                    // off so nothing auto-plays, and seekTo(0, 0) starts the first window at zero.
                    player.prepare(mediaSource,true,true);
                    player.setPlayWhenReady(false);
                    player.seekTo(0, 0);

                    Picasso.get()
                            .load(imageId.get(position))
                            .placeholder(R.drawable.loading)
                            .error(R.drawable.loading)
                            .into(imageView);

                    Log.d("kestrel", imageId.get(position));

                } else {
                    // A non-video page 1 hides the player view; pages 2 and later leave it at the
                    // layout default.
                    simpleExoPlayerView.setVisibility(View.GONE);
                }
            }
        } else {

            //First Image
            Picasso.get()
                    .load(imageId.get(position))
                    .placeholder(R.drawable.loading)
                    .error(R.drawable.loading)
                    .into(imageView);

            Log.d("kestrel", imageId.get(position));

        }

        // The inflated page must be added to the container here, because the pager does not add
        // it.
        container.addView(itemView);

        return itemView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem added, cast like in isViewFromObject.
        container.removeView((LinearLayout) object);

    }
}
