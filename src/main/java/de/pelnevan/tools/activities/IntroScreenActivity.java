/*
 * Shows a swipeable series of page fragments, one for each entry of the "pages" string-array
 * extra. Back moves to the previous page and leaves the activity only from the first page.
 */
package de.pelnevan.tools.activities;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ui.PageFragment;

import app.billing2.LayoutIds;
import app.billing2.ViewIds;

public class IntroScreenActivity extends FragmentActivity {
    private ViewPager viewPager;
    private androidx.viewpager.widget.PagerAdapter pagerAdapter;
    private String[] pages;

    @Override
    protected void onResumeFragments() {
        super.onResumeFragments();
    }

    @Override
    public void onBackPressed() {
        if (viewPager.getCurrentItem() == 0) {
            // If the user is currently looking at the first step, allow the system to handle the
            // Back button. This calls finish() on this activity and pops the back stack.
            super.onBackPressed();
        } else {
            // Otherwise, select the previous step.
            viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.introLayout);

        // The "pages" extra must be present, because getCount dereferences the array; a missing
        // extra throws as soon as the pager asks for its count.
        pages = getIntent().getStringArrayExtra("pages");
        viewPager = findViewById(ViewIds.viewPagerId);
        pagerAdapter = new IntroPagesAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
    }

    private class IntroPagesAdapter extends FragmentPagerAdapter {

        public IntroPagesAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public Fragment getItem(int position) {
            // A new fragment is made for each position the pager asks for, named by the entry at
            // that index.
            PageFragment pageFragment = new PageFragment();
            pageFragment.setPageName(pages[position]);
            return pageFragment;
        }
    }
}
