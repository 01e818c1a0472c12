/*
 * Shows a read-only list of device facts on a titled screen. onCreate sets the title and hosts the
 * nested fragment, whose onCreateView inflates the layout and appends one labelled row per value
 * through addInfoItem. The values come from DeviceUtils, and storage rows appear only for the
 * storage paths that SDCardInfo reports as non-null. addInfoItem writes into infoLayout, so it can
 * only run after onCreateView has assigned that field.
 */
package com.obdera.medfy.phone.personal.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.frame.utils.DeviceUtils;
import com.obdera.frame.utils.SDCardInfo;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.ui.BaseTitleActivity;

/**
 * 设备信息Activity类
 */
public class DeviceInfoActivity extends BaseTitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("设备信息");
		addFragment(new DeviceInfoFragment());
	}

	/**
	 * Nested fragment that reads its host activity as the context; the support library adds only
	 * public static fragment classes.
	 */
	@SuppressLint("ValidFragment")
	public static class DeviceInfoFragment extends Fragment {
		private View rootView;
		private LinearLayout infoLayout;

		@Override
		public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup,
				Bundle savedInstanceState) {
			// The host activity is the context for the memory and storage lookups below.
			android.content.Context context = getActivity();
			// The layout is inflated without a parent, so the returned view is attached only when
			// the fragment system places it.
			rootView = layoutInflater.inflate(R.layout.activity_device_info, null);
			infoLayout = (LinearLayout) rootView.findViewById(R.id.device_layout);
			addInfoItem("设备名称", DeviceUtils.getDeviceName());
			addInfoItem("SDK版本", DeviceUtils.getSdkVersion());
			addInfoItem("系统版本", DeviceUtils.getSystemVersion());
			addInfoItem("CPU频率", DeviceUtils.getCpuFrequency());
			addInfoItem("CPU名称", DeviceUtils.getCpuName());
			addInfoItem("系统时间", DeviceUtils.getSystemTime());
			addInfoItem("手机内存", DeviceUtils.getTotalMemory(context));
			addInfoItem("可用内存", DeviceUtils.getAvailableMemory(context));
			// Any exception in this block is swallowed. Rows added before the failure stay, the
			// remaining storage rows are skipped, and the screen is still returned.
			try {
				String internalPath = SDCardInfo.getInstance(context).getInternalPath();
				// A null path means no rows for that storage, rather than a row with an empty
				// value.
				if (internalPath != null) {
					addInfoItem("内置存储大小", DeviceUtils.getTotalStorage(internalPath));
					addInfoItem("内置存储可用大小",
							DeviceUtils.getAvailableStorage(internalPath));
				}
				String externalPath = SDCardInfo.getInstance(context).getExternalPath();
				if (externalPath != null) {
					addInfoItem("外置存储SD卡大小", DeviceUtils.getTotalStorage(externalPath));
					addInfoItem("外置存储SD卡可用大小",
							DeviceUtils.getAvailableStorage(externalPath));
				}
			} catch (Exception e) {
			}

			return rootView;
		}

		private void addInfoItem(String title, String content) {
			View rowView;
			rowView = View.inflate(getActivity(), R.layout.personal_info_item, null);
			TextView descView = (TextView) rowView.findViewById(R.id.tv_desc);
			TextView contentView = (TextView) rowView.findViewById(R.id.tv_content);
			// Clears all four compound drawables on the value text, so each row shows text only.
			contentView.setCompoundDrawables(null, null, null, null);
			descView.setText(title);
			contentView.setText(content);
			// Rows are appended in call order, so the on-screen order follows the order of the
			// calls in onCreateView.
			infoLayout.addView(rowView);
		}

	}
}
