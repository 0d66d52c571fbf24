/*
 * Serves a fixed list of fragments by position; the list is kept as passed in, not copied.
 */
package io.flutter.plugins.upload;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class MyFragmentPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;

    public MyFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        // This behaviour resumes every created page, so a page that loads on its first onResume
        // can do so before it is shown.
        this(fm, BEHAVIOR_SET_USER_VISIBLE_HINT, fragments);
    }

    public MyFragmentPagerAdapter(FragmentManager fm, int behavior, List<Fragment> fragments) {
        super(fm, behavior);
        this.fragments = fragments;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }
}
