/*
 * Lists the user's delivery addresses, each with a radio button, and records the chosen one in
 * SessionManager: its address id, its delivery charge, and a multi-line formatted address. While
 * the session's default flag is "-1", binding the first row stores that address as the choice.
 * Tapping a radio stores the tapped address, sets the flag to "1" so binding no longer overwrites
 * the choice, remembers the position, and redraws every row so only that radio is checked.
 */
package com.bridetix.gbli.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bridetix.gbli.R;
import com.bridetix.gbli.config.SessionManager;
import com.bridetix.gbli.model.AddressModel;

import java.util.List;

import okhttp3.MediaType;

public class LocationOneAdapter extends RecyclerView.Adapter<LocationOneAdapter.ViewHolder> {

    private Activity context;
    /**
     * Held by reference; positions in this list are the positions used for both selection and
     * storage.
     */
    private List<AddressModel> addressModels;
    AddressModel addressModel;
    SessionManager sessionManager;
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Starts at 0, so the first row is shown checked, which matches the address stored by default
     * while the flag is "-1".
     */
    private int selectedPosition;

    public LocationOneAdapter(Activity context, List<AddressModel> addressModels) {
        this.context = context;
        this.addressModels = addressModels;
        this.addressModel = new AddressModel();


        sessionManager = new SessionManager(context);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.location_address_list_item, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {

        // Labels come from string resources and each is followed by " : " and the value.
        holder.addressType.setText(context.getResources().getString(R.string.delivery_address_type) + " : " + addressModels.get(position).getAddressTitle());
        holder.nameTitle.setText(addressModels.get(position).getNameTitle() + " " + addressModels.get(position).getName());
        // The tower and the first address line sit on separate lines.
        holder.addressSet.setText(context.getResources().getString(R.string.delivery_address_tower) + " : " + addressModels.get(position).getDeliveryTower() + "\n" + addressModels.get(position).getDeliveryAddress1());
        // Shown as country and zip joined by " - ", e.g. "Iraq - 44001".
        holder.countryPinCode.setText(addressModels.get(position).getDeliveryCountry() + " - " + addressModels.get(position).getDeliveryZip());
        holder.phoneNumber.setText(context.getResources().getString(R.string.delivery_address_contact) + " : " + addressModels.get(position).getDeliveryContact());

        // Worked out again on every bind, because recycled holders keep whatever checked state
        // they had before.
        holder.radioSelect.setChecked(selectedPosition == position);
        // The flag is compared as a string, so it must be non-null.
        if (sessionManager.getByDefaultFlag().equals("-1")) {
            if (position == 0) {
                // These writes happen during binding, so they run again each time row 0 is bound
                // while the flag is still "-1".
                sessionManager.setAddressId(addressModels.get(position).getAddressId());
                sessionManager.setDeliveryCharge(addressModels.get(position).getDeliveryCharge());
                Log.d("towerDeliveryCharge1", addressModels.get(position).getDeliveryCharge());


                // The stored text has four lines: the type, the name title with the name, the
                // tower, and then the first address line followed by ", " and the contact.
                sessionManager.setCompleteAddress(context.getResources().getString(R.string.delivery_address_type) + " : " + addressModels.get(position).getAddressTitle() + "\n" +
                        addressModels.get(position).getNameTitle() + " " + addressModels.get(position).getName() + "\n" + context.getResources().getString(R.string.delivery_address_tower) + " : " + addressModels.get(position).getDeliveryTower() + "\n" +
                        addressModels.get(position).getDeliveryAddress1() + ", " + context.getResources().getString(R.string.delivery_address_contact) + " : " + addressModels.get(position).getDeliveryContact());
                Log.d("casey_one", addressModels.get(position).getDeliveryCharge());
            }
        }

    }


    @Override
    public int getItemCount() {
        return addressModels.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView addressType, phoneNumber, nameTitle, countryPinCode, addressSet;
        RadioButton radioSelect;
        LinearLayout ll1;

        public ViewHolder(View itemView) {
            super(itemView);
            addressType = itemView.findViewById(R.id.addressType);
            nameTitle = itemView.findViewById(R.id.nameTitle);
            addressSet = itemView.findViewById(R.id.addressSet);
            countryPinCode = itemView.findViewById(R.id.countryPinCode);
            phoneNumber = itemView.findViewById(R.id.phoneNumber);
            radioSelect = itemView.findViewById(R.id.radioSelect);
            ll1 = (LinearLayout) itemView.findViewById(R.id.ll1);

            // Both the row and the radio report to the same onClick, which tells them apart by
            // view id.
            ll1.setOnClickListener(this);
            radioSelect.setOnClickListener(this);


        }

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.radioSelect:
                    // getAdapterPosition returns -1 (NO_POSITION) while the row is being removed
                    // or has no current position, and get(-1) would then throw.
                    String addresId = addressModels.get(getAdapterPosition()).getAddressId();
                    String deliveryCharge = addressModels.get(getAdapterPosition()).getDeliveryCharge();
                    sessionManager.setAddressId(addresId);
                    sessionManager.setDeliveryCharge(deliveryCharge);
                    Log.d("towerDeliveryCharge2", deliveryCharge);
                    // Changing the flag away from "-1" stops onBindViewHolder from writing row 0
                    // over this choice.
                    sessionManager.setByDefaultFlag("1");
                    // Built in the same four-line format as the default address written during
                    // binding.
                    sessionManager.setCompleteAddress(context.getResources().getString(R.string.delivery_address_type) + " : " + addressModels.get(getAdapterPosition()).getAddressTitle() + "\n" +
                            addressModels.get(getAdapterPosition()).getNameTitle() + " " + addressModels.get(getAdapterPosition()).getName() + "\n" + context.getResources().getString(R.string.delivery_address_tower) + " : " + addressModels.get(getAdapterPosition()).getDeliveryTower() + "\n" +
                            addressModels.get(getAdapterPosition()).getDeliveryAddress1() + ", " + context.getResources().getString(R.string.delivery_address_contact) + " : " + addressModels.get(getAdapterPosition()).getDeliveryContact());
                    selectedPosition = getAdapterPosition();
                    // Rebinds every row, so the radio that was checked before is unchecked by the
                    // selectedPosition test.
                    notifyDataSetChanged();
                    break;

            }


        }

    }
}
