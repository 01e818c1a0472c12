/*
 * Shows a full-screen guide image once per key. A flag stored under that key in the
 * shared_guide_config preferences starts as true. When the flag is false the method returns at
 * once. Otherwise it builds a dialog with the image below a top margin, and the first touch clears
 * the flag and closes the dialog.
 */
package com.obdera.medfy.phone.app.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obdera.frame.widget.BaseDialog;

public abstract class GuideDialog {

    public static void showGuideOnce(Context context, int bgResId, final String key, int marginTopPx) {
        final SharedPreferences prefs = context.getSharedPreferences("shared_guide_config", Context.MODE_PRIVATE);
        boolean showGuide = prefs.getBoolean(key, true);
        if (!showGuide) {
            return;
        }

        // show guide dialog
        final BaseDialog dialog = new BaseDialog(context);
        LinearLayout bodyLayout = new LinearLayout(context);
        LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        bodyLayout.setOrientation(LinearLayout.VERTICAL);
        bodyLayout.setLayoutParams(bodyParams);
        ImageView guideImage = new ImageView(context);
        guideImage.setImageResource(bgResId);
        LinearLayout.LayoutParams guideParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        guideParams.topMargin = marginTopPx;
        guideImage.setLayoutParams(guideParams);
        bodyLayout.addView(guideImage);
        // The transparent span fills the space below the image, so the layout covers the whole
        // dialog and touches anywhere reach its listener.
        View spanView = new View(context);
        spanView.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams spanViewParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        spanView.setLayoutParams(spanViewParams);
        bodyLayout.addView(spanView);
        bodyLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // commit writes the flag synchronously before the dialog closes. Returning false
                // leaves the touch event unconsumed.
                prefs.edit().putBoolean(key, false).commit();
                dialog.cancel();
                return false;
            }
        });
        dialog.setContentView(bodyLayout);
        final Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // The window is anchored to the top and sized to the whole display, so marginTopPx is
        // counted from the window's top edge.
        lp.gravity = Gravity.TOP;
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display d = wm.getDefaultDisplay();
        lp.width = d.getWidth();
        lp.height = d.getHeight();
        window.setAttributes(lp);
        dialog.show();

    }
}
