package com.obdera.frame.config;

/**
 * 主题颜色
 */
public class ThemeColors {
	/** 标题栏 */
	public static int titleBar = 0xFFFF8A00;
	/** 主色: 确认按钮、指示条 */
	public static int mainColor = 0xFFFF8A00;
	/** 选中、获得焦点 */
	public static int themeColor = 0xFFFF6600;
	/** 不可用的文字 */
	public static int disabledTextColor = 0xFF999999;
}
