/*
 * Shows the slider layout; the activity has no logic beyond setting its content view.
 */
package com.bridetix.gbli.view;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.bridetix.gbli.R;

public class SliderActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_slider);
    }
}
