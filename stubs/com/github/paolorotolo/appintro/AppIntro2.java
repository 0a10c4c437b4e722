// Stand-in for AppIntro2 of the AppIntro library (com.github.paolorotolo:appintro). The served
// 3.4.0 is built on the old support library, so the app's androidx slide fragments could not be
// passed to it. Only what TutorialActivity calls or overrides is here.
package com.github.paolorotolo.appintro;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;

/**
 * Shows the slides given to addSlide in a ViewPager, with a Next/Done button at the bottom right.
 */
public abstract class AppIntro2 extends AppCompatActivity {

    private static final String STATE_PAGER_ID = "appintro_pager_id";

    private final ArrayList<Fragment> mSlides = new ArrayList<>();
    private ViewPager mPager;
    private Button mProgressButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The pager keeps its id across recreation: the restored slides are found by the pager
        // id and re-added to the view with that id.
        int pagerId = savedInstanceState != null
                ? savedInstanceState.getInt(STATE_PAGER_ID, View.NO_ID) : View.NO_ID;
        mPager = new ViewPager(this);
        mPager.setId(pagerId != View.NO_ID ? pagerId : View.generateViewId());

        float density = getResources().getDisplayMetrics().density;
        mProgressButton = new Button(this);
        mProgressButton.setBackgroundColor(Color.WHITE);
        mProgressButton.setTextColor(0xDE000000);
        mProgressButton.setPadding((int) (24 * density), 0, (int) (24 * density), 0);
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.END);
        buttonParams.setMargins(0, 0, (int) (16 * density), (int) (16 * density));
        mProgressButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isLastSlide()) {
                    onDonePressed();
                } else {
                    onNextPressed();
                    mPager.setCurrentItem(mPager.getCurrentItem() + 1, true);
                }
            }
        });

        FrameLayout root = new FrameLayout(this);
        root.addView(mPager, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(mProgressButton, buttonParams);
        setContentView(root);

        init(savedInstanceState);

        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return mSlides.get(position);
            }

            @Override
            public int getCount() {
                return mSlides.size();
            }
        };
        mPager.setAdapter(adapter);
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateProgressButton();
                onSlideChanged();
            }
        });
        updateProgressButton();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(STATE_PAGER_ID, mPager.getId());
    }

    /**
     * Called from onCreate to add the slides and set the options.
     */
    public abstract void init(Bundle savedInstanceState);

    public void addSlide(Fragment fragment) {
        mSlides.add(fragment);
    }

    public void setProgressButtonEnabled(boolean enabled) {
        mProgressButton.setVisibility(enabled ? View.VISIBLE : View.GONE);
    }

    /**
     * Pages fade out as they move away from the centre, and in as they reach it.
     */
    public void setFadeAnimation() {
        mPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
                // position is 0 for the page in view and -1 or 1 one page away
                page.setAlpha(Math.max(0f, 1f - Math.abs(position)));
            }
        });
    }

    private boolean isLastSlide() {
        return mPager.getCurrentItem() >= mSlides.size() - 1;
    }

    private void updateProgressButton() {
        mProgressButton.setText(isLastSlide() ? "Done" : "Next");
    }

    public abstract void onDonePressed();

    public void onNextPressed() {
    }

    public void onSlideChanged() {
    }
}
