/*
 * Runs an AppIntro slideshow of four image slides, each an IntroFragment built from one drawable.
 * Skip and Done both just finish the activity, and slide changes trigger nothing.
 */
package com.alsatra.getvideobot.intro;

import android.os.Bundle;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.alsatra.getvideobot.R;
import com.alsatra.getvideobot.fragments.IntroFragment;

public class IntroActivity extends AppIntro {

    @Override
    protected void onCreate (@Nullable Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

        // Slides are shown in the order they are added here.
        addSlide (IntroFragment.newInstance (R.drawable.twitter_steps));
        addSlide (IntroFragment.newInstance (R.drawable.instagram_steps));
        addSlide (IntroFragment.newInstance (R.drawable.facebook_steps));
        addSlide (IntroFragment.newInstance (R.drawable.tiktok_steps));
        showSkipButton (true);
    }

    @Override
    public void onSkipPressed (Fragment currentFragment) {
        // Skipping and finishing behave the same: the activity closes and control returns to
        // whatever activity is beneath it on the back stack.
        finish ();
    }

    @Override
    public void onDonePressed (Fragment currentFragment) {
        finish ();
    }

    @Override
    public void onSlideChanged (@Nullable Fragment oldFragment, @Nullable Fragment newFragment) {
    }
}
