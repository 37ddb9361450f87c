package com.bridetix.gbli.view;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bridetix.gbli.R;
import com.bridetix.gbli.dialog.LanguageMenuDialog;

/**
 * The account menu: profile, orders, delivery addresses and language.
 */
public class ProfileNewActivity extends AppCompatActivity implements View.OnClickListener {
    TextView profile, myOrders, myAddresses, language;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile_new);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Set before setSupportActionBar, so the activity label does not replace it.
        toolbar.setTitle(getString(R.string.profile_new_activity));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        profile = findViewById(R.id.profile);
        myOrders = findViewById(R.id.myOrders);
        myAddresses = findViewById(R.id.myAddresses);
        language = findViewById(R.id.language);
        profile.setOnClickListener(this);
        myOrders.setOnClickListener(this);
        myAddresses.setOnClickListener(this);
        language.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.profile) {
            startActivity(new Intent(this, UserProfile.class));
        } else if (v.getId() == R.id.myOrders) {
            startActivity(new Intent(this, MyOrderActivity.class));
        } else if (v.getId() == R.id.myAddresses) {
            startActivity(new Intent(this, MyDeliveryAddressActivity.class));
        } else if (v.getId() == R.id.language) {
            // Shows itself; a choice restarts the app at HomeActivityNew.
            new LanguageMenuDialog(this);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
