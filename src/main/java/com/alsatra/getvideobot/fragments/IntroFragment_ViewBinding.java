/*
 * Links IntroFragment's imageView field to the intro_image_view view when constructed, and clears
 * that field in unbind. ButterKnife's findRequiredViewAsType throws if the view is missing or is
 * not an ImageView.
 */
package com.alsatra.getvideobot.fragments;

import android.view.View;
import android.widget.ImageView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.alsatra.getvideobot.R;

public class IntroFragment_ViewBinding implements Unbinder {
    private IntroFragment target;

    @UiThread
    public IntroFragment_ViewBinding (IntroFragment target, View source) {
        this.target = target;

        target.imageView = Utils.findRequiredViewAsType (source, R.id.intro_image_view, "field 'imageView'", ImageView.class);
    }

    @Override
    @CallSuper
    public void unbind () {
        IntroFragment target = this.target;
        // Because target is set to null on the first unbind, a second unbind throws instead of
        // running twice.
        if (target == null) throw new IllegalStateException ("Bindings already cleared.");
        this.target = null;

        target.imageView = null;
    }
}
