/*
 * Shows the signed-in user's profile as three tappable sections (details with avatar, account,
 * signature) inside a pull-to-refresh scroll view. createContentView must run first, because
 * loadUserInfo fills userInfo, which the add*Section methods read, and refreshData needs
 * refreshLayout. Each row either opens PersonalModifyActivity with an EditInfo or opens a picker
 * whose choice is sent through UserUpdater. Returned values are written back by showItem, which
 * uses findHolder to map the codes 48, 17 and 80 to the detail, account and signature holders. The
 * host activity receives status messages through the Callback cast in onAttach.
 */
package com.obdera.medfy.phone.personal.mine;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v4.widget.SwipeRefreshLayout.OnRefreshListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obdera.frame.config.ThemeColors;
import com.obdera.frame.data.LoadCallback;
import com.obdera.frame.impl.Callback;
import com.obdera.frame.parser.RawParserFactory;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.frame.utils.ViewUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.entity.PageExtra;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.app.request.DataType;
import com.obdera.medfy.phone.app.request.ItemLoader;
import com.obdera.medfy.phone.app.request.QueryType;
import com.obdera.medfy.phone.app.ui.widget.holder.CircleHolder;
import com.obdera.medfy.phone.app.ui.widget.holder.HolderContent;
import com.obdera.medfy.phone.app.ui.widget.holder.ItemHolder;
import com.obdera.medfy.phone.app.ui.widget.holder.ItemHolder.ItemInfo;
import com.obdera.medfy.phone.personal.entity.UserInfo2;
import com.obdera.medfy.phone.personal.util.UserUpdater;
import com.obdera.medfy.phone.personal.util.UserUpdater.ModifyResult;
import com.obdera.medfy.phone.personal.ui.PersonalInfoActivity;
import com.obdera.medfy.phone.personal.ui.PersonalModifyActivity;
import com.obdera.medfy.phone.personal.userdata.UserDataParser;
import com.obdera.medfy.phone.personal.widget.AreaPickerDialog;
import com.obdera.medfy.phone.personal.widget.DatePickerDialog;
import com.obdera.medfy.phone.personal.widget.DatePickerDialog.SelectCallback;
import com.obdera.medfy.phone.personal.widget.PhotoDialog;
import com.obdera.medfy.phone.personal.widget.PhotoDialog.MenuItem;
import com.obdera.medfy.phone.personal.widget.holder.AreaPickerHolder;
import com.obdera.medfy.phone.personal.widget.holder.DatePickerHolder;
import com.obdera.medfy.phone.personal.widget.holder.DatePickerHolder.SelectedDate;
import com.obdera.medfy.phone.personal.widget.holder.TreeHolder;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Section holders and userInfo are built in onCreateView and shared by every click handler and
 * load callback below.
 */
public class ProfileFragment extends Fragment {
	Callback<String> callback;
	SwipeRefreshLayout refreshLayout;

