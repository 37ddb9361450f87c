/*
 * Shows recipe categories from a JSONArray as grid cells, each with a name, a thumbnail and an
 * icon. getView builds each cell from the entry at its position. Both images load through Glide
 * after every "~" and ".." is stripped from the stored path. Tapping a cell opens
 * ReceipeSubCategory with that category's id, name and raw thumbnail path as extras.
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
import com.bridetix.gbli.config.SessionManager;
import com.bridetix.gbli.view.ReceipeSubCategory;

import org.json.JSONArray;

public class ReceipeCategoryAdapter extends BaseAdapter {

    private Activity context;
    /**
     * Static, so it is shared by every instance, and each constructor call replaces it; getView
     * needs at least one adapter to have been built first.
     */
    private static LayoutInflater inflater = null;
    private JSONArray category;

    SessionManager sessionManager;

    public ReceipeCategoryAdapter(Activity context, JSONArray category) {
        this.context = context;
        this.category = category;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sessionManager = new SessionManager(context);
    }

    public int getCount() {
        return category.length();
    }

    public Object getItem(int position) {
        // Returns the position itself rather than the JSON entry, so callers must index the array
        // themselves.
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        // convertView is ignored, so every call inflates and binds a new cell instead of reusing
        // one.
        View view = inflater.inflate(R.layout.receipe_gridlayout, null);
        /** UI **/
        holder.os_text = (TextView) view.findViewById(R.id.os_texts);
        holder.os_img = (ImageView) view.findViewById(R.id.os_images);
        holder.cat_icon = (ImageView) view.findViewById(R.id.cat_icon);
        /** Data **/
        holder.os_text.setText(category.optJSONObject(position).optString("category_name"));
        // Both removals apply anywhere in the string: "../img/a.png" becomes "/img/a.png" and
        // "~/up/b.jpg" becomes "/up/b.jpg". The 0.5f thumbnail shows a half-size preview while the
        // full image loads. Any exception is only logged, and the cell is still returned.
        try {
            /** Category Image **/
            Glide.with(context)
                    .load(category.optJSONObject(position).optString("category_thumbnail").replace("~", "").replace("..", ""))
                    .thumbnail(0.5f)
                    .apply(new RequestOptions().placeholder(R.drawable.dummy_products).error(R.drawable.dummy_products))
                    .into(holder.os_img);
        } catch (Exception e) {

            Log.d("Rowan_URL", e.toString());

        }

        // The icon shows a different drawable when loading fails than while it is pending.
        try {
            /** Category Icon **/
            Glide.with(context)
                    .load(category.optJSONObject(position).optString("category_icon").replace("~", "").replace("..", ""))
                    .thumbnail(0.5f)
                    .apply(new RequestOptions().placeholder(R.drawable.dummy_products).error(R.drawable.cart_checkout))
                    .into(holder.cat_icon);
        } catch (Exception e) {
            Log.d("Rowan_URL", e.toString());

        }


        // position is final, so the click reads the entry at that index when the tap happens, not
        // when the cell was built.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ReceipeSubCategory.class);
                intent.putExtra("categoryId", category.optJSONObject(position).optString("category_id"));
                intent.putExtra("categoryName", category.optJSONObject(position).optString("category_name"));
                intent.putExtra("categoryImage", category.optJSONObject(position).optString("category_thumbnail"));
                context.startActivity(intent);
            }
        });
        return view;
    }

    public static class Holder {
        TextView os_text;
        ImageView os_img;
        ImageView cat_icon;
    }

}
