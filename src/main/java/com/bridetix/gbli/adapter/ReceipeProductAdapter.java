/*
 * Binds recipe products from a JSONArray into RecyclerView rows, showing a name and a Glide-loaded
 * thumbnail. The thumbnail path has every "~" and ".." removed before loading. Tapping a row opens
 * ReceipeProduct, passing only the entry's "id" as product_id.
 */
package com.bridetix.gbli.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bridetix.gbli.R;
import com.bridetix.gbli.view.ReceipeProduct;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReceipeProductAdapter extends RecyclerView.Adapter<ReceipeProductAdapter.ViewHolder> {
    private JSONArray products;
    private Activity context;

    public ReceipeProductAdapter(Activity context, JSONArray products) {
        this.products = products;
        this.context = context;
    }

    @NonNull
    @Override
    public ReceipeProductAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent with false gives the row the parent's layout params without attaching it;
        // RecyclerView attaches it itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.receipe_product_item, parent, false);
        return new ReceipeProductAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ReceipeProductAdapter.ViewHolder holder, final int position) {
        // Held as final so the click listener uses the same object that was bound, even if the
        // holder is later reused.
        final JSONObject jsonObject = products.optJSONObject(position);
        holder.productName.setText(jsonObject.optString("name"));
        // A missing key yields "", so Glide gets an empty path and shows the error drawable;
        // exceptions thrown while building the request are only logged.
        try {
            Glide.with(this.context)
                    .load(jsonObject.optString("product_thumbnail").replace("~", "").replace("..", ""))
                    .thumbnail(0.5f)
                    .apply(new RequestOptions().placeholder(R.drawable.dummy_products)
                            .error(R.drawable.dummy_products))
                    .into(holder.product_image);
        } catch (Exception e) {
            Log.d("Url", e.toString());
        }
        holder.receipe_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The id goes out as a string extra; optString returns "" when the entry has no
                // "id".
                context.startActivity(new Intent(context, ReceipeProduct.class).putExtra("product_id", jsonObject.optString("id")));
            }
        });
    }

    @Override
    public int getItemCount() {
        return products.length();
    }

    /**
     * Looks the views up once per holder, so binding does not search the layout again.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView productName;
        ImageView product_image;
        RelativeLayout receipe_layout;

        public ViewHolder(View itemView) {
            super(itemView);
            productName = (TextView) itemView.findViewById(R.id.productName);
            product_image = (ImageView) itemView.findViewById(R.id.product_image);
            receipe_layout = itemView.findViewById(R.id.receipe_layout);

        }
    }
}
