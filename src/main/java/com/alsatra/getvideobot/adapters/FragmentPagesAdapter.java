/*
 * Supplies a two-page pager: page 0 is the home screen and page 1 the history list, each created
 * fresh by getItem when the pager asks for it, with tab titles read from string resources through
 * the stored context.
 */
package com.alsatra.getvideobot.adapters;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.alsatra.getvideobot.R;
import com.alsatra.getvideobot.fragments.HistoryFragment;
import com.alsatra.getvideobot.fragments.HomeFragment;

public class FragmentPagesAdapter extends FragmentStatePagerAdapter
{

    /**
     * Used only to resolve page titles, so it must be non-null before getPageTitle runs.
     */
    private Context context;

    public FragmentPagesAdapter(@NonNull FragmentManager fm, int behavior, Context mContext) {
        super(fm, behavior);
        this.context = mContext;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {

        switch(position)
        {
            case 0:
                return new HomeFragment();
            case 1:
                return new HistoryFragment();

            default:
                return null;
        }

    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {

        switch (position)
        {
            case 0:
                return context.getString(R.string.home);
            case 1:
                return context.getString(R.string.history);
        }

        // Any position other than 0 or 1 falls back to the base class title.
        return super.getPageTitle(position);
    }

    @Override
    public int getCount() {
        // Must match the cases in getItem and getPageTitle; a larger count without a new case
        // there makes getItem return null for the extra page.
        return 2;
    }


}
