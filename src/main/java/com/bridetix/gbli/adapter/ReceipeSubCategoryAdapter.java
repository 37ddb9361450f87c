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
import com.bridetix.gbli.view.ReceipeProductByCategory;

import org.json.JSONArray;

/**
 * Grid adapter over a JSON array of recipe sub-categories. It uses the same cell layout as the
 * category grid, and a tap opens ReceipeProductByCategory.
 */
public class ReceipeSubCategoryAdapter extends BaseAdapter {

    private Activity context;
    private static LayoutInflater inflater = null;
    private JSONArray category;

    SessionManager sessionManager;

    public ReceipeSubCategoryAdapter(Activity context, JSONArray category) {
        this.context = context;
        this.category = category;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        sessionManager = new SessionManager(context);
    }

    /**
     * There is one cell per array entry, so an empty array yields an empty grid.
     */
    public int getCount() {
        return category.length();
    }

    public Object getItem(int position) {
        return position;
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        Holder holder = new Holder();
        View view = inflater.inflate(R.layout.receipe_gridlayout, null);
        /** UI **/
        holder.os_text = (TextView) view.findViewById(R.id.os_texts);
        holder.os_img = (ImageView) view.findViewById(R.id.os_images);
        holder.cat_icon = (ImageView) view.findViewById(R.id.cat_icon);
        /** Data **/
        holder.os_text.setText(category.optJSONObject(position).optString("category_name"));
        // '~' and then '..' are removed, so '~/img/s.jpg' becomes '/img/s.jpg'. thumbnail(0.5f)
        // shows a half-size load first. Exceptions are only logged.
        try {
            Glide.with(context)
                    .load(category.optJSONObject(position).optString("category_thumbnail").replace("~", "").replace("..", ""))
                    .thumbnail(0.5f)
                    .apply(new RequestOptions().placeholder(R.drawable.dummy_products).error(R.drawable.dummy_products))
                    .into(holder.os_img);

        } catch (Exception e) {

            Log.d("Rowan_URL", e.toString());

        }

        // The icon gets the same stripping, but a failed load shows a different drawable from the
        // thumbnail.
        try {
            Glide.with(context)
                    .load(category.optJSONObject(position).optString("category_icon").replace("~", "").replace("..", ""))
                    .thumbnail(0.5f)
                    .apply(new RequestOptions().placeholder(R.drawable.dummy_products).error(R.drawable.cart_checkout))
                    .into(holder.cat_icon);
        } catch (Exception e) {
            Log.d("Rowan_URL", e.toString());

        }


        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extras use the same names the category grid sends. The thumbnail goes out
                // unstripped.
                Intent intent = new Intent(context, ReceipeProductByCategory.class);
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
