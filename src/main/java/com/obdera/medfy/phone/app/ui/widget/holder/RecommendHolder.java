/*
 * Inflates the app recommendation strip, stretches it to fill its parent, and handles taps on its
 * horizontal list. A tap looks up the tapped FrameInfo in the adapter, hands it to an installer
 * built from the constructor's context, and starts the install.
 */
package com.obdera.medfy.phone.app.ui.widget.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.obdera.frame.extra.ItemHolder2;
import com.obdera.frame.model.FrameInfo;
import com.obdera.frame.tool.AppRecommandInstaller;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.adapter.RecommendAdapter;
import com.obdera.medfy.phone.app.ui.widget.HorizontalListView;

public class RecommendHolder extends ItemHolder2<Object, Object> {
	private RecommendAdapter adapter;
	private HorizontalListView appList;
	private Context context;
	private AppRecommandInstaller installer;
	private View loadingBar;

	public RecommendHolder(Context context) {
		super(View.inflate(context, R.layout.app_recommend, null));
		this.context = context;
		initView(context);
	}

	private void initView(Context context) {
		appList = (HorizontalListView) view.findViewById(R.id.app_list);
		view.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		loadingBar = view.findViewById(R.id.loading_bar);
		installer = new AppRecommandInstaller(context);
		appList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent,
					View itemView, int position, long id) {
				try {
					// Taps are ignored while adapter is null.
					if (RecommendHolder.this.adapter != null) {
						RecommendHolder.this.installer
								.setAppInfo(((FrameInfo) RecommendHolder.this.adapter
										.getItem(position)));
						RecommendHolder.this.installer.install();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
}
