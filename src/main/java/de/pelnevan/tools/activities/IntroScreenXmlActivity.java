/*
 * Runs a paged introduction built from up to three parallel string arrays (images, titles, texts)
 * plus the caller's package name, all passed as extras by start(). Each page is a MediaFragment
 * filled from the same index of every non-null array. Swipes, the next and previous buttons and
 * Back all move the ViewPager. onPageSelected and onResume call updateNavigation to sync the page
 * indicator and button labels. Next on the last page finishes the activity.
 */
package de.pelnevan.tools.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import de.pelnevan.tools.views.RSPageIndicator;

import app.billing2.LayoutIds;
import app.billing2.StringIds2;
import app.billing2.ViewIds;

import app.ui.MediaFragment;

public class IntroScreenXmlActivity extends FragmentActivity {
    private Button backButton, nextButton;
    private ViewPager viewPager;
    private androidx.viewpager.widget.PagerAdapter pagerAdapter;
    private String[] titles, texts, images;
    private RSPageIndicator pageIndicator;

    private String packageName;

    /**
     * Any array may be null, but texts is read directly in onCreate and isLastPage. The caller's
     * package name is passed on to every fragment.
     */
    public static void start(
            Context context, String[] images, String[] titles, String[] texts) {
        Intent starter = new Intent(context, IntroScreenXmlActivity.class);
        starter.putExtra("images", images);
        starter.putExtra("texts", texts);
        starter.putExtra("titles", titles);
        starter.putExtra("package", context.getPackageName());
        context.startActivity(starter);
    }

    public boolean isFirstPage() {
        return viewPager.getCurrentItem() == 0;
    }

    /**
     * The last page is judged by texts.length, while getCount prefers titles. For the finish label
     * to appear, texts must be non-null and as long as the page count.
     */
    public boolean isLastPage() {
        return viewPager.getCurrentItem() == texts.length - 1;
    }

    /**
     * The last-page check comes first. With a single page, page 0 shows the finish label and the
     * back button's visibility is left as it was.
     */
    public void updateNavigation() {
        pageIndicator.setActivePage(viewPager.getCurrentItem());
        if (isLastPage()) {
            nextButton.setText(getResources().getString(StringIds2.finishLabel));
        } else if (isFirstPage()) {
            backButton.setVisibility(View.INVISIBLE);
            nextButton.setText(getResources().getString(StringIds2.nextLabel));
        } else {
            backButton.setVisibility(View.VISIBLE);
            nextButton.setText(getResources().getString(StringIds2.nextLabel));
            backButton.setText(getResources().getString(StringIds2.previousLabel));
        }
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

        // the extras are only set if the activity is launched via start()
        Intent intent = getIntent();
        images = intent.getStringArrayExtra("images");
        texts = intent.getStringArrayExtra("texts");
        titles = intent.getStringArrayExtra("titles");
        packageName = intent.getStringExtra("package");
        backButton = findViewById(ViewIds.backButtonId);
        nextButton = findViewById(ViewIds.nextButtonId);
        pageIndicator = findViewById(ViewIds.pageIndicatorId);
        // The indicator's count comes from texts, so a missing texts extra throws here.
        pageIndicator.setPageCount(texts.length);

        viewPager = findViewById(ViewIds.viewPagerId);
        pagerAdapter = new IntroXmlPagesAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        // Only onPageSelected acts. It fires on every page change, whether from a swipe or a
        // button.
        viewPager.setOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(
                            int position, float positionOffset, int positionOffsetPixels) {
                        // not used
                    }

                    @Override
                    public void onPageSelected(int position) {
                        updateNavigation();
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                        // not used
                    }
                });

        // pad the root view by the system bar insets
        ViewCompat.setOnApplyWindowInsetsListener(
                findViewById(ViewIds.rootViewId),
                (v, insets) -> {
                    // Only the top and bottom insets become padding. The insets are returned
                    // unconsumed, so child views still receive them.
                    v.setPadding(
                            0,
                            insets.getInsets(WindowInsetsCompat.Type.systemBars()).top,
                            0,
                            insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom);
                    return insets;
                });
    }

    public void onNextClick(View view) {
        if (isLastPage()) {
            finish();
        } else {
            // The indicator is also updated through onPageSelected; this sets it again right after
            // the move.
            viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
            pageIndicator.setActivePage(viewPager.getCurrentItem());
        }
    }

    public void onPreviousClick(View view) {
        // The back button is hidden on the first page, and ViewPager clamps a negative index to 0.
        viewPager.setCurrentItem(viewPager.getCurrentItem() - 1);
        pageIndicator.setActivePage(viewPager.getCurrentItem());
    }

    @Override
    protected void onResume() {
        // Syncs the labels and indicator each time the activity comes to the front, including the
        // first start, before any page change.
        updateNavigation();
        super.onResume();
    }

    private class IntroXmlPagesAdapter extends FragmentPagerAdapter {

        public IntroXmlPagesAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Titles set the count, then texts, then images. Example: titles null and texts of
            // length 3 gives 3 pages; all three null gives 0.
            if (titles != null) return titles.length;
            if (texts != null) return texts.length;
            if (images != null) return images.length;
            return 0;
        }

        @Override
        public Fragment getItem(int position) {
            // Every non-null array is indexed by the same position, so each must be at least as
            // long as the count from getCount().
            MediaFragment mediaFragment = new MediaFragment();
            mediaFragment.setPackageName(packageName);
            if (images != null) mediaFragment.setImagePath(images[position]);
            if (texts != null) mediaFragment.setText(texts[position]);
            if (titles != null) mediaFragment.setTitle(titles[position]);
            return mediaFragment;
        }
    }
}
