/*
 * Shows the images of one album in a grid, passed in as the "imagelist" extra, and lets the user
 * pick some through AlbumGridAdapter. On confirm, it copies the picked paths into one of several
 * static image lists, and the "flag" extra decides which list. It then closes itself and the
 * PicActivity album screen. The adapter reports going over the limit by sending message 0 to
 * limitHandler, which shows a toast whose limit also depends on flag.
 */
package com.obdera.medfy.phone.faq.ui;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.faq.adapter.AlbumGridAdapter;
import com.obdera.medfy.phone.faq.entity.AddUploadImage;
import com.obdera.medfy.phone.faq.entity.ImageItem;
import com.obdera.medfy.phone.faq.view.ToastView;
import com.obdera.medfy.phone.faq.view.WjArticleFooterView;
import com.obdera.medfy.phone.health.ui.BabyPhotoTopicsActivity;
import com.obdera.medfy.phone.utils.ImageManager;

import java.util.ArrayList;
import java.util.List;

public class ImageGridActivity extends AppBaseActivity {
	private Button backButton;
	private TextView titleView;
	private TextView actionButton; 
	private GridView gridView;
	private AlbumGridAdapter adapter;
	private Button okButton;
	private ImageManager imageManager;
	private List<ImageItem> imageList;
	/**
	 * Chooses the destination list and the limit message. Values 1, 3, 4 and 5 have their own
	 * branches, and any other value, including the default 0, goes to ReplyActivity.imageList.
	 */
	private int flag;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read before initImageGrid, because the adapter built there receives flag.
		flag = getIntent().getIntExtra("flag", 0);
		
