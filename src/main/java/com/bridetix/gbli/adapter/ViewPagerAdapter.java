/*
 * Supplies a pager with one ProductFragment per tab, each built from the tab id at the same index
 * in tabListId.
 */
package com.bridetix.gbli.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.bridetix.gbli.fragment.ProductFragment;

import java.util.ArrayList;

public class ViewPagerAdapter extends FragmentPagerAdapter {

    ArrayList<String> tabListId;
    int size;

    /**
     * Size is the tab count reported to the pager, so tabListId needs at least Size entries or
     * getItem throws on the missing index.
     */
    public ViewPagerAdapter(FragmentManager fm, int Size, ArrayList<String> tabListId) {
        super(fm);
        this.size = Size;
        this.tabListId = tabListId;
    }

    @Override
    public Fragment getItem(int position) {
        switch (position) {
            case 0:
                ProductFragment tabHome = new ProductFragment(tabListId.get(0));
                return tabHome;
            default:
                return new ProductFragment(tabListId.get(position));
        }
    }

    @Override
    public int getCount() {
        return size;
    }
}
