/*
 * A RecyclerView adapter that lists the items of one order with the order_details_list_item
 * layout. Each bind fills in the product name, weight with unit, quantity, the discount amount in
 * IQD, and a Glide thumbnail, all read from the MyOrderModel at that position. The list is held by
 * reference and is only read.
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
import com.bridetix.gbli.R;
import com.bridetix.gbli.config.SessionManager;
import com.bridetix.gbli.model.MyOrderModel;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;

public class DetailOrderViewAdapter extends RecyclerView.Adapter<DetailOrderViewAdapter.ViewHolder> {

    private Activity context;
    /**
     * Item count and row content come from this list.
     */
    private List<MyOrderModel> myOrderModels;
    MyOrderModel myOrderModel;
    SessionManager sessionManager;

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public DetailOrderViewAdapter(Activity context, ArrayList<MyOrderModel> myOrderModels) {
        this.context = context;
        this.myOrderModels = myOrderModels;
        this.myOrderModel = new MyOrderModel();

        sessionManager = new SessionManager(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The parent supplies the layout params, and RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_details_list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Every field is set on each bind, because a recycled holder still shows the previous
        // item's values.
        holder.ProductName.setText(myOrderModels.get(position).getProductName());
        // Weight and unit are joined with a space, e.g. weight "500" and unit "g" show as "500 g".
        holder.unitType.setText(myOrderModels.get(position).getProductWeight() + " " + myOrderModels.get(position).getProductUnit());
        // A quantity of 3 shows as "qty 3".
        holder.ProductUnit.setText("qty " + myOrderModels.get(position).getProductQuantity());
        // Shows the discount amount, not a list price, followed by " IQD", e.g. "2500 IQD".
        holder.ProductPrice.setText(myOrderModels.get(position).getProductDiscountAmount() + " IQD");
        try {

            // The path loses every "~" and "..", just as in the category adapters. No placeholder
            // or error drawable is set here, and a null path throws from replace and is only
            // logged.
            Glide.with(context)
                    .load(myOrderModels.get(position).getProductThumbnail().replace("~", "").replace("..", ""))
                    .thumbnail(0.5f)
                    .into(holder.productImage);


        } catch (Exception ex) {
            Log.d("Robin_URL", ex.toString());
        }

    }


    @Override
    public int getItemCount() {
        // An empty order shows no rows.
        return myOrderModels.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        /**
         * Looked up once per inflated row.
         */
        TextView ProductName, ProductUnit, ProductPrice, unitType;
        ImageView productImage;
        LinearLayout ll1;


        public ViewHolder(View itemView) {
            super(itemView);
            ProductName = itemView.findViewById(R.id.ProductName);
            ProductUnit = itemView.findViewById(R.id.ProductUnit);
            ProductPrice = itemView.findViewById(R.id.ProductPrice);
            unitType = itemView.findViewById(R.id.unitType);
            productImage = itemView.findViewById(R.id.productImage);

            // The row container is cast to LinearLayout, so the layout must declare ll1 as one.
            ll1 = (LinearLayout) itemView.findViewById(R.id.ll1);
            ll1.setOnClickListener(this);


        }

        @Override
        public void onClick(View view) {
        }
    }

}
