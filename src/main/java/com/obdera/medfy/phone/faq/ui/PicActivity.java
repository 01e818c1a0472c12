/*
 * Lists the device's image albums, which ImageManager provides as buckets. Tapping one opens
 * ImageGridActivity with that album's images and the caller's "flag" passed through unchanged. The
 * activity publishes itself in the static instance field, so the grid screen can finish it once
 * the selection is confirmed.
 */
package com.obdera.medfy.phone.faq.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.faq.adapter.AlbumAdapter;
import com.obdera.medfy.phone.faq.entity.ImageBucket;
import com.obdera.medfy.phone.utils.ImageManager;

import java.io.Serializable;
import java.util.List;

public class PicActivity extends AppBaseActivity {
	private ListView albumListView;
	private AlbumAdapter bucketAdapter;
	ImageManager imageManager;
	List<ImageBucket> imageBuckets;
	public static Bitmap previewBitmap;
	/**
	 * Static so ImageGridActivity can close this screen once a selection is made. It is set in
	 * onCreate and cleared when it is destroyed finishing.
	 */
	public static PicActivity instance = null;
	private int flag;
	private Button backButton;
	private TextView titleView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Not used here, only forwarded to each ImageGridActivity this screen starts.
		flag = getIntent().getIntExtra("flag", 0);
		instance = this;
		initAlbumList();
	}

	@Override
	protected void initContentView() {
		super.initContentView();
		setContentView(R.layout.nvren_ablum_layout);
	}

	@Override
	protected void initData() {
		super.initData();
		imageManager = ImageManager.getInstance();

		imageManager.init(getApplicationContext());
		// The bucket list drives both the adapter rows and the position lookup in
		// itemClickListener.
		imageBuckets = imageManager.getImageBuckets(false);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared ImageManager reference, as ImageGridActivity does.
		ImageManager.instance = null;
		// The identity check stops an older PicActivity being destroyed from wiping out a newer
		// one that has already set instance.
		if (instance == this && isFinishing()) {
			instance = null;
		}
	}

	@Override
	protected void initViews() {
		super.initViews();

		backButton = (Button) findViewById(R.id.backButton);
		titleView = (TextView) findViewById(R.id.titleTextView);
		albumListView = (ListView) findViewById(R.id.ablums_listview);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		backButton.setOnClickListener(this);
		albumListView.setOnItemClickListener(itemClickListener);
	}
	/**
	 * Uses the view fields and imageBuckets, so it relies on them being assigned before onCreate
	 * calls it.
	 */
	private void initAlbumList() {
		backButton.setVisibility(View.VISIBLE);
		titleView.setText("照片");
		titleView.setVisibility(View.VISIBLE);
		bucketAdapter = new AlbumAdapter(this, imageBuckets);

		albumListView.setAdapter(bucketAdapter);

	}

	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			Intent intent = new Intent(PicActivity.this,ImageGridActivity.class);
			// The row position indexes imageBuckets directly, because the adapter was built from
			// that same list.
			intent.putExtra("imagelist", (Serializable) imageBuckets.get(position).imageList);
			intent.putExtra("flag", flag);
			startActivity(intent);
		}
	};

	public void onClick(View v) {
		super.onClick(v);

		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;

		default:
			break;
		}
	}
}
