/*
 * Shows products taken straight from a JSONArray, where each entry is a JSON object with
 * "product_name" and "product_thumbnail" keys. onCreateViewHolder inflates indigrident_layout_new
 * and onBindViewHolder fills the name and a Glide thumbnail. The array is held by reference, and
 * its length is the item count.
 */
package com.bridetix.gbli.adapter;

import android.app.Activity;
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

import org.json.JSONArray;

public class IndigrientAdapter extends RecyclerView.Adapter<IndigrientAdapter.ViewHolder> {

    private Activity context;
    /**
     * Each entry must be a JSON object; optJSONObject returns null for any other value, and the
     * calls below would then throw.
     */
    private JSONArray products;



    public IndigrientAdapter(Activity context, JSONArray products) {
        this.context = context;
        this.products = products;

    }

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
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.indigrident_layout_new, parent, false);

        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // optString returns an empty string when the key is missing, so the name is left blank
        // rather than an exception being thrown.
        holder.os_text.setText(products.optJSONObject(position).optString("product_name"));
        try {
            Glide.with(context)
                    .load(products.optJSONObject(position).optString("product_thumbnail").replace("~", "").replace("..", ""))
                    .thumbnail(0.5f)
                    .apply(new RequestOptions().placeholder(R.drawable.dummy_products).error(R.drawable.dummy_products))
                    .into(holder.os_img);

        } catch (Exception ex) {
            Log.d("Url", ex.toString());
        }

        holder.catLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });

    }

    @Override
    public int getItemCount() {

        // An empty array shows no rows.
        return products.length();
    }
}
