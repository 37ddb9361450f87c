/*
 * Shows a list of coupon offers and, when the user taps one, works out the discount it gives and
 * hands it back to the calling screen as an activity result. The host activity supplies the offer
 * list, the order total as a string and an Intent. onBindViewHolder fills each row's text from its
 * OfferModel. The ViewHolder's click handler reads the tapped offer, computes discountValue,
 * writes it with the coupon fields into that Intent, sets it as the activity's result and finishes
 * the activity. The row container and the apply button run the same logic, so a tap on either
 * gives the same result.
 */
package com.bridetix.gbli.adapter;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridetix.gbli.R;
import com.bridetix.gbli.config.SessionManager;
import com.bridetix.gbli.model.OfferModel;

import java.text.DecimalFormat;
import java.util.List;

import okhttp3.MediaType;

public class OfferAdapter extends RecyclerView.Adapter<OfferAdapter.ViewHolder> {

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Backing list; RecyclerView positions index straight into it, and the click handler reads it
     * through getAdapterPosition().
     */
    private List<OfferModel> offerModelm;
    /**
     * Flag of the last tapped offer; it is set just before being copied into the result Intent.
     */
    String couponFlag;
    private Activity context;
    /**
     * totalValue is the order total from the constructor and must parse as a float for offers
     * whose flag is "1"; discountValue holds the last computed discount as a string.
     */
    String totalValue, discountValue;
    /**
     * Intent supplied by the caller; clicks add extras to it and pass it to setResult, so this
     * same object carries the result back.
     */
    Intent intent;
    /**
     * Supplies the delivery charge that becomes the discount for offers whose flag is not "1".
     */
    SessionManager sessionManager;
    DecimalFormat df;

    public OfferAdapter(Activity context, List<OfferModel> offerModelm, String totalValue, Intent intent) {
        this.context = context;
        this.offerModelm = offerModelm;
        this.totalValue = totalValue;
        this.intent = intent;
        offerModel = new OfferModel();
        sessionManager = new SessionManager(context);
        df = new DecimalFormat("#.##");
    }

    OfferModel offerModel;

