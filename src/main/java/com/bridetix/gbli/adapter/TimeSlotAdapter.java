/*
 * Shows delivery time slots as rows with a radio button, keeping one selectedPosition. The chosen
 * slot is stored in SessionManager as "start-end" along with a flag. Until the flag leaves "-1",
 * binding row 0 stores the first slot as the default. Tapping a radio button stores that slot,
 * sets the flag to "1", moves the selection and redraws every row.
 */
package com.bridetix.gbli.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridetix.gbli.R;
import com.bridetix.gbli.config.SessionManager;
import com.bridetix.gbli.model.ProductModel;

import java.util.List;

import okhttp3.MediaType;

public class TimeSlotAdapter extends RecyclerView.Adapter<TimeSlotAdapter.ViewHolder> {

    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    private List<ProductModel> ProductModelTs;
    private Activity context;
    ProductModel ProductModel;
    /**
     * Starts at 0, so the first slot appears checked before any tap.
     */
    private int selectedPosition;
    SessionManager sessionManager;

    public TimeSlotAdapter(final Activity context, final List<ProductModel> ProductModel) {
        this.context = context;
        this.ProductModelTs = ProductModel;
        this.ProductModel = new ProductModel();
        sessionManager = new SessionManager(context);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.time_slot_list_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.startTime.setText(ProductModelTs.get(position).getStartTime());
        holder.endTime.setText(ProductModelTs.get(position).getEndTime());
        // Only the row whose position equals selectedPosition is checked, so one button is on at a
        // time.
        holder.radioSelect.setChecked(selectedPosition == position);
        // Until the user picks a slot, the first slot is stored as the default
        if (sessionManager.getByDefaultTimeFlag().equals("-1")){
            // Runs on every bind of row 0 while the flag is "-1". With start "09:00" and end
            // "11:00", the stored slot is "09:00-11:00".
            if (position==0){
                sessionManager.setTimeSlot(ProductModelTs.get(position).getStartTime()+"-"+ProductModelTs.get(position).getEndTime());
            }
        }
    }

    @Override
    public int getItemCount() {
        return ProductModelTs.size();
    }

    /**
     * Inner, not static, so it can read the list, selectedPosition and sessionManager and call
     * notifyDataSetChanged.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView startTime, endTime;
        RadioButton radioSelect;
        LinearLayout ll1;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            startTime = itemView.findViewById(R.id.startTime);
            endTime = itemView.findViewById(R.id.endTime);
            radioSelect = itemView.findViewById(R.id.radioSelect);

            ll1 = (LinearLayout) itemView.findViewById(R.id.ll1);
            // Both views share this listener, but onClick acts only on the radio button's id, so a
            // tap elsewhere on the row changes nothing.
            ll1.setOnClickListener(this);
            radioSelect.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.radioSelect) {
                String timeSlot = ProductModelTs.get(getAdapterPosition()).getStartTime() + "-" + ProductModelTs.get(getAdapterPosition()).getEndTime();
                sessionManager.setTimeSlot(timeSlot);
                // Setting "1" stops onBindViewHolder from overwriting the user's choice with the
                // first slot.
                sessionManager.setByDefaultTimeFlag("1");
                selectedPosition = getAdapterPosition();
                // Rebinding all rows clears the previously checked button, since each row's state
                // comes from selectedPosition.
                notifyDataSetChanged();
            }
        }
    }
}
