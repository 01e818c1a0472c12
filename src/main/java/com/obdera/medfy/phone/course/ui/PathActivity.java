package com.obdera.medfy.phone.course.ui;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.utils.StorageUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.course.adapter.PathAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks the folder coursewares are imported from, among the writable storage roots; the choice
 * is stored as the import path and the screen closes with result code 1.
 */
public class PathActivity extends BaseActivity {

	private ListView pathListView;
	private TextView titleView;
	private TextView leftButton;
	private List<String> paths;

	@Override
	protected void initContentView() {
		setContentView(R.layout.path_layout);
	}

	@Override
	protected void initData() {
		paths = new ArrayList<String>(Arrays.asList(StorageUtils.searchStoragePaths()));
	}

	@Override
	protected void initViews() {
		titleView = (TextView) findViewById(R.id.bar_title);
		leftButton = (TextView) findViewById(R.id.bar_left);
		pathListView = (ListView) findViewById(R.id.pathListView);
		titleView.setText(R.string.course_path_title);
	}

	@Override
	protected void initListeners() {
		leftButton.setOnClickListener(this);
	}

	@Override
	protected void initEvents() {
		pathListView.setAdapter(new PathAdapter(this, paths));
	}

	/** Stores the import folder under the chosen root and closes. */
	public void selectPath(String root) {
		String zipPath = properties.getProperty("zippath");
		MedfyPreferences.getInstance().setImportPath(root + File.separator + zipPath);
		setResult(1);
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bar_left) {
			finish();
		}
	}
}
