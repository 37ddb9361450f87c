/*
 * Callback receiving a tapped slider item's view and position.
 */
package com.bridetix.gbli.retrofit;

import android.view.View;

public interface SliderClickListner {
    public void OnSliderClick(View view, int position);
}
