/*
 * Screen whose only own work is setting its title to 查看报告 once the base title activity has been
 * created.
 */
package com.obdera.medfy.phone.course.ui;

import android.os.Bundle;

import com.obdera.medfy.phone.app.ui.BaseTitleActivity;

/**
 * 查看报告：登录页以key_intent=value_course_report登录成功后打开
 */
public class ReportActivity extends BaseTitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("查看报告");
	}
}
