/*
 * Lists the .zip files in the import folder. initData fills the name list from the folder, and
 * initViews binds it to the list view. A tap unpacks that file, and on success its entry is
 * dropped and the list refreshed.
 */
package com.obdera.medfy.phone.course.activate;

import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.classroom.cwarepackage.zip.CwareUnzipper;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.utils.KeyUtils;
import com.obdera.frame.widget.ToastUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Imports courseware packages (.zip) found in the import folder: a tapped package is unpacked
 * in place with this device's key.
 */
public class ActivationActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	private TextView leftButton;
	private ListView packageListView;
	/**
	 * Holds file names only. The ArrayAdapter wraps this same list, so removing an entry and
	 * notifying updates the screen.
	 */
	private final List<String> packages = new ArrayList<String>();
	private String importPath;

	@Override
	protected void initContentView() {
		setContentView(R.layout.activation_layout);
	}

	@Override
	protected void initData() {
		// Reads the import path from preferences, given the external storage root plus the zippath
		// property.
		importPath = MedfyPreferences.getInstance().getImportPath(
				Environment.getExternalStorageDirectory().getPath() + File.separator
						+ properties.getProperty("zippath"));
		// listFiles returns null when the folder is missing or unreadable, which leaves the list
		// empty.
		File[] files = new File(importPath).listFiles();
		if (files != null) {
			for (File file : files) {
				// Matching is case-sensitive, so .ZIP files are skipped.
				if (file.getName().endsWith(".zip")) {
					packages.add(file.getName());
				}
			}
		}
	}

	@Override
	protected void initViews() {
		((TextView) findViewById(R.id.bar_title)).setText(R.string.course_import_title);
		leftButton = (TextView) findViewById(R.id.bar_left);
		packageListView = (ListView) findViewById(R.id.packageListView);
		packageListView.setAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, packages));
	}

	@Override
	protected void initListeners() {
		leftButton.setOnClickListener(this);
		packageListView.setOnItemClickListener(this);
	}

	@Override
	protected void initEvents() {
		// Warns when the folder held no packages.
		if (packages.isEmpty()) {
			ToastUtils.showCenteredShort(this, getString(R.string.course_import_empty));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String zip = importPath + File.separator + packages.get(position);
		int result = CwareUnzipper.unzip(this, zip, "", KeyUtils.getKey(this));
		ToastUtils.showCenteredShort(this, getString(result == 1
				? R.string.course_import_done : R.string.course_import_failed));
		// Only a result of 1 counts as success; any other value keeps the entry for another try.
		if (result == 1) {
			packages.remove(position);
			((ArrayAdapter<?>) packageListView.getAdapter()).notifyDataSetChanged();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.bar_left) {
			finish();
		}
	}
}
