/*
 * A RelativeLayout that inflates the push share board and fills its grid with share entries from
 * ShareAdapter. Each of the three constructors calls setupView, so the grid always exists after
 * construction. Callers handle taps by passing a listener through setOnItemClickListener.
 */
package com.obdera.frame.jpush.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;

import com.obdera.medfy.phone.R;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.medfy.phone.personal.adapter.ShareAdapter;

public class JpushShareView extends RelativeLayout {
    /**
     * Both ids are read once, when the class is initialized, so later changes to the config are
     * not seen.
     */
    private static final String wxAppId = ConfigManager.getInstance().getProperties()
            .getProperty("wxappid");
    private static final String qqAppId = ConfigManager.getInstance().getProperties()
            .getProperty("qqappid");

    private GridView gridView;

    public JpushShareView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setupView();
    }

    public JpushShareView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupView();
    }

    public JpushShareView(Context context) {
        super(context);
        setupView();
    }

    private void setupView() {
        // The layout is inflated straight into this view, so the grid is a child of this layout.
        View view = inflate(getContext(), R.layout.jpush_board_view, this);
        gridView = (GridView) view.findViewById(R.id.grid);
        gridView.setAdapter(new ShareAdapter(getContext()));
    }

    /**
     * The listener is passed on to the grid. This is safe right after construction, because
     * setupView has already created gridView.
     */
    public void setOnItemClickListener(AdapterView.OnItemClickListener l) {
        gridView.setOnItemClickListener(l);
    }
}
