/*
 * Provides a ViewPager with PostListFragment pages taken from a list given at construction,
 * reporting its size as the page count and the element at each position as that page.
 */
package net.meltavio.aroundcitywizard.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

public class PostPagerAdapter extends FragmentPagerAdapter {

    public PostPagerAdapter(FragmentManager fm, ArrayList<PostListFragment> fragments) {
        super(fm);

        this.fragments = fragments;
    }

    /**
     * Held by reference, not copied, so the page count follows changes made to this list.
     */
    ArrayList<PostListFragment> fragments;

    @Override
    public int getCount() {
        return this.fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return this.fragments.get(position);
    }

    public void reset() {

    }

}
