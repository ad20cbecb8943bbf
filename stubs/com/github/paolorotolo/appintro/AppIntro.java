/*
 * Builds its whole screen in code: a ViewPager over the slide list above a row of three plain
 * buttons, whose visibility updateButtons recomputes after each added slide, skip setting or page
 * change.
 */
package com.github.paolorotolo.appintro;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for AppIntro's AppIntro activity, which is not served in an androidx build. It keeps
 * only the members IntroActivity calls: the added slides are paged through, Skip (shown as
 * showSkipButton says) calls onSkipPressed, Next moves on, and Done on the last slide calls
 * onDonePressed, each with the current slide; every page change calls onSlideChanged(old, new).
 */
public abstract class AppIntro extends AppCompatActivity {

    private final List<Fragment> slides = new ArrayList<>();
    private ViewPager pager;
    private Button skipButton, nextButton, doneButton;
    private boolean skipShown = true;
    private int current;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pager = new ViewPager(this);
        pager.setId(View.generateViewId());
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                return slides.get(position);
            }

            @Override
            public int getCount() {
                return slides.size();
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                Fragment old = current < slides.size() ? slides.get(current) : null;
                current = position;
                updateButtons();
                onSlideChanged(old, slides.get(position));
            }
        });

        skipButton = button("Skip", v -> onSkipPressed(currentSlide()));
        nextButton = button("Next", v -> pager.setCurrentItem(pager.getCurrentItem() + 1));
        doneButton = button("Done", v -> onDonePressed(currentSlide()));

        LinearLayout bar = new LinearLayout(this);
        bar.addView(skipButton);
        bar.addView(nextButton);
        bar.addView(doneButton);

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(pager, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        root.addView(bar);
        setContentView(root);
        updateButtons();
    }

    private Button button(String text, View.OnClickListener listener) {
        Button button = new Button(this);
        button.setText(text);
        button.setOnClickListener(listener);
        return button;
    }

    private Fragment currentSlide() {
        return slides.isEmpty() ? null : slides.get(pager.getCurrentItem());
    }

    private void updateButtons() {
        boolean last = current >= slides.size() - 1;
        skipButton.setVisibility(skipShown && !last ? View.VISIBLE : View.GONE);
        nextButton.setVisibility(last ? View.GONE : View.VISIBLE);
        doneButton.setVisibility(last ? View.VISIBLE : View.GONE);
    }

    public void addSlide(Fragment fragment) {
        slides.add(fragment);
        pager.getAdapter().notifyDataSetChanged();
        updateButtons();
    }

    public void showSkipButton(boolean show) {
        skipShown = show;
        updateButtons();
    }

    public void onSkipPressed(Fragment currentFragment) {
    }

    public void onDonePressed(Fragment currentFragment) {
    }

    public void onSlideChanged(@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
    }
}
