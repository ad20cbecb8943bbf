/*
 * Shows one intro image. newInstance stores a drawable resource id in the arguments bundle,
 * onCreate reads it back, and onCreateView inflates the layout, binds the image view through
 * ButterKnife and sets that drawable as its background. Fragment arguments are kept when the
 * system recreates the fragment, so the same image comes back after recreation.
 */
package com.alsatra.getvideobot.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alsatra.getvideobot.R;

public class IntroFragment extends Fragment {

    private static final String INTRO_FRAGMENT_IMAGE = "intro-fragment-image";

    @DrawableRes
    private int drawableRes;
    @BindView (R.id.intro_image_view)
    ImageView imageView;

    @Override
    public void onCreate (@Nullable Bundle savedInstanceState) {
        super.onCreate (savedInstanceState);

        // Precondition: the fragment must be made through newInstance, because a fragment with no
        // arguments has nothing to read here.
        drawableRes = this.getArguments ().getInt (INTRO_FRAGMENT_IMAGE);
    }

    @Nullable
    @Override
    public View onCreateView (LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate (R.layout.intro_fragment, container, false);
        // Binding has to run before the next line, since ButterKnife is what fills imageView from
        // the inflated view.
        ButterKnife.bind (this, view);

        imageView.setBackgroundResource (drawableRes);
        return view;
    }

    @Override
    public void onActivityCreated (@Nullable Bundle savedInstanceState) {
        super.onActivityCreated (savedInstanceState);
    }

    public static IntroFragment newInstance (@DrawableRes int drawable) {

        Bundle args = new Bundle ();
        args.putInt (INTRO_FRAGMENT_IMAGE, drawable);
        IntroFragment fragment = new IntroFragment ();
        fragment.setArguments (args);
        return fragment;
    }
}