		initImageGrid();
	}

	@Override
	protected void initContentView() {
		super.initContentView();
		setContentView(R.layout.nvren_ablum_grid_layout);
	}

	@Override
	protected void initData() {
		super.initData();
		imageManager = ImageManager.getInstance();
		imageManager.init(getApplicationContext());
		// This is the album's image list, which PicActivity put into the intent as a Serializable.
		imageList = (List<ImageItem>) getIntent().getSerializableExtra("imagelist");
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the shared ImageManager reference when this screen goes away, as PicActivity's
		// onDestroy also does.
		ImageManager.instance = null;
	}

	@Override
	protected void initViews() {
		super.initViews();
		backButton = (Button) findViewById(R.id.backButton);
		titleView= (TextView) findViewById(R.id.titleTextView);
		gridView = (GridView) findViewById(R.id.gridview);
		actionButton= (TextView) findViewById(R.id.actionButton);
		okButton=(Button) findViewById(R.id.ok_bt);
	}

	@Override
	protected void initListeners() {
		super.initListeners();
		backButton.setOnClickListener(this);
		okButton.setOnClickListener(this);
		actionButton.setOnClickListener(this);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Only redraws the grid; the chosen paths are read later from
				// adapter.selectedPaths.
				adapter.notifyDataSetChanged();
			}

		});
	}

	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.backButton:
			finish();
			break;
		// The ok button and the title-bar action button both confirm the selection.
		case R.id.ok_bt:
		case R.id.actionButton:// 完成 
			ArrayList<String> imgPaths = new ArrayList<String>();
			// selectedPaths is a map, so the paths come out in the map's iteration order.
			for(String item : adapter.selectedPaths.values()) {
				imgPaths.add(item);
			}
			if (flag == 1) {
				// Each target list ends with an empty AddUploadImage; dropping it first and
				// re-adding it at 113 keeps it last, e.g. [a, empty] with two picks becomes [a,
				// p1, p2, empty].
				PostActivity.uploadImages.remove(PostActivity.uploadImages.size()-1);
				for(int i=0;i<imgPaths.size();i++){
					AddUploadImage image=new AddUploadImage();
					image.setPath(imgPaths.get(i));
					image.setUri(Uri.parse(imgPaths.get(i)));
					PostActivity.uploadImages.add(image);
				}
				PostActivity.uploadImages.add(new AddUploadImage());
			} else if(flag==3){
				
				// Here the trailing entry is removed only when the list is non-empty.
				if(WjArticleFooterView.lists.size() > 0)
					WjArticleFooterView.lists.remove(WjArticleFooterView.lists.size()-1);
				for(int i=0;i<imgPaths.size();i++){
					AddUploadImage image=new AddUploadImage();
					image.setPath(imgPaths.get(i));
					image.setUri(Uri.parse(imgPaths.get(i)));
					WjArticleFooterView.lists.add(image);
				}
				WjArticleFooterView.lists.add(new AddUploadImage());
				
			}
			else if(flag==4){ 
				
				if(ArticleActivity.uploadImages.size()>0){
					ArticleActivity.uploadImages.remove(ArticleActivity.uploadImages.size()-1);
				}
				for(int i=0;i<imgPaths.size();i++){
					AddUploadImage image=new AddUploadImage();
					image.setPath(imgPaths.get(i));
					image.setUri(Uri.parse(imgPaths.get(i)));
					ArticleActivity.uploadImages.add(image);
				}
				
				ArticleActivity.uploadImages.add(new AddUploadImage());
				
			}else if(flag==5){
				// For flag 5 the last entry is removed, but no empty entry is appended afterwards;
				// instead the post screen is opened with fixed forum extras.
				if(BabyPhotoTopicsActivity.selectedImages.size()>0){
					BabyPhotoTopicsActivity.selectedImages.remove(BabyPhotoTopicsActivity.selectedImages.size()-1);
				}
				for(int i=0;i<imgPaths.size();i++){
					AddUploadImage image=new AddUploadImage();
					image.setPath(imgPaths.get(i));
					image.setUri(Uri.parse(imgPaths.get(i)));
					BabyPhotoTopicsActivity.selectedImages.add(image);
				}
				Intent intent = new Intent(ImageGridActivity.this,PostActivity.class);
				intent.putExtra("forumid", "483");
				intent.putExtra("forumtitle","宝贝相册");
				startActivity(intent);
			}else{
				ReplyActivity.imageList.remove(ReplyActivity.imageList.size()-1);
				for(int i=0;i<imgPaths.size();i++){
					AddUploadImage image=new AddUploadImage();
					image.setPath(imgPaths.get(i));
					image.setUri(Uri.parse(imgPaths.get(i)));
					ReplyActivity.imageList.add(image);
				}
				ReplyActivity.imageList.add(new AddUploadImage());
			}
			
			// Closing the album list as well as this grid takes the user back past the whole
			// picker.
			PicActivity.instance.finish();
			finish();
			break;
		default:
			break;
		}
	}

	/**
	 * Dereferences the view fields and imageList, so they must already be assigned when onCreate
	 * calls this.
	 */
	private void initImageGrid() {
		actionButton.setText("完成");
		actionButton.setVisibility(View.VISIBLE);
		backButton.setVisibility(View.VISIBLE);
		titleView.setVisibility(View.VISIBLE);
		titleView.setText("照片");
		// A transparent selector hides the grid's default press highlight.
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// limitHandler is a field initializer, so it already exists here.
		adapter = new AlbumGridAdapter(this, imageList,limitHandler,flag);
		gridView.setAdapter(adapter);

		adapter.setSelectionListener(new AlbumGridAdapter.SelectionListener() {

			public void onCountChanged(int count) {
				// The label carries the live count, e.g. a count of 3 gives "完成(3)".
				okButton.setText("完成"+"("+count+")");
			}
		});
	}
	// Shows the upload limit when the adapter reports too many selected images
	Handler limitHandler = new Handler() { 
		@Override
		    public void handleMessage( 
		            Message msg) { 
		          // Message 0 means the selection went over the limit. flag 5 shows 10, flag 1
		          // shows PostActivity.maxImageCount minus one (a max of 10 shows 9), and every
		          // other flag shows 5.
		          switch (msg.what) { 
		            case 0: 
		            	if (flag==5) {
		            		new ToastView().toast(ImageGridActivity.this, R.drawable.nvren_pop_alert_btn, "亲，一次最多上传10张图片");	
						}else if(flag==1){
							new ToastView().toast(ImageGridActivity.this, R.drawable.nvren_pop_alert_btn, "亲，一次最多上传"+(PostActivity.maxImageCount-1)+"张图片");	
						}else{
							new ToastView().toast(ImageGridActivity.this, R.drawable.nvren_pop_alert_btn, "亲，一次最多上传5张图片");	
						}
		                break; 
		            default:
		                break;
		          } 
		    }; 
	};
}
