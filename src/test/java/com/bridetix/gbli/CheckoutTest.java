/*
 * Robolectric tests that drive the checkout path end to end: adding, editing, deleting and
 * choosing a delivery address, picking a time slot, applying a coupon and placing the order. Each
 * test signs in, starts a screen, acts on its views, then checks three things: the Intent the
 * screen starts next, the SessionManager values it leaves behind, and the shared JSON state() the
 * server calls write to. Later screens read what earlier ones stored, so checkoutSession() presets
 * the session that the cart, address and time-slot screens would leave. Reads of state() are made
 * while holding its monitor, and address() returns a deep copy so the result can be checked after
 * the lock is released.
 */
package com.bridetix.gbli;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bridetix.gbli.config.SessionManager;
import com.bridetix.gbli.view.CheckOutActivity;
import com.bridetix.gbli.view.CouponActivity;
import com.bridetix.gbli.view.EditAddressActivity;
import com.bridetix.gbli.view.HomeActivityNew;
import com.bridetix.gbli.view.LocationFinalActivity;
import com.bridetix.gbli.view.LocationOneActivity;
import com.bridetix.gbli.view.MapsActivity;
import com.bridetix.gbli.view.MyDeliveryAddressActivity;
import com.bridetix.gbli.view.ProfileNewActivity;
import com.bridetix.gbli.view.TimeSlotActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Delivery address, time slot, coupon and place-order jobs. */
public class CheckoutTest extends AppTest {

