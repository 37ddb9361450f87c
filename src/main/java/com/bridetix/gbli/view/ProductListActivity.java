package com.bridetix.gbli.view;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.bridetix.gbli.R;
import com.bridetix.gbli.fragment.ProductFragment;

/**
 * The products of the categoryId extra in one ProductFragment, under a toolbar titled with the
 * categoryName extra.
 */
public class ProductListActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        // Set before setSupportActionBar, so the activity label does not replace it.
        toolbar.setTitle(getIntent().getStringExtra("categoryName"));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.container, new ProductFragment(getIntent().getStringExtra("categoryId")))
                .commit();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}
