/*
 * Binds the player settings screen to stored preferences: refreshSettings copies each stored value
 * into its check box or label, and the listeners write user choices back. The listeners are split
 * between bindViewEvents (player picker, speed plugin, play mode, chrominance, hardware
 * acceleration) and bindListeners (the remaining check boxes), so both must be called for every
 * control to save. Rows that apply only to the Vitamio player are shown or hidden together, both
 * in refreshSettings and in the six-click unlock. Setting a check box in refreshSettings fires any
 * listener already attached, which writes back the value just read.
 */
package com.obdera.medfy.phone.personal.extra;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.classroom.cdelplayer.PlayerPreferences;
import com.obdera.classroom.cwarepackage.download.AddonDownloadService;
import com.obdera.frame.extra.ConfigManager;
import com.obdera.frame.utils.NetworkUtils;
import com.obdera.frame.utils.SignatureUtils;
import com.obdera.frame.widget.ToastUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.app.extra.AnnotationManager;
import com.obdera.medfy.phone.app.extra.ViewId;
import com.obdera.medfy.phone.app.extra.ViewLayout;
import com.obdera.medfy.phone.app.preference.MedfyPreferences;
import com.obdera.medfy.phone.app.util.ToastUtil;

import io.vov.vitamio.Vitamio;
import io.vov.vitamio.utils.CPUUtils;

@ViewLayout(R.layout.setting_play_layout)
public class SettingPlayView extends AnnotationManager {
	@ViewId(R.id.use_exam)
	private CheckBox useExamCheckBox;
	@ViewId(R.id.play_check)
	private CheckBox playCheckBox;
	@ViewId(R.id.use_system_player)
	private CheckBox useSystemPlayerCheckBox;
	@ViewId(R.id.play_video_isType)
	private CheckBox videoTypeCheckBox;
	@ViewId(R.id.play_video_domain)
	private CheckBox videoDomainCheckBox;
	@ViewId(R.id.play_show_pointime)
	private CheckBox showPointTimeCheckBox;
	@ViewId(R.id.play_model)
	private TextView playModelText;
	/** 画面色度 */
	@ViewId(R.id.tv_chrominance)
	private TextView chrominanceText;
	@ViewId(R.id.rl_chrominance)
	private RelativeLayout chrominanceLayout;
	/** 默认播放模式 */
	@ViewId(R.id.play_default)
	private RelativeLayout defaultPlayLayout;
	@ViewId(R.id.player_select_layout)
	private RelativeLayout playerSelectLayout;
	/** 变速插件 */
	@ViewId(R.id.speedup_status_tv)
	private TextView speedupStatusText;
	@ViewId(R.id.speedup_rl)
	private RelativeLayout speedupLayout;

	// 硬件加速
	@ViewId(R.id.rl_hardware_speedup)
	private RelativeLayout hardwareSpeedupLayout;
	@ViewId(R.id.hardware_speedup_display)
	private CheckBox hardwareSpeedupCheckBox;

	@ViewId(R.id.player_select_linetwo)
	private View playerSelectLineTwo;

	@ViewId(R.id.rl_jiangyi_background_color)
	private RelativeLayout jiangyiBackgroundColorLayout;
	@ViewId(R.id.tv_jiangyi_background_color)
	private TextView jiangyiBackgroundColorText;
	@ViewId(R.id.rl_jiangyi_text_size)
	private RelativeLayout jiangyiTextSizeLayout;
	@ViewId(R.id.tv_jiangyi_text_size)
	private TextView jiangyiTextSizeText;

	public boolean downloadRequested = false;

	// uptime of the last clicks; six clicks within one second unlock the backup player
	long[] clickTimes = new long[6];

	@Override
	protected boolean isAutoBind() {
		return false;
	}

