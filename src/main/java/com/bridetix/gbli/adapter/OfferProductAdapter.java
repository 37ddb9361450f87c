/*
 * Renders a strip of products from a JSONArray, one card per element, and opens the product detail
 * screen when a card is tapped. Each bind reads the element at its position, loads its thumbnail
 * with Glide, and tints the card with a color picked at random from givenList. It then fills in
 * the name, price and weight text. The click listener captures that same position and copies the
 * product's fields into Intent extras for ProductDetail.
 */
package com.bridetix.gbli.adapter;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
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
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfferProductAdapter extends RecyclerView.Adapter<OfferProductAdapter.ViewHolder> {

    /**
     * Hex color strings passed to Color.parseColor; one is chosen at random on each bind.
     */
    List<String> givenList = Arrays.asList("#E4EEEC", "#F6F1E1", "#F5E1E0", "#ECE4F3", "#F4EDE8", "#F5E1E0");

    private JSONArray offer;
    private Activity context;

    public OfferProductAdapter(Activity context, JSONArray offer) {
        this.offer = offer;
        this.context = context;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.offer_item_products, parent, false);
        ViewHolder pvh = new ViewHolder(v);
        return pvh;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {
        // optJSONObject returns null rather than throwing when the position holds no JSON object.
        JSONObject explrObject = offer.optJSONObject(position);
        try {
            // Every "~" and ".." is stripped from the thumbnail path before loading.
            // thumbnail(0.5f) shows a half-resolution version while the full image loads, and the
            // dummy product drawable covers both the wait and a failed load. Any exception thrown
            // while building the request is only logged.
            Glide.with(context)
                    .load(explrObject.optString("product_thumbnail")
                            .replace("~", "")
                            .replace("..", ""))
                    .thumbnail(0.5f)
                    .apply(new RequestOptions()
                            .placeholder(R.drawable.dummy_products)
                            .error(R.drawable.dummy_products))
                    .into(holder.product_image1);
        } catch (Exception e) {
            Log.d("Url", e.toString());
        }


        // A new Random on each bind means a recycled or rebound card can change color, because
        // colors are not stored per product.
        Random rand = new Random();

        String colorOfRand = givenList.get(rand.nextInt(givenList.size()));

        holder.mainLayout.setBackgroundTintList(ColorStateList.valueOf(Color.parseColor(colorOfRand)));


        // The regular price has "IQD" appended with no space, so "5000" shows as "5000IQD".
        holder.price1.setText(explrObject.optString("product_regular_price") + "IQD");

        holder.product_name1.setText(explrObject.optString("product_name"));
        holder.product_size_price.setText(explrObject.optString("product_weight") + " " + explrObject.optString("product_unit"));


        // Set Click listeners Here for pushing to product activity page
        holder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Re-reads the element at the bound position at click time.
                JSONObject explrObject = offer.optJSONObject(position);

                ArrayList<String> imageList = new ArrayList<String>();

                System.out.println("Product sending is " + explrObject);

                // The slide list holds only the raw thumbnail path, without the characters that
                // were stripped for Glide above.
                imageList.add(explrObject.optString("product_thumbnail"));


                Intent intent = new Intent(context, ProductDetail.class);
                intent.putExtra("productId", explrObject.optString("product_id"));
                intent.putExtra("productName", explrObject.optString("product_name"));
                // productShortDesc is filled from product_name, not from a separate description
                // field.
                intent.putExtra("productShortDesc", explrObject.optString("product_name"));
                intent.putExtra("productDescription", explrObject.optString("product_description"));
                intent.putExtra("productRegularPrice", explrObject.optString("product_regular_price"));
                intent.putExtra("productDiscountPrice", explrObject.optString("product_discount_price"));
                intent.putExtra("productThumbnail", explrObject.optString("product_thumbnail"));
                intent.putExtra("productVideo", explrObject.optString("product_video"));
                intent.putExtra("productDbQuantity", explrObject.optString("product_quantity"));
                intent.putExtra("productUnit", explrObject.optString("product_unit"));
                intent.putExtra("productDisclaimer", explrObject.optString("disclaimer"));
                intent.putExtra("categoryName", explrObject.optString("category_name"));
                intent.putExtra("productSlide", imageList);
                context.startActivity(intent);
            }
        });

    }

    @Override
    public int getItemCount() {
        // Item count follows the array length, so every element gets a card.
        return offer.length();

    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView product_name1;
        TextView product_size_price;
        TextView price1;


        ImageView product_image1;
        LinearLayout product1Layout;

        LinearLayout mainLayout;


        public ViewHolder(View itemView) {
            super(itemView);

            product_name1 = itemView.findViewById(R.id.product_name1);
            price1 = itemView.findViewById(R.id.price1);
            product_size_price = itemView.findViewById(R.id.product_size_price);

            product1Layout = itemView.findViewById(R.id.product1Layout);
            product_image1 = itemView.findViewById(R.id.product_image1);
            mainLayout = itemView.findViewById(R.id.mainLayout);

        }
    }
}
