/*
 * Binds recipes from a JSONArray into card rows in a RecyclerView. Each row shows the entry's name
 * and a Glide-loaded thumbnail whose path has every "~" and ".." removed. Tapping a card opens
 * ReceipeProduct with the entry's "id" as product_id.
 */
package com.bridetix.gbli.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bridetix.gbli.R;
import com.bridetix.gbli.view.ReceipeProduct;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReceipeRecycleAdapter extends RecyclerView.Adapter<ReceipeRecycleAdapter.ViewHolder> {

    private JSONArray receipes;
    private Activity context;

    public ReceipeRecycleAdapter(Activity context, JSONArray receipes) {
        this.receipes = receipes;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated against parent but not attached, so the card keeps the parent's layout params.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.receipe_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // Final capture ties the click to the object bound here; a reused holder gets a new
        // listener on its next bind.
        final JSONObject jsonObject = receipes.optJSONObject(position);
        holder.productName.setText(jsonObject.optString("name"));
        // For example, "~/files/r.png" loads as "/files/r.png". Load exceptions are logged, and
        // the row keeps its placeholder.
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
                // Only the id is sent; ReceipeProduct receives nothing else from this row.
                context.startActivity(new Intent(context, ReceipeProduct.class).putExtra("product_id",jsonObject.optString("id")));
            }
        });

    }

    @Override
    public int getItemCount() {
        return receipes.length();
    }

    /**
     * The clickable layout here is a CardView, so the item layout must declare receipe_layout as
     * one or the cast fails.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView productName;
        ImageView product_image;
        CardView receipe_layout;

        public ViewHolder(View itemView) {
            super(itemView);
            productName = (TextView) itemView.findViewById(R.id.productName);
            product_image = (ImageView) itemView.findViewById(R.id.product_image);
            receipe_layout = itemView.findViewById(R.id.receipe_layout);

        }
    }
}
