/*
 * Builds StateListDrawable selectors from given drawables or from resource ids.
 */
package com.obdera.medfy.phone.app.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;

public class DrawableStates {

    /**
     * A StateListDrawable uses the first entry whose states all match, so the empty set comes last
     * as the catch-all. Pressed and enabled shows pressed, and anything else shows normal.
     */
    public static StateListDrawable createPressedDrawable(Drawable normal, Drawable pressed) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_pressed,
                android.R.attr.state_enabled}, pressed);
        states.addState(new int[]{android.R.attr.state_enabled}, normal);
        states.addState(new int[]{}, normal);
        return states;
    }

    public static StateListDrawable createStateListDrawable(Context ctx, int normalResId, int pressedResId, int disabledResId) {
        StateListDrawable states = new StateListDrawable();
        // A resource id of -1 gives a null drawable for that state.
        Drawable normal = normalResId == -1 ? null : ctx.getResources().getDrawable(normalResId);
        Drawable pressed = pressedResId == -1 ? null : ctx.getResources().getDrawable(pressedResId);
        Drawable disabled = disabledResId == -1 ? null : ctx.getResources().getDrawable(disabledResId);
        // Entries are matched in order. An enabled, focused view gets the third drawable even
        // while pressed, and any focused view does as well. A pressed view gets the second, and
        // every other state, including not enabled, gets the first.
        states.addState(new int[]{android.R.attr.state_enabled,
                android.R.attr.state_focused}, disabled);
        states.addState(new int[]{android.R.attr.state_pressed,
                android.R.attr.state_enabled}, pressed);
        states.addState(new int[]{android.R.attr.state_focused}, disabled);
        states.addState(new int[]{android.R.attr.state_pressed}, pressed);
        states.addState(new int[]{android.R.attr.state_enabled}, normal);
        states.addState(new int[]{}, normal);
        return states;
    }
}
