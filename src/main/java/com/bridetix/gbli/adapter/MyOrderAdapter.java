/*
 * Shows the user's past orders as a list, one row per order, with labelled order number, dates,
 * total, delivery time slot and a status icon. Tapping the row or its detail icon opens
 * MyOrderViewDeatailActivity with five fields of that order as extras. The host screen stays open
 * underneath, so back returns to the list. The status string picks the icon: "1", "2" and "3" have
 * their own images, and every other value uses the not-delivered image.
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

import androidx.recyclerview.widget.RecyclerView;

import com.bridetix.gbli.R;
import com.bridetix.gbli.config.SessionManager;
import com.bridetix.gbli.model.MyOrderModel;
import com.bridetix.gbli.view.MyOrderViewDeatailActivity;

import java.util.List;

import okhttp3.MediaType;

public class MyOrderAdapter extends RecyclerView.Adapter<MyOrderAdapter.ViewHolder> {
    private Activity context;
    /**
     * Kept by reference; getItemCount and binding read it directly, so the caller must notify the
     * adapter after changing it.
     */
    private List<MyOrderModel> myOrderModels;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    MyOrderModel myOrderModel;
    SessionManager sessionManager;

    public MyOrderAdapter(Activity context, List<MyOrderModel> myOrderModels) {
        this.context = context;
        this.myOrderModels = myOrderModels;
        this.myOrderModel = new MyOrderModel();
        sessionManager = new SessionManager(context);
    }

    @Override
    public MyOrderAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent with attachToRoot false, so RecyclerView itself adds the
        // row.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.my_order_list_item, parent, false);
        return new MyOrderAdapter.ViewHolder(view);
    }

    /**
     * An inner class, so onClick can read myOrderModels and context from the adapter.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView orderNumber, createdAt, totalPrice, shippingTime, shippingDate;
        LinearLayout ll1;
        ImageView detailDescription, deliveryStatus;

        public ViewHolder(View itemView) {
            super(itemView);
            orderNumber = itemView.findViewById(R.id.orderNumber);
            createdAt = itemView.findViewById(R.id.createdAt);
            totalPrice = itemView.findViewById(R.id.totalPrice);
            shippingTime = itemView.findViewById(R.id.shippingTime);
            detailDescription = itemView.findViewById(R.id.detailDescription);
            deliveryStatus = itemView.findViewById(R.id.deliveryStatus);
            shippingDate = itemView.findViewById(R.id.shippingDate);
            ll1 = itemView.findViewById(R.id.ll1);
            // Only the row container and the detail icon get this listener; taps on the other
            // views reach the row container, or nothing.
            ll1.setOnClickListener(this);
            detailDescription.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            // Both cases build the same intent, so tapping the row or the icon gives the same
            // detail screen.
            switch (v.getId()) {
                case R.id.detailDescription: {
                    // The position is read at click time, so it matches the entry the row shows
                    // now.
                    String orderId = myOrderModels.get(this.getAdapterPosition()).getOrderId();
                    String deliveryStatus = myOrderModels.get(this.getAdapterPosition()).getDeliveryStatus();
                    String deliveryDate = myOrderModels.get(this.getAdapterPosition()).getShippingDate();
                    String orderDate = myOrderModels.get(this.getAdapterPosition()).getCreatedOrderAt();
                    String orderNumber = myOrderModels.get(this.getAdapterPosition()).getOrderNumber();
                    intent.setClass(context, MyOrderViewDeatailActivity.class);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("deliveryStatus", deliveryStatus);
                    intent.putExtra("deliveryDate", deliveryDate);
                    intent.putExtra("orderDate", orderDate);
                    intent.putExtra("orderNumber", orderNumber);
                    // The host activity is not finished, so the order list stays on the back
                    // stack.
                    context.startActivity(intent);
                    break;
                }
                case R.id.ll1: {
                    String orderId = myOrderModels.get(this.getAdapterPosition()).getOrderId();
                    String deliveryStatus = myOrderModels.get(this.getAdapterPosition()).getDeliveryStatus();
                    String deliveryDate = myOrderModels.get(this.getAdapterPosition()).getShippingDate();
                    String orderDate = myOrderModels.get(this.getAdapterPosition()).getCreatedOrderAt();
                    String orderNumber = myOrderModels.get(this.getAdapterPosition()).getOrderNumber();
                    intent.setClass(context, MyOrderViewDeatailActivity.class);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra("deliveryStatus", deliveryStatus);
                    intent.putExtra("deliveryDate", deliveryDate);
                    intent.putExtra("orderDate", orderDate);
                    intent.putExtra("orderNumber", orderNumber);
                    context.startActivity(intent);
                    break;
                }
            }
        }
    }

    @Override
    public void onBindViewHolder(MyOrderAdapter.ViewHolder holder, int position) {
        // Every line follows the pattern label + " # " + value; an order number of 1042 with a
        // label "Order" shows as "Order # 1042".
        holder.orderNumber.setText(context.getResources().getString(R.string.order_number) + " # " + myOrderModels.get(position).getOrderNumber());
        holder.createdAt.setText(context.getResources().getString(R.string.order_date) + " # " + myOrderModels.get(position).getCreatedOrderAt());
        holder.totalPrice.setText(context.getResources().getString(R.string.order_bill) + " # " + myOrderModels.get(position).getTotalPayment());
        holder.shippingTime.setText(context.getResources().getString(R.string.order_time) + " # " + myOrderModels.get(position).getShippingTimeSlot());
        holder.shippingDate.setText(context.getResources().getString(R.string.order_ship_date) + " # " + myOrderModels.get(position).getShippingDate());
        // Every branch sets an image, so a recycled row never keeps the icon of the order it
        // showed before; a status such as "0" or "" falls through to the not-delivered image.
        if (myOrderModels.get(position).getDeliveryStatus().equals("1")) {
            holder.deliveryStatus.setImageResource(R.drawable.delivered);
            Log.d("Nikos","hh"+myOrderModels.get(position).getDeliveryStatus());
        } else if (myOrderModels.get(position).getDeliveryStatus().equals("2")) {
            holder.deliveryStatus.setImageResource(R.drawable.canceled_d);
        } else if (myOrderModels.get(position).getDeliveryStatus().equals("3")) {
            holder.deliveryStatus.setImageResource(R.drawable.ready_for_delivery);
        } else {
            holder.deliveryStatus.setImageResource(R.drawable.not_delivered);
        }
    }

    @Override
    public int getItemCount() {
        // Reads the live list size, so the count follows the caller's list.
        return myOrderModels.size();
    }
}