	@Override
	public void bindViewEvents() {
		playerSelectLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shifts the window left, dropping the oldest time, then stores the current uptime
				// in the last slot, so clickTimes[0] holds the time from five clicks back.
				// Example: clicks at 5000, 5150, 5300, 5450, 5600 and 5750 ms leave clickTimes[0]
				// at 5000, and 5750 − 5000 = 750 ≤ 1000 unlocks. A sixth click at 6100 instead
				// gives 1100 and does nothing.
				System.arraycopy(clickTimes, 1, clickTimes, 0,
						clickTimes.length - 1);
				clickTimes[clickTimes.length - 1] = SystemClock.uptimeMillis();
				// The array is not cleared after a match, so a seventh click still inside the
				// window triggers the unlock again.
				if (SystemClock.uptimeMillis() - clickTimes[0] <= 1000) {
					ToastUtil.showToast(getView().getContext(), ToastUtil.ToastType.SUCC,
							"已开启备用播放器");
					// Forces the Vitamio player on and the system player off. It then shows the
					// same Vitamio rows and hides the hardware acceleration row, exactly as
					// refreshSettings does when Vitamio is active.
					MedfyPreferences.getInstance().setPlayVitamio(true);
					MedfyPreferences.getInstance().setUseSysMediaPlayer(false);
					useSystemPlayerCheckBox.setChecked(false);
					chrominanceLayout.setVisibility(View.VISIBLE);
					speedupLayout.setVisibility(View.VISIBLE);
					playerSelectLineTwo.setVisibility(View.VISIBLE);
					hardwareSpeedupLayout.setVisibility(View.GONE);
				}
			}
		});

		speedupLayout.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Checks run in order: a running download service wins, then CPU support, then
				// whether the player library is present, then whether Vitamio.hasLibARM reports
				// its file. Only after all of these does it start a download, and only if online.
				if (SignatureUtils.isServiceRunning(
						AddonDownloadService.class.getName(), context)) {
					ToastUtils.showCenteredLong(context,
							R.string.player_download_speed_on);
				} else {
					if (!CPUUtils.isVitamioSupport()) {
						ToastUtil.showToast(context, ToastUtil.ToastType.WARNING,
								R.string.setting_not_support_speed_plugin);
					} else {
						if (Vitamio.hasLibPlayer(context)) {
							speedupStatusText
									.setText(R.string.setting_speed_plugin_install);
							ToastUtil.showToast(context, ToastUtil.ToastType.SUCC,
									R.string.setting_speed_plugin_install);
						} else if (!Vitamio.hasLibPlayer(context)
								&& Vitamio.hasLibARM(context)) {
							/* 已下载vitamio包，通知安装 */
							sendDownloadCommand(8);
							ToastUtils.showCenteredShort(context, "开始安装变速插件");
						} else if (NetworkUtils.isNetworkAvailable(context)) {
							// Set only on this branch, before the service starts. The service
							// receives the library path reported by Vitamio.
							downloadRequested = true;
							Intent i = new Intent(context,
									AddonDownloadService.class);
							i.putExtra("vitamioLibARMPath",
									Vitamio.getLibARMPath(context));
							context.startService(i);
						} else {
							ToastUtil.showToast(context, ToastUtil.ToastType.WARNING,
									R.string.global_no_internet);
						}
					}
				}

			}
		});

		defaultPlayLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The preselected item is the stored index, 0 for video and 1 for audio; any
				// choice other than 0 is saved as 1. Picking an item saves it and closes the
				// dialog at once, and Cancel changes nothing.
				new AlertDialog.Builder(context)
						.setTitle("请选择默认播放模式")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setSingleChoiceItems(
								new String[] { "视频", "音频" },
								MedfyPreferences.getInstance().getMediaCheck(),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										if (which == 0) {
											MedfyPreferences.getInstance()
													.setMediaCheck(0);
											playModelText.setText("视频");
										} else {
											MedfyPreferences.getInstance()
													.setMediaCheck(1);
											playModelText.setText("音频");
										}
										dialog.dismiss();
									}
								}).setNegativeButton("取消", null).show();
			}
		});

		chrominanceLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same pattern for chrominance: index 0 stores RGB565 and labels it 16-bit, and
				// anything else stores 1 and labels it 32-bit. These match the labels
				// refreshSettings shows.
				new AlertDialog.Builder(context)
						.setTitle("请选择画面色度")
						.setIcon(android.R.drawable.ic_dialog_info)
						.setSingleChoiceItems(
								new String[] { "RGB565(16位)", "RGBA8888(32位)" },
								MedfyPreferences.getInstance().getChrominance(),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										if (which == 0) {
											MedfyPreferences.getInstance()
													.setChrominance(0);
											chrominanceText.setText("16位");
										} else {
											MedfyPreferences.getInstance()
													.setChrominance(1);
											chrominanceText.setText("32位");
										}
										dialog.dismiss();
									}
								}).setNegativeButton("取消", null).show();
			}
		});

		// 设置硬件加速
		hardwareSpeedupCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean action) {
						// Inverted mapping: checking hardware acceleration turns RGB display off,
						// and refreshSettings checks this box only when RGB display is off.
						if (action) {
							MedfyPreferences.getInstance().setUseRgbDisplay(
									false);
						} else {
							MedfyPreferences.getInstance().setUseRgbDisplay(true);
						}
					}
				});
	}

	/** 通知下载变速包 */
	private void sendDownloadCommand(int c) {
		// Sends an implicit broadcast with the action string and an int extra named cmd; nothing
		// here checks whether any receiver handled it.
		Intent i = new Intent();
		i.setAction("com.obdera.libarm.downlaod");
		i.putExtra("cmd", c);
		context.sendBroadcast(i);
	}

	public SettingPlayView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Needs the views bound first, since every view field is used directly. Each branch reads a
	 * preference and sets the matching check box or label; any listener already bound then fires
	 * and stores the value it was given.
	 */
	public void refreshSettings() {
		if (MedfyPreferences.getInstance().isUseSysMediaPlayer()) {
			useSystemPlayerCheckBox.setChecked(true);
		} else {
			useSystemPlayerCheckBox.setChecked(false);
		}
		if (MedfyPreferences.getInstance().getMediaCheck() == 0) {
			playModelText.setText(R.string.setting_play_video);
		} else {
			playModelText.setText(R.string.setting_play_audio);
		}
		// A negative stored chrominance leaves the label empty. A value of 1 shows 32-bit, and any
		// other non-negative value shows 16-bit.
		if (MedfyPreferences.getInstance().getChrominance() >= 0) {
			if (1 == MedfyPreferences.getInstance().getChrominance()) {
				chrominanceText.setText("32位");
			} else {
				chrominanceText.setText("16位");
			}
		} else
			chrominanceText.setText("");

		if (MedfyPreferences.getInstance().isUseRgbDisplay()) {
			hardwareSpeedupCheckBox.setChecked(false);
		} else {
			hardwareSpeedupCheckBox.setChecked(true);
		}

		if (MedfyPreferences.getInstance().isPlayCheck()) {
			playCheckBox.setChecked(true);
		} else {
			playCheckBox.setChecked(false);
		}

		if ("1".equals(MedfyPreferences.getInstance().getPlayVideoType())) {
			videoTypeCheckBox.setChecked(true);
		} else {
			videoTypeCheckBox.setChecked(false);
		}

		if (PlayerPreferences.isVideoDomain()) {
			videoDomainCheckBox.setChecked(true);
		} else {
			videoDomainCheckBox.setChecked(false);
		}

		if (MedfyPreferences.getInstance().getPlayPointTime()) {
			showPointTimeCheckBox.setChecked(true);
		} else {
			showPointTimeCheckBox.setChecked(false);
		}

		// The Vitamio-only rows (chrominance, speed plugin, divider) are shown when the config
		// property isAcc is the string true or Vitamio is preferred. The hardware acceleration row
		// is shown only in the opposite case.
		if (ConfigManager.getInstance().getProperties().getProperty("isAcc")
				.equals("true")
				|| MedfyPreferences.getInstance().isPlayVitamio()) {
			chrominanceLayout.setVisibility(View.VISIBLE);
			speedupLayout.setVisibility(View.VISIBLE);
			playerSelectLineTwo.setVisibility(View.VISIBLE);
			hardwareSpeedupLayout.setVisibility(View.GONE);
		} else {
			chrominanceLayout.setVisibility(View.GONE);
			speedupLayout.setVisibility(View.GONE);
			playerSelectLineTwo.setVisibility(View.GONE);
			hardwareSpeedupLayout.setVisibility(View.VISIBLE);
		}
		if (Vitamio.hasLibPlayer(context)) {
			speedupStatusText.setText(R.string.setting_speed_plugin_install);
		} else {
			speedupStatusText.setText(R.string.setting_speed_plugin_uninstall);
		}

		int speed = PlayerPreferences.getJiangyiTextSize();
		// Only the five stored sizes 40, 70, 100, 130 and 160 set a label. Any other value leaves
		// the label as the layout or a prior call left it.
		if (40 == speed) {
			jiangyiTextSizeText.setText("超小");
		}
		if (70 == speed) {
			jiangyiTextSizeText.setText("小");
		}
		if (100 == speed) {
			jiangyiTextSizeText.setText("中");
		}
		if (130 == speed) {
			jiangyiTextSizeText.setText("大");
		}
		if (160 == speed) {
			jiangyiTextSizeText.setText("超大");
		}
		String color = PlayerPreferences.getJiangyiBackgroundColor();
		// Likewise, only these four colour strings set a label, and they are compared
		// case-sensitively. Another value, or the same value in different case, leaves the label
		// unchanged.
		if ("#ecedee".equals(color)) {
			jiangyiBackgroundColorText.setText("白色");
		}
		if ("#ffdbbd".equals(color)) {
			jiangyiBackgroundColorText.setText("橙色");
		}
		if ("#e5ffae".equals(color)) {
			jiangyiBackgroundColorText.setText("浅绿色");
		}
		if ("#baffee".equals(color)) {
			jiangyiBackgroundColorText.setText("浅蓝色");
		}

		if (MedfyPreferences.getInstance().isUseExamCheck()) {
			useExamCheckBox.setChecked(true);
		} else {
			useExamCheckBox.setChecked(false);
		}
	}

	public void bindListeners() {
		// Each listener here writes its preference as soon as the box changes, with no
		// confirmation or rollback.
		useSystemPlayerCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean action) {
						if (action) {
							MedfyPreferences.getInstance()
									.setUseSysMediaPlayer(true);
						} else {
							MedfyPreferences.getInstance().setUseSysMediaPlayer(
									false);
						}
					}
				});

		videoTypeCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean action) {
						if (action) {
							// Unsupported CPUs get a warning, but the choice is still stored.
							if (!CPUUtils.checkFeature()) {
								ToastUtil.showToast(context, ToastUtil.ToastType.WARNING,
										R.string.setting_not_support_hd);
							}
							// Stored as the string "1" or "0"; refreshSettings checks the box only
							// for exactly "1".
							MedfyPreferences.getInstance().setPlayVideoType("1");
						} else {
							MedfyPreferences.getInstance().setPlayVideoType("0");
						}
					}
				});

		videoDomainCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean action) {
						if (action) {
							PlayerPreferences.setVideoDomain(true);
						} else {
							PlayerPreferences.setVideoDomain(false);
						}
					}
				});

		showPointTimeCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean action) {
						if (action) {
							MedfyPreferences.getInstance().setPlayPointTime(Boolean.valueOf(true));
						} else {
							MedfyPreferences.getInstance().setPlayPointTime(
									Boolean.valueOf(false));
						}
					}
				});

		playCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean action) {
						if (action) {
							MedfyPreferences.getInstance().setPlayCheck(true);
						} else {
							MedfyPreferences.getInstance().setPlayCheck(false);
						}
					}
				});

		useExamCheckBox
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean action) {
						if (action) {
							MedfyPreferences.getInstance().setUseExamCheck(true);
						} else {
							MedfyPreferences.getInstance()
									.setUseExamCheck(false);
						}
					}
				});
	}

	public void setSpeedupStatus(CharSequence text) {
		// Lets callers outside this view replace the speed plugin status text through the base
		// helper.
		setText(speedupStatusText, text);
	}

	/** 设置系统播放器开关 */
	public void setUseSystemPlayer(boolean on) {
		useSystemPlayerCheckBox.setChecked(on);
	}

	/**
	 * Makes the two rows visible through the base helper; refreshSettings fills their labels but
	 * never changes their visibility.
	 */
	public void showJiangyiLayouts() {
		show(jiangyiBackgroundColorLayout, jiangyiTextSizeLayout);
	}
}
