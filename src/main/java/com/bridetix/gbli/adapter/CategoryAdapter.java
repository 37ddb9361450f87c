/*
 * Shows categories in a grid, building each cell's name and thumbnail fresh on every getView call.
 * A tap on the category whose id is "37" goes to the login flow for guests and to
 * SuggestionActivity for logged-in users. A tap on any other category opens SubMain1Activity with
 * the category's id and name, after setting the static AppConfig.isCategoryClicked flag to false.
 * CategoryRecycleAdapter sets the same flag to true.
 */
package com.bridetix.gbli.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bridetix.gbli.R;
import com.bridetix.gbli.config.AppConfig;
import com.bridetix.gbli.config.SessionManager;
import com.bridetix.gbli.model.CategoryModel;
import com.bridetix.gbli.view.SubMain1Activity;
import com.bridetix.gbli.view.SuggestionActivity;

import java.util.List;

public class CategoryAdapter extends BaseAdapter {
    /**
     * Held as an Activity because the click handler starts activities from it and Glide ties image
     * loads to it.
     */
    private Activity context;
    /**
     * Kept by reference, so changes made to the caller's list appear once the grid is refreshed.
     */
    private List<CategoryModel> category;

    /**
     * The inflater of this adapter's activity.
     */
    private LayoutInflater inflater = null;
    CategoryModel categoryModel;
    SessionManager sessionManager;


    public CategoryAdapter(Activity context, List<CategoryModel> category) {
        this.context = context;
        this.category = category;
        this.categoryModel = new CategoryModel();


        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sessionManager = new SessionManager(context);

    }

    @Override
    public int getCount() {
        // An empty list gives a grid with no cells.
        return category.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the position itself, boxed, rather than the CategoryModel; a caller needing the
        // model must index category directly.
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * Built anew for each cell and never stored on the view, so it only groups the two view
     * lookups of one getView call.
     */
    public static class Holder {
        TextView os_text;
        ImageView os_img;

    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        final Holder holder = new Holder();
        final View rowView;
        // Inflates a new row on every call and ignores the recycled view argument; with a null
        // parent, the layout's own root layout params are not applied at inflate time.
        rowView = inflater.inflate(R.layout.category_gridlayout, null);
        holder.os_text = (TextView) rowView.findViewById(R.id.os_texts);
        holder.os_img = (ImageView) rowView.findViewById(R.id.os_images);
        // Copied into a final local so the click listener below can read it.
        final int position = i;

        holder.os_text.setText(category.get(i).getCategoryName());

        try {
            // Every "~" and every ".." are stripped from the thumbnail path before loading, so
            // "~/img/a.png" becomes "/img/a.png". The placeholder shows while loading and on
            // failure, and a half-size thumbnail is requested first. A null path throws from
            // replace; the catch logs it and the cell keeps the image view as laid out.
            Glide.with(context)
                    .load(category.get(i).getCategoryThumbnail().replace("~", "").replace("..", ""))
                    .thumbnail(0.5f)
                    .apply(new RequestOptions().placeholder(R.drawable.dummy_products).error(R.drawable.dummy_products))
                    .into(holder.os_img);

        } catch (Exception ex) {
            Log.d("Robin_URL", ex.toString());

        }
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String categoryId = category.get(position).getCategoryId();
                String categoryName = category.get(position).getCategoryName();

                // The id is compared as a string, so it must be non-null here.
                if (categoryId.equals("37")) {
                    if (!sessionManager.isLoggedIn()) {
                        // Guests are sent to the login flow and SuggestionActivity is not opened.
                        AppConfig.goLogin(context);
                    } else {
                        Intent intent = new Intent(context, SuggestionActivity.class);
                        context.startActivity(intent);
                    }
                } else {

                    Log.d("TAGRobin", "Category Id : " + category.get(position).getCategoryId());
                    // The static flag is cleared before leaving, because CategoryRecycleAdapter
                    // sets it to true on its own path to the same screen.
                    AppConfig.isCategoryClicked = false;
                    Intent intent = new Intent(context, SubMain1Activity.class);
                    // SubMain1Activity reads the "categoryId" and "categoryName" keys.
                    intent.putExtra("categoryId", categoryId);
                    intent.putExtra("categoryName", categoryName);
                    context.startActivity(intent);

                }


            }
        });

        return rowView;
    }
}
