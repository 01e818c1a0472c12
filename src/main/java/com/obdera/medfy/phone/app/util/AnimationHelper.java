/*
 * Starts spinning animations on a view: each method loads an animation resource, forces a linear
 * interpolator, makes the view visible and starts it, and the two methods differ only in which
 * resource they load.
 */
package com.obdera.medfy.phone.app.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;

import com.obdera.medfy.phone.R;

public class AnimationHelper {

    public static void startLoadingRotation(Context ctx, View target) {
        Animation anim = AnimationUtils.loadAnimation(ctx, R.anim.rotate_loading_circle);
        // A linear interpolator keeps the spin at a constant speed, replacing any easing set in
        // the resource.
        anim.setInterpolator(new LinearInterpolator());
        target.setVisibility(View.VISIBLE);
        target.startAnimation(anim);
    }

    public static void startPlayerRotation(Context ctx, View target) {
        Animation anim = AnimationUtils.loadAnimation(ctx, R.anim.player_rotate);
        anim.setInterpolator(new LinearInterpolator());
        target.setVisibility(View.VISIBLE);
        target.startAnimation(anim);
    }
}
