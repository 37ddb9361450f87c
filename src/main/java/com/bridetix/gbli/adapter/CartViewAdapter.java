/*
 * Shows a cart as rows: RecyclerView asks getItemCount for the row count, onCreateViewHolder
 * inflates a row and caches its four text views in a ViewHolder, and onBindViewHolder fills them
 * from the ProductModel at that position. The list given to the constructor is kept by reference,
 * so later changes to it show only after the adapter is notified.
 */
package com.bridetix.gbli.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridetix.gbli.R;
import com.bridetix.gbli.model.ProductModel;

import java.util.List;

/**
 * Read-only cart rows: name, unit, quantity and the row's total price.
 */
public class CartViewAdapter extends RecyclerView.Adapter<CartViewAdapter.ViewHolder> {

    private List<ProductModel> cartList;

    public CartViewAdapter(List<ProductModel> cartList) {
        this.cartList = cartList;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
        // is passed so the row's layout params resolve against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cart_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        ProductModel product = cartList.get(position);
        holder.cartProductName.setText(product.getProductName());
        holder.cartProductUnit.setText(product.getProductUnit());
        holder.cartQuantity.setText(product.getProductQuantity());
        // The total gets a currency suffix, e.g. a total of 2500 shows as "2500 IQD".
        holder.cartPrice.setText(product.getTotalPrice() + " IQD");
    }

    @Override
    public int getItemCount() {
        return cartList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView cartProductName, cartProductUnit, cartQuantity, cartPrice;

        public ViewHolder(View itemView) {
            super(itemView);
            // Each view is found once per holder, so binding a recycled row does no view lookups.
            cartProductName = itemView.findViewById(R.id.cartProductName);
            cartProductUnit = itemView.findViewById(R.id.cartProductUnit);
            cartQuantity = itemView.findViewById(R.id.cartQuantity);
            cartPrice = itemView.findViewById(R.id.cartPrice);
        }
    }
}
