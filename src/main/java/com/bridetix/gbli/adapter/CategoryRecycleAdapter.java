/*
 * A RecyclerView adapter that shows categories with the category_layout_new item layout.
 * onCreateViewHolder inflates a row and caches its views in a ViewHolder; onBindViewHolder fills
 * in the name and a Glide thumbnail and attaches a tap handler. A tap sets the static
 * AppConfig.isCategoryClicked flag to true and opens SubMain1Activity with the category id and
 * name. Unlike CategoryAdapter, no category here needs a login check.
 */
package com.bridetix.gbli.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bridetix.gbli.R;
import com.bridetix.gbli.config.AppConfig;
import com.bridetix.gbli.config.SessionManager;
import com.bridetix.gbli.model.CategoryModel;
import com.bridetix.gbli.view.SubMain1Activity;

import java.util.List;

public class CategoryRecycleAdapter extends RecyclerView.Adapter<CategoryRecycleAdapter.ViewHolder> {

    private Activity context;
    /**
     * Held by reference; the item count is read from it on each layout.
     */
    private List<CategoryModel> category;
    CategoryModel categoryModel;
    SessionManager sessionManager;

    public CategoryRecycleAdapter(Activity context, List<CategoryModel> category) {
        this.context = context;
        this.category = category;
        this.categoryModel = new CategoryModel();

        sessionManager = new SessionManager(context);
    }

    /**
     * Finds the child views once per inflated row, so a row that is rebound for another item needs
     * no new lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView os_text;
        ImageView os_img;
        private LinearLayout catLayout;


        public ViewHolder(View itemView) {
            super(itemView);
            this.os_text = (TextView) itemView.findViewById(R.id.os_texts);
            this.os_img = (ImageView) itemView.findViewById(R.id.os_images);
            this.catLayout = itemView.findViewById(R.id.catLayout);

        }

    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies the layout params, while attachToRoot is false because RecyclerView
        // attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.category_layout_new, parent, false);

        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Called again for each new position a recycled holder shows, so every field and the
        // listener are set anew here.
        holder.os_text.setText(category.get(position).getCategoryName());
        try {
            // Same cleaning as CategoryAdapter: each "~" and ".." is removed, so "~/img/a.png"
            // loads as "/img/a.png". A null path throws NullPointerException, which is logged, and
            // the image is left as it is.
            Glide.with(context)
                    .load(category.get(position).getCategoryThumbnail().replace("~", "").replace("..", ""))
                    .thumbnail(0.5f)
                    .apply(new RequestOptions().placeholder(R.drawable.dummy_products).error(R.drawable.dummy_products))
                    .into(holder.os_img);

        } catch (Exception ex) {
            Log.d("Url", ex.toString());
        }

        // Each bind replaces the listener on the recycled holder. The handler reads the list at
        // the position that was bound.
        holder.catLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set to true here, whereas CategoryAdapter sets it to false before opening the
                // same screen.
                AppConfig.isCategoryClicked = true;
                Intent intent = new Intent(context, SubMain1Activity.class);
                intent.putExtra("categoryId", category.get(position).getCategoryId());
                intent.putExtra("categoryName", category.get(position).getCategoryName());
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {

        // An empty list shows no rows.
        return category.size();
    }
}
