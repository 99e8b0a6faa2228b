/*
 * Extends ViewPager with a lookup that returns the fragment stored as a view tag for each of the
 * first four pages.
 */
package com.ixmetia.nets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

class MyViewPager extends ViewPager {

    public MyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyViewPager(Context context) {
        super(context);
    }

    // returns the fragment stored as a tag for the given page position
    public Fragment getPageFragment(int position) {
        Fragment fragment = null;
        // Positions 0 to 3 read the page1 to page4 tags; any other position, or a tag that was
        // never set, returns null.
        switch (position) {
            case 0:
                fragment = (Fragment) getTag(R.integer.page1);
                break;
            case 1:
                fragment = (Fragment) getTag(R.integer.page2);
                break;
            case 2:
                fragment = (Fragment) getTag(R.integer.page3);
                break;
            case 3:
                fragment = (Fragment) getTag(R.integer.page4);
                break;
        }
        return fragment;
    }
}