    @NonNull
    @Override
    public OfferAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.offer_list_item, parent, false);
        OfferAdapter.ViewHolder pvh = new OfferAdapter.ViewHolder(v);
        return pvh;
    }


    @Override
    public void onBindViewHolder(@NonNull OfferAdapter.ViewHolder holder, int position) {

        holder.couponCode.setText(offerModelm.get(position).getCouponCode());
        // Percent and amount are shown as the raw model strings with fixed text around them, with
        // no number formatting applied.
        holder.discountPercentage.setText("Discount " + offerModelm.get(position).getDiscountPercent() + "%");
        holder.maxDiscount.setText("Max discount IQD " + offerModelm.get(position).getMaxDiscountAmount());
        holder.couponDesc.setText(offerModelm.get(position).getShortDescription());

    }

    @Override
    public int getItemCount() {
        return offerModelm.size();
    }

    /**
     * Inner (non-static) class so the click handler can reach the adapter's list, total, Intent
     * and activity.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView couponCode;
        TextView discountPercentage;
        TextView maxDiscount;
        TextView couponDesc;
        LinearLayout ll1;
        TextView applyCoupon;

        public ViewHolder(View view) {
            super(view);

            couponCode = view.findViewById(R.id.couponCode);
            discountPercentage = view.findViewById(R.id.discountPercentage);
            maxDiscount = view.findViewById(R.id.maxDiscount);
            couponDesc = view.findViewById(R.id.couponDesc);
            applyCoupon = view.findViewById(R.id.applyCoupon);

            ll1 = view.findViewById(R.id.ll1);
            // Both the whole row and the apply button route to onClick, which switches on the
            // clicked view's id.
            ll1.setOnClickListener(this);

            applyCoupon.setOnClickListener(this);


        }


        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.applyCoupon: {

                    String couponFlag = offerModelm.get(getAdapterPosition()).getCouponFlag();
                    String discountPerc = offerModelm.get(getAdapterPosition()).getDiscountPercent();
                    String maxDiscountAmount = offerModelm.get(getAdapterPosition()).getMaxDiscountAmount();
                    String couponId = offerModelm.get(getAdapterPosition()).getCouponId();
                    String couponCode = offerModelm.get(getAdapterPosition()).getCouponCode();

                    // Offers flagged "1" get a percentage of the total, capped at the max amount;
                    // any other flag uses the session's delivery charge instead. equals is called
                    // on the flag, so the flag must not be null.
                    if (couponFlag.equals("1"))
                    {
                        OfferAdapter.this.couponFlag = couponFlag;

                        final Float totAmount = Float.parseFloat(totalValue);
                        final Float discPercent = Float.parseFloat(discountPerc);


                        // Example: total "2000" and percent "10" give 200.0. With a max of "150"
                        // the cap wins and discountValue is "150"; with a max of "500" it is
                        // "200.0" from String.valueOf. maxDiscountAmount must be an integer
                        // string, since Integer.parseInt rejects a value like "150.5".
                        Float calculatedAmt = (totAmount * discPercent) / 100;
                        if (calculatedAmt > Integer.parseInt(maxDiscountAmount)) {

                            Log.d("shibu", "Greater");
                            discountValue = maxDiscountAmount;
                        } else {
                            Log.d("shibu", "small");
                            discountValue = String.valueOf(calculatedAmt);
                        }

                        intent.putExtra("discountValue", discountValue);
                        intent.putExtra("couponFlag", OfferAdapter.this.couponFlag);
                        intent.putExtra("couponId", couponId);
                        intent.putExtra("couponCode", couponCode);
                        // setResult has to come before finish so the caller receives RESULT_OK
                        // together with these extras.
                        context.setResult(Activity.RESULT_OK, intent);
                        Log.d("ABC", OfferAdapter.this.couponFlag + "===" + discountValue + "====" + totalValue + "=" + calculatedAmt);
                        context.finish();


                    } else {
                        OfferAdapter.this.couponFlag = couponFlag;
                        discountValue = sessionManager.getDeliveryCharge();
                        intent.putExtra("discountValue", discountValue);
                        intent.putExtra("couponFlag", OfferAdapter.this.couponFlag);
                        intent.putExtra("couponId", couponId);
                        // The coupon code extra gets the fixed text "Free Delivery" instead of the
                        // offer's own code.
                        intent.putExtra("couponCode", "Free Delivery");
                        context.setResult(Activity.RESULT_OK, intent);
                        Log.d("ABC", OfferAdapter.this.couponFlag + "===" + discountValue);
                        context.finish();
                    }

                    break;
                }

                // Tapping the row container repeats the apply-button path step for step, with an
                // extra log of the flag.
                case R.id.ll1: {

                    String couponFlag = offerModelm.get(getAdapterPosition()).getCouponFlag();
                    String discountPerc = offerModelm.get(getAdapterPosition()).getDiscountPercent();
                    String maxDiscountAmount = offerModelm.get(getAdapterPosition()).getMaxDiscountAmount();
                    String couponId = offerModelm.get(getAdapterPosition()).getCouponId();
                    String couponCode = offerModelm.get(getAdapterPosition()).getCouponCode();

                    if (couponFlag.equals("1"))
                    {
                        Log.d("shibu", couponFlag);
                        OfferAdapter.this.couponFlag = couponFlag;

                        final Float totAmount = Float.parseFloat(totalValue);
                        final Float discPercent = Float.parseFloat(discountPerc);


                        Float calculatedAmt = (totAmount * discPercent) / 100;
                        if (calculatedAmt > Integer.parseInt(maxDiscountAmount)) {

                            Log.d("shibu", "Greater");
                            discountValue = maxDiscountAmount;
                        } else {
                            Log.d("shibu", "small");
                            discountValue = String.valueOf(calculatedAmt);
                        }
                        intent.putExtra("discountValue", discountValue);
                        intent.putExtra("couponFlag", OfferAdapter.this.couponFlag);
                        intent.putExtra("couponId", couponId);
                        intent.putExtra("couponCode", couponCode);
                        context.setResult(Activity.RESULT_OK, intent);
                        Log.d("ABC", OfferAdapter.this.couponFlag + "===" + discountValue + "====" + totalValue + "=" + calculatedAmt);
                        context.finish();
                    } else {
                        Log.d("shibu", couponFlag);
                        OfferAdapter.this.couponFlag = couponFlag;
                        discountValue = sessionManager.getDeliveryCharge();
                        intent.putExtra("discountValue", discountValue);
                        intent.putExtra("couponFlag", OfferAdapter.this.couponFlag);
                        intent.putExtra("couponId", couponId);
                        intent.putExtra("couponCode", "Free Delivery");
                        context.setResult(Activity.RESULT_OK, intent);
                        Log.d("ABC", OfferAdapter.this.couponFlag + "===" + discountValue);
                        context.finish();
                    }

                    break;
                }
            }
        }

    }




}
