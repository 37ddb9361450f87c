/*
 * Activity that only inflates the product image view layout, reading no extras and setting no
 * listeners.
 */
package com.bridetix.gbli.view;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bridetix.gbli.R;

public class ProductImageViewActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_product_image_view);
    }
}
