/*
 * Shows the lecture notes for one video. initData reads the video name, courseware id and url,
 * video id and download path from the intent, and initViews puts the name in the title bar.
 * initEvents passes the other values to a new PaperForClass view and places that view inside
 * paperLayout.
 */
package com.obdera.medfy.phone.course.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdera.classroom.cdelplayer.paper.PaperForClass;
import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.utils.ViewUtils;
import com.obdera.medfy.phone.R;

public class PaperActivity extends BaseActivity implements View.OnClickListener {

	private TextView titleView;
	private TextView leftButton;
	private LinearLayout paperLayout;
	private PaperForClass paper;

	private String videoName;
	private String downloadPath;
	private String videoId;

	private String cwareId;
	private String cwareUrl;

	@Override
	protected void initContentView() {
		setContentView(R.layout.paper_layout);
	}

	@Override
	protected void initData() {
		videoName = getIntent().getStringExtra("videoName");
		cwareId = getIntent().getStringExtra("cwareID");
		cwareUrl = getIntent().getStringExtra("cwareUrl");
		videoId = getIntent().getStringExtra("videoID");
		downloadPath = getIntent().getStringExtra("downloadPath");
	}

	@Override
	protected void initViews() {
		titleView = (TextView) findViewById(R.id.bar_title);
		leftButton = (TextView) findViewById(R.id.bar_left);
		ViewUtils.expandTouchArea(leftButton, 80, 80, 80, 80);
		paperLayout = (LinearLayout) findViewById(R.id.paperLayout);
		titleView.setText(videoName);
	}

	@Override
	protected void initListeners() {
		leftButton.setOnClickListener(this);
	}

	@Override
	protected void initEvents() {
		// The paper view is initialised and told to load before it is attached. It is shown only
		// after addView, where it fills paperLayout in both directions.
		paper = new PaperForClass(activity);
		paper.init(cwareId, cwareUrl, videoId, downloadPath);
		paper.loadPaper();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		paperLayout.addView(paper, params);
		paper.showPaper();
	}

	@Override
	public void onClick(View v) {
		// Only the back button has a click listener, and it just closes the screen.
		switch (v.getId()) {
		case R.id.bar_left:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void releaseResources() {

	}
}
