/*
 * Browses the "cdel" folder on external storage as a list, lets the user step into folders, and
 * deletes an entry after a long press and confirmation. loadFiles rebuilds fileItems from
 * FileScanner's sorted listing of one path. Each navigation or deletion calls loadFiles, then
 * hands fileItems to the adapter and notifies it. Navigation state is currentPath, the history
 * list used as a stack with depth as its size, and currentItem. goBack pops the stack and reloads
 * a parent folder, or closes the screen at rootPath. initListType must run before loadFiles, which
 * reads prefs.
 */
package com.obdera.medfy.phone.personal.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.utils.FileUtils;
import com.obdera.frame.utils.ViewUtils;
import com.obdera.frame.widget.ToastUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.ui.widget.ExitDialog;
import com.obdera.medfy.phone.personal.adapter.FileAdapter;
import com.obdera.medfy.phone.personal.entity.FileEntry;
import com.obdera.medfy.phone.personal.util.FileScanner;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 遍历并查看文件
 */
public class FileViewActivity extends BaseActivity {

	private ListView fileListView;
	private FileAdapter adapter;

	private String currentPath;// 当前的路径
	/**
	 * Browsing root; goBack closes the screen when currentPath equals it.
	 */
	private String rootPath;// 返回路径

	private View titleBar;// 标题栏
	private TextView leftButton;
	private TextView rightButton;
	private TextView titleText;

	/**
	 * Directory entry whose parent folder goBack loads. It starts as an empty FileEntry.
	 */
	private FileEntry currentItem;// entry
	private List<FileEntry> fileItems;
	/**
	 * Stack of directories entered. An entry is pushed on each folder tap and popped in goBack.
	 */
	private List<FileEntry> history;

	/**
	 * This preferences file and key store the list type passed to FileScanner for sorting.
	 */
	private final String prefFileName = "GUGLE_FILE";
	private final String listTypeKey = "LIST_TYPE";
	private SharedPreferences prefs = null;
	private int depth = 0;

	@Override
	protected void initContentView() {
		setContentView(R.layout.fileviewactivity);
	}

	@Override
	protected void initData() {
		currentItem = new FileEntry();
		history = new ArrayList<FileEntry>();
	}

	@Override
	protected void initViews() {
		fileListView = (ListView) findViewById(R.id.file_list_view);
		titleBar = findViewById(R.id.file_title);
		leftButton = (TextView) titleBar.findViewById(R.id.leftButton);
		rightButton = (TextView) titleBar.findViewById(R.id.rightButton);
		titleText = (TextView) titleBar.findViewById(R.id.titlebarTextView);

		rightButton.setVisibility(View.GONE);
		titleText.setText("查看文件");
		ViewUtils.expandTouchArea(leftButton, 80, 80, 80, 80);

		rootPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/cdel";
		currentPath = rootPath;

		// This call must come first, because it creates prefs and loadFiles calls prefs.getInt.
		initListType();
		loadFiles(rootPath);

		adapter = new FileAdapter(this);
		// The cast holds because loadFiles always assigns an ArrayList.
		adapter.setItems((ArrayList<FileEntry>) fileItems);
		adapter.notifyDataSetChanged();

		fileListView.setAdapter(adapter);

		fileListView.setOnItemClickListener(itemClickListener);
		fileListView.setOnItemLongClickListener(itemLongClickListener);
	}

	@Override
	protected void initListeners() {
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});
	}

	@Override
	protected void initEvents() {

	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View convertView, int position,
				long id) {
			// Positions map directly to fileItems because the adapter was given this same list.
			FileEntry entry = fileItems.get(position);// 获取当前位置的对象
			if (entry.isDirectory()) {
				currentItem = entry;
				// depth and history change together, so depth stays equal to history.size().
				depth++;
				history.add(entry);
				currentPath = entry.getPath();
				loadFiles(currentPath);
				adapter.setItems((ArrayList<FileEntry>) fileItems);
				adapter.notifyDataSetChanged();
			} else {
				// 显示没有更多文件
				ToastUtils.showCenteredShort(activity, "没有更多文件了！");
			}
		}
	};

	/**
	 * 长按删除文件
	 */
	private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
		@Override
		public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
				long id) {
			FileEntry entry = fileItems.get(position);
			// The entry's parent is the folder being shown, so the reload after deletion lists
			// that folder again.
			currentPath = entry.getParentPath();
			showDeleteDialog(entry.getPath());// 删除文件
			return true;
		}
	};

	/**
	 * 删除文件对话框
	 */
	private void showDeleteDialog(final String path) {
		final ExitDialog dialog = new ExitDialog(this);
		dialog.show();
		ExitDialog.ExitDialogViews views = dialog.getViews();
		views.messageView.setText("确定删除文件" + path);
		views.confirmButton.setText("确定");
		views.cancelButton.setText("取消");
		views.confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				FileUtils.deleteFile(path);
				dialog.dismiss();
				// The list is reloaded only on confirm, after the file is deleted, so the removed
				// entry disappears.
				loadFiles(currentPath);
				adapter.setItems((ArrayList<FileEntry>) fileItems);
				adapter.notifyDataSetChanged();
			}
		});

	}

	private void initListType() {
		if (prefs == null) {
			prefs = getSharedPreferences(prefFileName, Context.MODE_PRIVATE);
		}
		// -1 means the key was never written. The first run stores 1, and later runs keep whatever
		// value is stored.
		int defaultValue = -1;
		int spv = prefs.getInt(listTypeKey, defaultValue);
		if (defaultValue == spv) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(listTypeKey, 1);
			// commit() writes synchronously, so the value is in place before loadFiles reads it.
			editor.commit();
		}
	}

	private void goBack() {
		// Trace: enter /cdel/a, so depth is 1 and history is [a]. goBack pops a, sets depth to 0
		// and loads a's parent, /cdel. The next goBack sees the root path and finishes.
		if (rootPath.equals(currentPath)) {
			finish();
		} else {

			if (depth > 0) {
				// 出栈，避免返回后再进入其他目录时取到旧的记录
				currentItem = history.remove(depth - 1);
				depth--;

			}
			// Exceptions from the reload are swallowed, so the adapter keeps its previous items.
			try {
				currentPath = currentItem.getParentPath();
				loadFiles(currentPath);
				adapter.setItems((ArrayList<FileEntry>) fileItems);
				adapter.notifyDataSetChanged();
			} catch (Exception e) {
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBack();
		}

		// Every key is consumed and super is never called. Back goes to goBack instead of the
		// default finish.
		return false;
	}

	/**
	 * 遍历文件
	 * 
	 * @param path
	 *            参数是路径
	 */
	private void loadFiles(String path) {
		fileItems = new ArrayList<FileEntry>();
		// Default 1 matches the value initListType stores on first use.
		int type = prefs.getInt(listTypeKey, 1);
		// Directory contents come from FileScanner using the stored list type, then are turned
		// into an array to index.
		File[] files = FileScanner.sortedFiles(new File(path), type, false).toArray(new File[0]);// 遍历得到的文件结果
		int filesize = files.length;// 文件的数量

		for (int i = 0; i < filesize; i++) {
			FileEntry item = new FileEntry();
			File file = files[i];

			String name = file.getName();
			// The type is worked out from the name for every entry but stored only for files.
			int ftype = FileScanner.getFileType(name);
			
			item.setName(name);
			item.setPath(file.getAbsolutePath());
			item.setParentPath(file.getParent());
			item.setDirectory(file.isDirectory());
			if (!file.isDirectory()) {
				item.setFileType(ftype);
			}
			fileItems.add(item);
		}
	}
}
