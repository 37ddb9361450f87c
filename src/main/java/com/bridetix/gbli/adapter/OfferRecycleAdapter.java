/*
 * Shows offer categories as rows, each with its name, a nested horizontal list of that category's
 * products and a see-more link. onBindViewHolder hands the row's "products" array to a new
 * OfferProductAdapter. The see-more click opens ProductListActivity with the category's id and
 * name.
 */
package com.bridetix.gbli.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridetix.gbli.R;
import com.bridetix.gbli.view.ProductListActivity;

import org.json.JSONArray;
import org.json.JSONObject;

public class OfferRecycleAdapter extends RecyclerView.Adapter<OfferRecycleAdapter.ViewHolder> {


    private JSONArray offer;
    private Activity context;

    public OfferRecycleAdapter(Activity context, JSONArray offer) {
        this.offer = offer;
        this.context = context;

    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.offer_item_new, parent, false);
        ViewHolder pvh = new ViewHolder(v);
        return pvh;
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, final int position) {


        final JSONObject jsonObject = offer.optJSONObject(position);


        holder.offerName.setText(jsonObject.optString("category_name"));


        JSONArray products = jsonObject.optJSONArray("products");

        // A new child adapter is built on every bind, so a recycled row always shows the products
        // of its current position.
        OfferProductAdapter viewAllProductsAdapter = new OfferProductAdapter(context, products);
        holder.offer_product_recycler.setAdapter(viewAllProductsAdapter);


        holder.seeMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ProductListActivity.class);
                // Id and name come from the row object captured at bind time, not from a fresh
                // lookup by position.
                intent.putExtra("categoryId", jsonObject.optString("category_id"));
                intent.putExtra("categoryName", jsonObject.optString("category_name"));
                context.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return offer.length();
    }

    /**
     * Each holder owns its nested RecyclerView and gives it a horizontal, non-reversed
     * LinearLayoutManager once at creation, so a bind only has to swap the adapter.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView offerName, seeMore;
        private LinearLayoutManager linearLayoutManager;
        private RecyclerView offer_product_recycler;


        public ViewHolder(View itemView) {
            super(itemView);

            offerName = itemView.findViewById(R.id.offerName);
            offer_product_recycler = itemView.findViewById(R.id.offer_product_recycler);
            seeMore = itemView.findViewById(R.id.seeMore);

            linearLayoutManager = new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false);
            offer_product_recycler.setLayoutManager(linearLayoutManager);

        }
    }
}
