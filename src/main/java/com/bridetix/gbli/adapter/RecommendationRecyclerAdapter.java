/*
 * Lists recommended products from a JSONArray, each row showing name, unit, a price prefixed with
 * "IQD " and a Glide thumbnail. Tapping a row packs that product's JSON fields into extras and
 * opens ProductDetail. The detail screen's slide list gets just the thumbnail.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bridetix.gbli.R;
import com.bridetix.gbli.view.ProductDetail;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class RecommendationRecyclerAdapter extends RecyclerView.Adapter<RecommendationRecyclerAdapter.ViewHolder> {

    private JSONArray recommendation_array;
    private Activity context;

    public RecommendationRecyclerAdapter(Activity context, JSONArray recommendation_array) {
        this.recommendation_array = recommendation_array;
        this.context = context;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_recommendation, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // optString yields "" for absent keys, so a missing field shows as empty text.
        JSONObject object = recommendation_array.optJSONObject(position);
        holder.product_name1.setText(object.optString("product_name"));
        holder.product_size_price.setText(object.optString("product_unit"));
        // Prefixes the raw string: "2500" shows as "IQD 2500", and a missing price shows as "IQD
        // ".
        holder.price1.setText("IQD " + object.optString("product_regular_price"));

        // Every "~" and ".." is stripped before loading, so "../p/x.jpg" becomes "/p/x.jpg". A
        // thrown exception is only logged.
        try {
            Glide.with(this.context)
                    .load(object.optString("product_thumbnail").replace("~", "").replace("..", ""))
                    .thumbnail(0.5f)
                    .apply(new RequestOptions().placeholder(R.drawable.dummy_products)
                            .error(R.drawable.dummy_products))
                    .into(holder.product_image1);
        } catch (Exception e) {
            Log.d("Url", e.toString());
        }

        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Re-reads the entry at click time, shadowing the object bound above.
                JSONObject object = recommendation_array.optJSONObject(position);
                // The slide list holds one element, the unmodified thumbnail path, so
                // ProductDetail receives a single-image slider.
                ArrayList<String> productSlides = new ArrayList<>();
                productSlides.add(object.optString("product_thumbnail"));

                // Every extra is a string from optString, so absent keys arrive as "" rather than
                // null.
                Intent intent = new Intent(context, ProductDetail.class);
                intent.putExtra("productId", object.optString("product_id"));
                intent.putExtra("productName", object.optString("product_name"));
                // Takes its value from product_name, the same field as productName.
                intent.putExtra("productShortDesc", object.optString("product_name"));
                intent.putExtra("productDescription", object.optString("product_description"));
                intent.putExtra("productRegularPrice", object.optString("product_regular_price"));
                intent.putExtra("productDiscountPrice", object.optString("product_discount_price"));
                intent.putExtra("productThumbnail", object.optString("product_thumbnail"));
                intent.putExtra("productVideo", object.optString("product_video"));
                intent.putExtra("productDbQuantity", object.optString("product_quantity"));
                intent.putExtra("productUnit", object.optString("product_unit"));
                intent.putExtra("productDisclaimer", object.optString("disclaimer"));
                intent.putExtra("categoryName", object.optString("category_name"));
                // An ArrayList goes through the Serializable overload of putExtra.
                intent.putExtra("productSlide", productSlides);
                context.startActivity(intent);
            }
        });
        }

    @Override
    public int getItemCount() {
        return recommendation_array.length();
    }

    /**
     * Static nested holder; the outer adapter can still read its private image and layout fields.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView product_name1;
        TextView price1;
        TextView product_size_price;
        private ImageView product_image1;
        private LinearLayout mainLayout;

        public ViewHolder(View itemView) {
            super(itemView);
            product_name1 = (TextView) itemView.findViewById(R.id.product_name1);
            price1 = (TextView) itemView.findViewById(R.id.price1);
            product_size_price = (TextView) itemView.findViewById(R.id.product_size_price);
            product_image1 = (ImageView) itemView.findViewById(R.id.product_image1);
            mainLayout = (LinearLayout) itemView.findViewById(R.id.mainLayout);

        }
    }
}
