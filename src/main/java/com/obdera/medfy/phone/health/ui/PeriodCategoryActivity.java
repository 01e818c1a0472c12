/*
 * Shows a list of categories and returns the one the user taps to the activity that started it.
 * The categories come from the Intent extra "categoryList" or, when that extra is absent, from
 * HealthDBService for the given "itemtype". Picking a row, or the "all" row, stores the choice as
 * the single checked category in the database. The result is returned under "category" together
 * with "code" 1.
 */
package com.obdera.medfy.phone.health.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obdera.frame.activity.BaseActivity;
import com.obdera.frame.utils.StringUtils;
import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.health.adapter.CategoryAdapter;
import com.obdera.medfy.phone.health.entity.Category;
import com.obdera.medfy.phone.health.service.HealthDBService;

import java.util.ArrayList;

/**
 * 分类列表页面
 */
public class PeriodCategoryActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private TextView actionView, titleText;
    private ListView categoryListView;
    private CategoryAdapter categoryAdapter;
    /**
     * The adapter wraps this same list object, so adding to it and then calling
     * notifyDataSetChanged is enough to refresh the ListView.
     */
    private ArrayList<Category> categories = new ArrayList<Category>();
    private HealthDBService healthDbService = new HealthDBService(this);
    private boolean selectAll;
    private RelativeLayout allView;
    /**
     * 分类全部显示的勾
     */
    private ImageView categoryImage;
    private String itemType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This method uses categoryImage, allView and categoryAdapter, so they must already be
        // assigned when super.onCreate returns.
        @SuppressWarnings("unchecked")
        ArrayList<Category> categoryList = (ArrayList<Category>) getIntent().getSerializableExtra("categoryList");
        // When the extra is absent, the "all" row shows its tick mark.
        selectAll = getIntent().getBooleanExtra("isSelectAll",true);
        itemType = getIntent().getStringExtra("itemtype");
        categoryImage.setVisibility(selectAll?View.VISIBLE:View.INVISIBLE);
        if (categoryList != null) {
            categories.addAll(categoryList);
        } else {
            categories.addAll(healthDbService.getCategoryList(itemType));
        }
        // categories is set when the field is created, so only an empty list hides the "all" row.
        if (categories == null || categories.size() == 0) {
            allView.setVisibility(View.GONE);
        } else {
            allView.setVisibility(View.VISIBLE);
        }
        categoryAdapter.notifyDataSetChanged();
    }

    @Override
    protected void initContentView() {
        setContentView(R.layout.nvren_period_category);
    }

    @Override
    protected void initData() {
        categoryAdapter = new CategoryAdapter(this, categories);
    }

    @Override
    protected void initViews() {
        actionView = (TextView) this.findViewById(R.id.actionButton);
        actionView.setVisibility(View.VISIBLE);
        actionView.setOnClickListener(this);
        actionView.setText("");
        actionView.setBackgroundResource(R.drawable.nvren_title_menu_selector);

        titleText = (TextView) this.findViewById(R.id.titleTextView);
        titleText.setText("分类查看");

        categoryListView = (ListView) findViewById(R.id.period_category_listview);
        categoryListView.setAdapter(categoryAdapter);
        allView = (RelativeLayout) findViewById(R.id.common_disase_allview);
        categoryImage = (ImageView) findViewById(R.id.common_disase_category_img);
    }

    @Override
    protected void releaseResources() {

    }

    @Override
    protected void initListeners() {
        categoryListView.setOnItemClickListener(this);
        allView.setOnClickListener(this);
    }

    @Override
    protected void initEvents() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The position is used directly as an index into categories, so the list must have no
        // header rows.
        Category category = categories.get(position);
        finishWithCategory(category);
    }

    private void finishWithCategory(Category category) {
        Intent intent = new Intent();
        Bundle bundle =new Bundle();
        bundle.putSerializable("category", category);
        bundle.putInt("code", 1);
        intent.putExtras(bundle);
        // All checked marks are cleared first, so at most one category stays checked. The "all"
        // choice has an empty id and leaves none checked.
        healthDbService.resetCategoryChecked();
        if(StringUtils.isNotEmpty(category.getId())){
            healthDbService.markCategoryChecked(category.getId());
        }
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    @Override
    public void onClick(View v) {
        // The menu button closes the page without calling setResult, so the caller receives the
        // default canceled result.
        switch (v.getId()) {
            case R.id.actionButton:
                finish();
                break;
            case R.id.common_disase_allview:
                Category ca = new Category();
                ca.setId("");
                finishWithCategory(ca);
                break;
        }
    }

}