    /**
     * Covers the map screen passing the typed locality and zero coordinates to the final address
     * form, and the form saving address 101 and moving on to the time slot screen.
     */
    @Test
    public void addAddressFromMapGoesOnToTimeSlot() {
        signIn();
        // flagActivity "1" has to reach LocationFinalActivity unchanged, as the assertion on the
        // next Intent shows.
        MapsActivity map = start(MapsActivity.class, new Intent().putExtra("flagActivity", "1"));
        click(map, R.id.currentLocation); // the map is not ready yet
        ((EditText) map.findViewById(R.id.Address)).setText("Flat 7, Street 60");
        click(map, R.id.confirmAddress);
        Intent next = awaitNext(map);
        assertEquals(LocationFinalActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Flat 7, Street 60", next.getStringExtra("localityGet"));
        assertEquals("1", next.getStringExtra("flagActivity"));
        // No location was ever read, so both coordinates come through as the text "0.0".
        assertEquals("0.0", next.getStringExtra("lat"));
        assertEquals("0.0", next.getStringExtra("long"));
        // The map screen must finish itself once it hands over, so it does not stay behind the
        // form.
        assertTrue(map.isFinishing());

        LocationFinalActivity form = start(LocationFinalActivity.class, next);
        assertEquals("Add Address", title(form));
        Spinner towers = form.findViewById(R.id.spinnerTower);
        waitUntil(() -> towers.getAdapter() != null);
        // Four entries: the "Select Address" prompt at index 0, then the towers; index 2 is "Tower
        // B" and index 3 is "Villas".
        assertEquals(4, towers.getAdapter().getCount());
        assertEquals("Select Address", towers.getAdapter().getItem(0));
        // The locality passed in from the map fills the flat/house field ahead of time.
        assertEquals("Flat 7, Street 60", text(form, R.id.flatHouseNo));
        ((EditText) form.findViewById(R.id.firstName)).setText("Shvan Ali");
        ((EditText) form.findViewById(R.id.contactNo)).setText("07501112222");
        // Choosing index 2 stores "Tower B", and the session then picks up that tower's delivery
        // charge of 3000.
        towers.setSelection(2);
        form.findViewById(R.id.homeAddress).performClick();
        click(form, R.id.addFinalAddress);

        assertEquals(TimeSlotActivity.class.getName(), awaitNext(form).getComponent().getClassName());
        // The server gives the new address id "101"; the form also has to save that id in the
        // session so the time slot and checkout screens use it.
        JsonObject added = address("101");
        assertEquals("1", added.get("user_id").getAsString());
        assertEquals("Shvan Ali", added.get("Name").getAsString());
        assertEquals("Tower B", added.get("Address_tower").getAsString());
        assertEquals("Flat 7, Street 60", added.get("delivery_address1").getAsString());
        assertEquals("07501112222", added.get("delivery_contact_no").getAsString());
        assertEquals("101", session().getAddressId());
        assertEquals("3000", session().getDeliveryCharge());
    }

    /**
     * Each click reports only the first failed check: name, then contact number, then tower, then
     * home/office type, and none of them adds an address.
     */
    @Test
    public void addAddressChecksNameContactTowerAndTypeInOrder() {
        signIn();
        LocationFinalActivity form = start(LocationFinalActivity.class, new Intent()
                .putExtra("localityGet", "Flat 7").putExtra("flagActivity", "0")
                .putExtra("lat", "0.0").putExtra("long", "0.0"));
        Spinner towers = form.findViewById(R.id.spinnerTower);
        waitUntil(() -> towers.getAdapter() != null);
        EditText name = form.findViewById(R.id.firstName);
        EditText contact = form.findViewById(R.id.contactNo);

        click(form, R.id.addFinalAddress);
        assertEquals(form.getString(R.string.address_name_error), String.valueOf(name.getError()));
        name.setText("Shvan Ali");
        // A six-digit number is too short and must be rejected with the contact error on the
        // field.
        contact.setText("075011");
        click(form, R.id.addFinalAddress);
        assertEquals(form.getString(R.string.address_contact_error), String.valueOf(contact.getError()));
        contact.setText("07501112222");
        click(form, R.id.addFinalAddress);
        // The tower spinner is still on its prompt at index 0, so the failure shows as a toast
        // rather than as a field error.
        assertEquals(form.getString(R.string.address_address_error), awaitToast());
        towers.setSelection(1);
        click(form, R.id.addFinalAddress);
        // With a tower chosen but no home/office type picked, the last check fails.
        assertEquals(form.getString(R.string.address_home_office_error), awaitToast());
        // The seeded state holds one address, and it must still be the only one after four refused
        // submits.
        synchronized (state()) {
            assertEquals(1, state().getAsJsonArray("addresses").size());
        }
    }

    /**
     * An empty tower list must be reported on load, and then both the add form and the edit form
     * must refuse to submit without a tower.
     */
    @Test
    public void addressFormsWithoutTowersAskForOne() {
        signIn();
        synchronized (state()) {
            // Clearing "towers" before the screen starts makes the tower request return no towers.
            state().add("towers", new JsonArray());
        }
        LocationFinalActivity form = start(LocationFinalActivity.class, new Intent()
                .putExtra("localityGet", "Flat 7").putExtra("flagActivity", "0")
                .putExtra("lat", "0.0").putExtra("long", "0.0"));
        assertEquals("No tower available", awaitToast());
        ((EditText) form.findViewById(R.id.firstName)).setText("Shvan Ali");
        ((EditText) form.findViewById(R.id.contactNo)).setText("07501112222");
        click(form, R.id.addFinalAddress);
        assertEquals(form.getString(R.string.address_address_error), awaitToast());

        // The edit form, given the extras of the seeded address, has to show the same empty-tower
        // toast and the same refusal.
        EditAddressActivity edit = start(EditAddressActivity.class, new Intent().putExtra("addressId", "1")
                .putExtra("nameTitle", "Mr.").putExtra("name", "Aram Karim").putExtra("contactNo", "+9647701234567")
                .putExtra("tower", "Tower A").putExtra("addressTitle", "Home"));
        assertEquals("No tower available", awaitToast());
        click(edit, R.id.addFinalAddress);
        assertEquals(edit.getString(R.string.address_address_error), awaitToast());
        synchronized (state()) {
            assertEquals(1, state().getAsJsonArray("addresses").size());
        }
    }

    /**
     * Goes from the profile to the saved address list, then edits the one seeded address and
     * deletes it.
     */
    @Test
    public void savedAddressesEditAndDelete() {
        signIn();
        ProfileNewActivity profile = start(ProfileNewActivity.class);
        click(profile, R.id.myAddresses);
        MyDeliveryAddressActivity mine = start(MyDeliveryAddressActivity.class, awaitNext(profile));
        assertEquals("My Addresses", title(mine));
        RecyclerView list = mine.findViewById(R.id.card_recycler_view_favourite);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getItemCount());
        // The row shows the title and name joined by a space.
        assertEquals("Mr. Aram Karim", text(row(list, 0), R.id.nameTitle));

        row(list, 0).findViewById(R.id.editAddress).performClick();
        Intent next = awaitNext(mine);
        assertEquals(EditAddressActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("addressId"));
        assertEquals("Aram Karim", next.getStringExtra("name"));
        assertEquals("Tower A", next.getStringExtra("tower"));
        assertEquals("+9647701234567", next.getStringExtra("contactNo"));
        assertEquals("Home", next.getStringExtra("addressTitle"));

        EditAddressActivity edit = start(EditAddressActivity.class, next);
        assertEquals("Edit Address", title(edit));
        Spinner towers = edit.findViewById(R.id.spinnerTower);
        waitUntil(() -> towers.getAdapter() != null);
        // The edit form must preselect the address's current tower from the "tower" extra.
        assertEquals("Tower A", towers.getSelectedItem());
        // The flat field comes from the stored address, not from the extras.
        assertEquals("Flat 12", text(edit, R.id.flatHouseNo));
        ((EditText) edit.findViewById(R.id.firstName)).setText("Aram K.");
        // Index 3 is "Villas", whose delivery charge of 5000 must be written into the stored
        // address along with the new name.
        towers.setSelection(3);
        click(edit, R.id.addFinalAddress);
        assertEquals("Address updated", awaitToast());
        assertTrue(edit.isFinishing());
        JsonObject changed = address("1");
        assertEquals("Aram K.", changed.get("Name").getAsString());
        assertEquals("Villas", changed.get("Address_tower").getAsString());
        assertEquals("5000", changed.get("delivery_charge").getAsString());

        // A fresh list screen is needed because the edit screen finished without reopening the
        // list.
        MyDeliveryAddressActivity again = start(MyDeliveryAddressActivity.class);
        RecyclerView list2 = again.findViewById(R.id.card_recycler_view_favourite);
        waitUntil(() -> list2.getAdapter() != null);
        View delete = row(list2, 0).findViewById(R.id.deleteItem);
        delete.performClick();
        delete.performClick(); // a second quick tap while the row leaves
        assertEquals("Address deleted", awaitToast());
        // One deletion must leave an empty list even after two taps, and the stored address must
        // be gone as well.
        assertEquals(0, list2.getAdapter().getItemCount());
        assertNull(address("1"));
    }