	LinearLayout contentLayout;
	HolderContent detailHolder;
	HolderContent accountHolder;
	HolderContent signHolder;
	UserInfo2 userInfo;
	TreeHolder treeHolder;
	public CircleHolder avatarHolder;
	ScrollView scrollView;
	

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host activity must implement Callback<String>, or this cast throws
		// ClassCastException; updateInfo reports success and error messages through it.
		callback = (Callback<String>) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Order matters: createContentView loads userInfo and builds contentLayout, which the
		// three add*Section calls need, and it also creates refreshLayout, which refreshData uses.
		// Sections stack below the tree view in call order.
		View contentView = createContentView();
		addDetailSection();
		addAccountSection();
		addSignSection();
		refreshData();
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// avatarHolder is null until onCreateView has built the detail section.
		if (avatarHolder != null) {
			avatarHolder.refreshAvatar();
		}
	}

	/**
	 * Account rows sit at positions 0 to 3 (name, phone, email, password change); refreshData
	 * fills positions 0 to 2 with type 17.
	 */
	private void addAccountSection() {
		accountHolder = new HolderContent(getActivity());
		List<ItemInfo> infos = new ArrayList<ItemInfo>();
		String phone = valueOrUnfilled(userInfo.getPhone());
		String email = valueOrUnfilled(userInfo.getEmail());
		String fullName = valueOrUnfilled(userInfo.getFullName());
		infos.add(new ItemInfo("姓名", fullName));
		infos.add(new ItemInfo("手机号", phone));
		infos.add(new ItemInfo("邮箱", email));
		infos.add(new ItemInfo("密码修改", ""));
		accountHolder.setItems(infos);
		ViewGroup container = (ViewGroup) accountHolder.getView();
		contentLayout.addView(container);
		View divider = createDivider((int) (20 * ViewUtils.density));
		contentLayout.addView(divider);
		final int size = container.getChildCount();

		for (int i = 0; i < size; i++) {
			final View child = container.getChildAt(i);
			final int index = i;
			child.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Type 17 makes findHolder resolve this row in accountHolder when the edit
					// comes back.
					startModify(17, index, getItemText(child));
				}
			});
		}
	}

	private void addSignSection() {
		signHolder = new HolderContent(getActivity());
		List<ItemInfo> infos = new ArrayList<ItemInfo>();
		String sign = valueOrUnfilled(userInfo.getSign());
		infos.add(new ItemInfo("签名档", sign));
		signHolder.setItems(infos);
		ViewGroup container = (ViewGroup) signHolder.getView();
		contentLayout.addView(container);
		// The zero-margin divider closes the signature row; the next one adds a 20 dp gap followed
		// by a second line.
		View divider = createDivider(0);
		contentLayout.addView(divider);
		divider = createDivider((int) (20 * ViewUtils.density));
		contentLayout.addView(divider);
		final int size = container.getChildCount();
		for (int i = 0; i < size; i++) {
			final View child = container.getChildAt(i);
			final int index = i;
			child.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					startModify(80, index, getItemText(child));
				}
			});
		}
	}

	/**
	 * Relies on HolderContent having tagged each row view with its ItemHolder; the text is trimmed
	 * before being passed as the current value to edit.
	 */
	private String getItemText(View view) {
		ItemHolder holder = (ItemHolder) view.getTag();
		return holder.descView.getText().toString().trim();
	}

	/**
	 * Places child at the right edge of parent, vertically centred, keeping clear of the anchor's
	 * right compound drawable. Example: a drawable 24 px wide, padding 8 and an anchor rightMargin
	 * of 16 give rightMargin 48.
	 */
	private void attachToRight(final RelativeLayout parent, final View anchor, final View child) {
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		int drawLeft = 0;
		if (anchor instanceof TextView) {
			TextView textView = (TextView) anchor;
			// Index 2 of getCompoundDrawables is the right-hand drawable.
			Drawable drawable = textView.getCompoundDrawables()[2];
			int drawablePadding = textView.getCompoundDrawablePadding();
			drawLeft = drawable.getIntrinsicWidth() + drawablePadding;
		}
		final int rightMargin = drawLeft + ((RelativeLayout.LayoutParams) anchor.getLayoutParams()).rightMargin;
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.rightMargin = rightMargin;
		child.setLayoutParams(params);
		parent.addView(child);
	}

	/**
	 * Null, empty and the literal string "null" all display as "未填写"; for example "abc" stays
	 * "abc".
	 */
	private String valueOrUnfilled(String value) {
		return TextUtils.isEmpty(value) || "null".equals(value) ? "未填写" : value;
	}

	private void addDetailSection() {
		detailHolder = new HolderContent(getActivity());
		// 头像
		avatarHolder = new CircleHolder(getActivity());
		int avatarSize = ViewUtils.dipToPx(30);
		int avatarMargin = ViewUtils.dipToPx(15);
		// The avatar is 30 dp square with 15 dp margins, and it is attached later to the right of
		// the first row.
		avatarHolder.setupView(getActivity(), avatarSize, avatarSize, avatarMargin, avatarMargin, 1, Color.WHITE);

		List<ItemInfo> infos = new ArrayList<ItemInfo>();

		String nickName = valueOrUnfilled(userInfo.getNickname());
		String gender = valueOrUnfilled(userInfo.getGender());
		String area = valueOrUnfilled(userInfo.getArea());
		String birthday = valueOrUnfilled(userInfo.getBirthday());

		infos.add(new ItemInfo("头像", ""));
		infos.add(new ItemInfo("昵称", nickName));
		infos.add(new ItemInfo("性别", gender));
		infos.add(new ItemInfo("所在地", area));
		infos.add(new ItemInfo("生日", birthday));
		detailHolder.setItems(infos);
		ViewGroup container = (ViewGroup) detailHolder.getView();
		contentLayout.addView(container);
		View divider = createDivider((int) (20 * ViewUtils.density));
		contentLayout.addView(divider);
		// Row 0 is the avatar row; the avatar goes beside its tv_content view instead of using row
		// text.
		RelativeLayout firstLayout = (RelativeLayout) container.getChildAt(0);
		View contentView = firstLayout.findViewById(R.id.tv_content);
		attachToRight(firstLayout, contentView, avatarHolder.getView());
		final int size = container.getChildCount();

		for (int i = 0; i < size; i++) {
			final View child = container.getChildAt(i);
			final int index = i;
			child.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					// Positions follow the infos order above: 0 avatar, 1 nickname (edited in
					// PersonalModifyActivity), 2 to 4 pickers that update in place.
					switch (index) {
					case 0:
						PhotoDialog dialog = new PhotoDialog(getActivity());
						dialog.show();
						break;
					case 1:
						startModify(48, index, getItemText(child));
						break;
					case 2:
						showGenderPicker();
						break;
					case 3:
						showAreaPicker();
						break;
					case 4:
						showBirthdayPicker();
						break;
					}
				}
			});
		}
	}

	private void showAreaPicker() {
		AreaPickerDialog dialog = new AreaPickerDialog(getActivity());
		dialog.show();
		dialog.setOnAreaSelectedListener(new SelectCallback<AreaPickerHolder.SelectedArea>() {

			@Override
			public void onSuccess(AreaPickerHolder.SelectedArea area) {
				if (area != null) {
					Log.d("test", "area=" + area.toString());
					// The area update sends province id, city id, province name and city name, in
					// that order, and its result goes to detail row 3.
					updateInfo(19,
							new String[] { area.provinceId + "", area.cityId + "", area.provinceName, area.cityName },
							3);
				}
			}
		});
	}

	private void showBirthdayPicker() {
		DatePickerDialog dialog = new DatePickerDialog(getActivity());
		dialog.show();
		dialog.setOnConfirmListener(new SelectCallback<DatePickerHolder.SelectedDate>() {

			@Override
			public void onSuccess(SelectedDate date) {
				String info = date.toString();
				Log.d("test", "birthday=" + info);
				// SelectedDate.toString() is sent as the single birthday value, and the result is
				// shown in detail row 4.
				updateInfo(20, new String[] { info }, 4);
			}
		});
	}

	private void startModify(int category, int index, String value) {
		Intent intent = new Intent(getActivity(), PersonalModifyActivity.class);
		EditInfo info = new EditInfo();
		info.value = value;
		info.type = category;
		info.position = index;
		intent.putExtra("modify_info", info);
		// Launching through the activity means the 0x2374 result reaches the activity's
		// onActivityResult rather than this fragment's.
		getActivity().startActivityForResult(intent, 0x2374);
	}

	/**
	 * Built once on first use and then reused for every gender dialog.
	 */
	List<MenuItem> genderOptions;

	private void showGenderPicker() {
		if (genderOptions == null) {
			genderOptions = new ArrayList<PhotoDialog.MenuItem>();
			genderOptions.add(new MenuItem("男", PhotoDialog.accentColor));
			genderOptions.add(new MenuItem("女", PhotoDialog.accentColor));
		}
		// Reuses PhotoDialog as a two-choice menu: its album callback sends "女" and its camera
		// callback sends "男" to detail row 2.
		PhotoDialog dialog = new PhotoDialog(getActivity()) {
			@Override
			public void pickFromAlbum() {
				updateInfo(18, new String[] { "女" }, 2);
			}

			@Override
			public void takePhoto() {
				updateInfo(18, new String[] { "男" }, 2);
			}
		};
		dialog.show();
		// The custom items are set after show() so that they replace the dialog's default menu
		// entries.
		dialog.setItems(genderOptions);
	}

	/**
	 * Sends one field change through UserUpdater and, on success, updates the detail row at
	 * position. The EditInfo always uses type 48, so only detailHolder rows are targeted.
	 */
	private void updateInfo(final int type, String[] item, final int position) {
		UserUpdater.modify(getActivity(), type, item, new Callback<UserUpdater.ModifyResult>() {
			@Override
			public void onSuccess(ModifyResult result) {
				String value = result.values[0];
				if (type == 19) {
					try {
						// For type 19 the shown text joins elements 2 and 3; if the array is
						// shorter, the exception is caught and element 0 remains.
						value = result.values[2] + result.values[3];
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				String key = result.key;
				EditInfo info = new EditInfo(48, value, position);
				// onModifyResult runs before showItem, so it sees the row's tag as it was before
				// this update and may trigger a full refreshData.
				onModifyResult(info);
				showItem(info);
				callback.onSuccess("修改成功");
				// The same value that is displayed is also written to the stored user data under
				// the key UserUpdater returned.
				UserDataParser.saveUserDataField(key, value);
			}

			@Override
			public void onStart() {
				((PersonalInfoActivity) getActivity()).onPrepare();
			}

			@Override
			public void onError(String result) {
				callback.onError(result);
			}
		});

	}

	private View createDivider(int margin) {
		View divider = new View(getActivity());
		divider.setBackgroundColor(Color.parseColor("#cccccc"));
		LinearLayout.LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
		params.topMargin = margin;
		divider.setLayoutParams(params);
		return divider;
	}

	/**
	 * Prefers the parsed cached user data; if parsing throws or yields null, builds a minimal
	 * UserInfo2 from PageExtra and preferences.
	 */
	private void loadUserInfo() {
		try {
			userInfo = (UserInfo2) RawParserFactory.getInstance()
					.getParser(QueryType.Query_UserData.name()).parse(null,
							null, null);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (userInfo == null) {
			String uid = PageExtra.getUid();
			userInfo = new UserInfo2();
			String email = PageExtra.getEmail(uid);
			userInfo.setEmail(email);
			String phone = PageExtra.getPhone(uid);
			// Every "|" is removed, so "138|0000" becomes "1380000".
			if (phone.contains("|")) {
				String copy = phone.replace("|", "");
				phone = copy;
			}
			userInfo.setPhone(phone);
			String fullName = MedfyPreferences.getInstance().getFullName2(uid);
			userInfo.setFullName(fullName);
			String deviceToken = PageExtra.getDeviceToken();
			// The device token is used as the fallback nickname.
			userInfo.setNickname(deviceToken);

		}
	}

	private View createContentView() {
		loadUserInfo();
		refreshLayout = new SwipeRefreshLayout(getActivity());
		contentLayout = HolderContent.createContainer(getActivity());
		treeHolder = new TreeHolder(getActivity());
		contentLayout.addView(treeHolder.getView());
		scrollView = new ScrollView(getActivity());
		scrollView.addView(contentLayout);
		refreshLayout.addView(scrollView);
		// The refresh spinner cycles through these four colours.
		refreshLayout.setColorSchemeColors(Color.WHITE, ThemeColors.mainColor, Color.parseColor("#ff9900"), Color.WHITE);
		refreshLayout.setOnRefreshListener(new OnRefreshListener() {
			@Override
			public void onRefresh() {
				refreshData();
			}
		});
		return refreshLayout;
	}

	private void scrollToTop() {
		refreshLayout.setRefreshing(false);
		// Posting defers the scroll until the current layout pass has finished.
		new Handler().post(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_UP);
			}
		});
	}

	/**
	 * 初始化用户信息
	 */
	private void refreshData() {
		// Offline, no load is attempted; the spinner stops and the progress percent comes from the
		// userInfo already held.
		if (NetworkUtils.isConnected(getActivity())) {
			refreshLayout.setRefreshing(true);
			final ItemLoader loader = new ItemLoader<UserInfo2>(DataType.UserData);
			loader.setCallback(new LoadCallback() {
				@Override
				public void onSuccess() {
					scrollToTop();
					// userInfo is replaced, and the rows rewritten, only when the loader returned
					// a non-null result.
					UserInfo2 data = (UserInfo2) loader.getData();
					if (data != null) {
						userInfo = data;
						userInfo.toString();
						treeHolder.setPercent(userInfo.getPercent());
						// Detail positions 1 to 4, because row 0 is the avatar and holds no text
						// value.
						List<EditInfo> dataList = new ArrayList<ProfileFragment.EditInfo>();
						dataList.add(new EditInfo(48, valueOrUnfilled(userInfo.getNickname()),
								1));
						dataList.add(new EditInfo(48, valueOrUnfilled(userInfo.getGender()),
								2));
						dataList.add(new EditInfo(48, valueOrUnfilled(userInfo.getArea()),
								3));
						String birthday = userInfo.getBirthday();
						birthday = valueOrUnfilled(birthday);
						dataList.add(new EditInfo(48, birthday, 4));
						for (EditInfo info : dataList) {
							showItem(info);
						}

						List<EditInfo> accountList = new ArrayList<ProfileFragment.EditInfo>();
						accountList.add(new EditInfo(17, valueOrUnfilled(userInfo.getFullName()),
								0));
						accountList.add(new EditInfo(17, valueOrUnfilled(userInfo.getPhone()),
								1));
						accountList.add(new EditInfo(17, valueOrUnfilled(userInfo.getEmail()),
								2));
						for (EditInfo info : accountList) {
							showItem(info);
						}

						EditInfo signInfo = new EditInfo(80, valueOrUnfilled(userInfo.getSign()),
								0);
						showItem(signInfo);
						
					}

				}

				@Override
				public void onError(Throwable t) {
					scrollToTop();
					// On failure the previous userInfo still supplies the percent.
					treeHolder.setPercent(userInfo.getPercent());
				}
			});
			loader.load();
		}else{
			scrollToTop();
			treeHolder.setPercent(userInfo.getPercent());
		}
	}

	/**
	 * Serializable so that it can travel as the "modify_info" intent extra; type chooses the
	 * section in findHolder and position chooses the row.
	 */
	public static class EditInfo implements Serializable {
		public int type, position;
		public String value;

		public EditInfo(int type, String value, int position) {
			this.type = type;
			this.value = value;
			this.position = position;
		}

		public EditInfo() {
		}
	}

	/**
	 * A null info, or a row whose contentView tag is false, triggers a full refreshData; a row
	 * whose tag is true is left to showItem.
	 */
	public void onModifyResult(EditInfo info) {
		if (info != null) {
			ItemHolder holder = findHolder(info);
			if (holder != null) {
				TextView view = holder.contentView;
				boolean has = (Boolean) view.getTag();
				if (!has) {
					refreshData();
					return;
				}
			}

		} else {
			refreshData();
		}
	}

	public void showItem(EditInfo info) {
		String value = info.value;
		ItemHolder holder = findHolder(info);
		if (holder != null) {
			TextView view = holder.contentView;
			String text = view.getText().toString();
			// The tag becomes true only when the row already held real text, meaning anything
			// other than empty or "未填写"; it is never reset to false here.
			if (!TextUtils.isEmpty(text) && !"未填写".equals(text)) {
				view.setTag(Boolean.valueOf(true));
			}
			view.setText(value);
			view.requestFocus();
		}
	}

	/**
	 * Codes 48, 17 and 80 select the detail, account and signature holders; any other type returns
	 * null, and callers then do nothing.
	 */
	private ItemHolder findHolder(EditInfo info) {
		int type = info.type;
		int position = info.position;
		ItemHolder holder = null;
		switch (type) {
		case 48:
			holder = detailHolder.getItemHolder(position);
			break;
		case 17:
			holder = accountHolder.getItemHolder(position);
			break;
		case 80:
			holder = signHolder.getItemHolder(position);
			break;
		}
		return holder;
	}
}