    /**
     * Choosing among saved addresses fills the session from the first row; a user with no
     * addresses gets the add-address path instead.
     */
    @Test
    public void chooseOrderAddressThenNextOrAddOne() {
        signIn();
        LocationOneActivity choose = start(LocationOneActivity.class);
        assertEquals("Delivery Address", title(choose));
        RecyclerView list = choose.findViewById(R.id.card_recycler_view_favourite);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getItemCount());
        // row() is called for its effect: the session checks below are made after the first row
        // has been fetched.
        row(list, 0);
        assertEquals("1", session().getAddressId());
        // Address 1 is on Tower A, whose delivery charge is 2000; free delivery stays "0" because
        // user 1 already has an order.
        assertEquals("2000", session().getDeliveryCharge());
        assertTrue(session().getCompleteAddress().contains("Tower A"));
        assertEquals("0", session().getFreeDelivery());
        click(choose, R.id.next);
        assertEquals(TimeSlotActivity.class.getName(), awaitNext(choose).getComponent().getClassName());

        // Lana has no address (and no order, so her first delivery is free).
        SessionManager s = session();
        // Swapping user id and token in the session makes the next screen load as user 2.
        s.setUserId("2");
        s.setToken("token-lana");
        LocationOneActivity none = start(LocationOneActivity.class);
        assertEquals("No delivery address yet. Please add one.\n" + none.getString(R.string.delivery_address_add_msg),
                awaitAlert());
        // With no address to choose, Next is hidden and only Add Address is offered.
        assertEquals(View.GONE, none.findViewById(R.id.next).getVisibility());
        assertEquals(View.VISIBLE, none.findViewById(R.id.addAddress).getVisibility());
        assertEquals("1", session().getFreeDelivery());
    }

    /**
     * For today the first slot is preselected and can be changed; a day without slots empties the
     * list and blocks Next.
     */
    @Test
    public void timeSlotTodayAndDayWithoutSlots() {
        signIn();
        TimeSlotActivity slots = start(TimeSlotActivity.class);
        assertEquals("Select Delivery Slot", title(slots));
        RecyclerView list = slots.findViewById(R.id.card_recycler_view_favourite);
        waitUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // The two slots for today are 04:00 PM-06:00 PM and 06:00 PM-08:00 PM; the first is saved
        // to the session with the date flag "1" before the user touches anything.
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("04:00 PM", text(row(list, 0), R.id.startTime));
        assertEquals("04:00 PM-06:00 PM", session().getTimeSlot());
        assertEquals("1", session().getShippingDateFlag());
        row(list, 1).findViewById(R.id.radioSelect).performClick();
        assertEquals("06:00 PM-08:00 PM", session().getTimeSlot());
        click(slots, R.id.next);
        assertEquals(CheckOutActivity.class.getName(), awaitNext(slots).getComponent().getClassName());

        // Moving to the next day, which has no slots, shows an alert and clears the list.
        click(slots, R.id.idTomorrowToNext);
        assertEquals(slots.getString(R.string.time_slot_txt), awaitAlert());
        assertEquals(0, list.getAdapter().getItemCount());
        // The alert is dismissed so that the next check reads the toast, not the dialog.
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        click(slots, R.id.next);
        assertEquals(slots.getString(R.string.time_slot_select), awaitToast());
        // Without a slot the screen must not start checkout.
        assertNull(shadowOf(slots).getNextStartedActivity());
    }

    /**
     * Total 6500 is the item total 4500 plus the delivery charge 2000; the first coupon takes
     * 450.0 off, giving 6050.0, and the second takes off the 2000 delivery, giving 4500.0.
     */
    @Test
    public void couponDiscountRemoveAndFreeDelivery() {
        signIn();
        checkoutSession();
        CheckOutActivity checkout = start(CheckOutActivity.class);
        assertEquals("Checkout", title(checkout));
        TextView total = checkout.findViewById(R.id.totalBill);
        // Before any coupon the total is shown as a whole number; after a coupon it has a decimal
        // point.
        assertEquals("6500", total.getText().toString());

        Intent result = pickCoupon(checkout, 0);
        assertEquals("450.0", result.getStringExtra("discountValue"));
        assertEquals(View.VISIBLE, checkout.findViewById(R.id.discountLl).getVisibility());
        assertEquals("-450.0", text(checkout, R.id.discountTv));
        assertEquals("SAVE10", text(checkout, R.id.showCoupon));
        assertEquals("6050.0", total.getText().toString());

        // Removing the coupon hides the discount row and restores the full 6500, now written as
        // 6500.0.
        click(checkout, R.id.removeCoupon);
        assertEquals(View.GONE, checkout.findViewById(R.id.discountLl).getVisibility());
        assertEquals("6500.0", total.getText().toString());

        // The second pick comes after a removal, so pickCoupon also checks that TotalValue is back
        // to 4500.
        pickCoupon(checkout, 1);
        assertEquals("- 2000", text(checkout, R.id.discountTv));
        assertEquals("4500.0", total.getText().toString());
    }

    @Test
    @Config(qualifiers = "ar")
    public void couponDiscountWithArabicDigits() {
        signIn();
        checkoutSession();
        CheckOutActivity checkout = start(CheckOutActivity.class);
        pickCoupon(checkout, 0);
        assertEquals("6050.0", text(checkout, R.id.totalBill));
    }

    /**
     * Placing the order must store it with its items and notes, empty the cart and return home
     * with a cleared task.
     */
    @Test
    public void placeOrderStoresItAndEmptiesCart() {
        signIn();
        checkoutSession();
        // Cart ids 201 and 202 match the "[201, 202]" list in checkoutSession; they hold product 1
        // with quantity 2 and product 5 with quantity 1.
        addCartRow("201", "1", "2");
        addCartRow("202", "5", "1");
        CheckOutActivity checkout = start(CheckOutActivity.class);
        // totalCount shows the "2" before the underscore in "2_4500".
        assertEquals("2", text(checkout, R.id.totalCount));
        assertTrue(text(checkout, R.id.addressSet).contains("Tower A"));
        ((EditText) checkout.findViewById(R.id.notes)).setText("Ring twice");
        click(checkout, R.id.submitOrder);

        Intent home = awaitNext(checkout);
        assertEquals(HomeActivityNew.class.getName(), home.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK makes the home screen replace the checkout stack, so Back
        // cannot return to a placed order.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue(awaitToast().startsWith("Your order GB10101 has been placed"));
        synchronized (state()) {
            assertEquals(0, state().getAsJsonArray("cart").size());
            // Index 1 is the new order; index 0 is user 1's existing order.
            JsonObject order = state().getAsJsonArray("orders").get(1).getAsJsonObject();
            assertEquals("1", order.get("user_id").getAsString());
            assertEquals("6500", order.get("total_payment").getAsString());
            assertEquals("04:00 PM-06:00 PM", order.get("shipping_timeslot").getAsString());
            assertEquals("Ring twice", order.get("notes").getAsString());
            List<String> products = new ArrayList<>();
            for (JsonElement item : order.getAsJsonArray("items")) {
                products.add(item.getAsJsonObject().get("product_id").getAsString() + "x"
                        + item.getAsJsonObject().get("product_quantity").getAsString());
            }
            // Item order follows the cart order, so product 1 comes before product 5.
            assertEquals(List.of("1x2", "5x1"), products);
        }
    }

    @Test
    public void placeOrderOfflineOrRefused() {
        signIn();
        checkoutSession();
        CheckOutActivity checkout = start(CheckOutActivity.class);
        // offline() returns the network info that online() needs later to restore the connection.
        NetworkInfo network = offline();
        click(checkout, R.id.submitOrder);
        assertEquals(checkout.getString(R.string.internet_msg), messageShown());
        assertEquals(View.VISIBLE, checkout.findViewById(R.id.submitOrder).getVisibility());
        // The no-internet dialog is dismissed so it does not hide the toast that the next attempt
        // shows.
        ShadowDialog.getLatestDialog().dismiss();

        // Online again, but the cart ids are no longer in the cart: the refusal is shown and the
        // button comes back.
        online(network);
        // No cart rows were added in this test, so ids 201 and 202 are not in the cart and the
        // server refuses.
        click(checkout, R.id.submitOrder);
        assertEquals("Your cart is empty", awaitToast());
        assertEquals(View.VISIBLE, checkout.findViewById(R.id.submitOrder).getVisibility());
        assertNull(shadowOf(checkout).getNextStartedActivity());
        synchronized (state()) {
            // Still only the seeded order: the refused attempt stored nothing.
            assertEquals(1, state().getAsJsonArray("orders").size());
            // Setting "error_page" to "place-order" makes the next place-order call get a reply
            // the app cannot parse.
            state().addProperty("error_page", "place-order");
        }

        // A reply it can't read, the server's error page: the error is shown and the button comes back.
        click(checkout, R.id.submitOrder);
        assertEquals(checkout.getString(R.string.server_error), awaitToast());
        assertEquals(View.VISIBLE, checkout.findViewById(R.id.submitOrder).getVisibility());
    }

    /** Opens the coupon list from checkout, taps a row and hands its result back. */
    private static Intent pickCoupon(CheckOutActivity checkout, int position) {
        click(checkout, R.id.applyCoupon);
        Intent request = awaitNext(checkout);
        // TotalValue is the item total only, 4500, without the 2000 delivery charge.
        assertEquals("4500", request.getStringExtra("TotalValue"));
        CouponActivity coupons = start(CouponActivity.class, request);
        RecyclerView list = coupons.findViewById(R.id.card_recycler_view_favourite);
        waitUntil(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getItemCount());
        // ll1 is the tappable area of a coupon row; tapping it must set RESULT_OK and finish the
        // coupon screen.
        row(list, position).findViewById(R.id.ll1).performClick();
        assertTrue(coupons.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(coupons).getResultCode());
        Intent result = shadowOf(coupons).getResultIntent();
        shadowOf(checkout).receiveResult(request, Activity.RESULT_OK, result);
        return result;
    }

    /** The session as cart, address and time-slot screens leave it for user 1's two cart rows. */
    private static void checkoutSession() {
        SessionManager s = session();
        s.setTotalItemWithPrice("2_4500");
        s.setFinalCheckOutList("[201, 202]");
        s.setAddressId("1");
        s.setDeliveryCharge("2000");
        s.setCompleteAddress("Address Type : Home\nMr. Aram Karim\nTower : Tower A\nFlat 12");
        s.setFreeDelivery("0");
        s.setShippingDateFlag("1");
        s.setTimeSlot("04:00 PM-06:00 PM");
    }

    /**
     * Returns a deep copy of the stored address whose address_id equals id, or null if there is
     * none; the delete test relies on the null.
     */
    private static JsonObject address(String id) {
        synchronized (state()) {
            for (JsonElement e : state().getAsJsonArray("addresses")) {
                if (e.getAsJsonObject().get("address_id").getAsString().equals(id)) {
                    return e.getAsJsonObject().deepCopy();
                }
            }
        }
        return null;
    }
}
