/*
 * Supplies list rows for a list of MenstualDisaseEntity items, each showing the entity's test name
 * with an icon and text colour chosen by whether HealthDBService reports that test as clicked for
 * the keyword given at construction. Rows are inflated once and then reused through a
 * DiseaseViewHolder stored in the view's tag. The clicked lookup runs on every bind, so the row's
 * look follows the database's current state each time the list redraws. setEntities only swaps the
 * list reference and does not refresh the view, so a separate notifyDataSetChanged call is needed
 * to redraw.
 */
package com.obdera.medfy.phone.health.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdera.medfy.phone.R;
import com.obdera.medfy.phone.health.entity.MenstualDisaseEntity;
import com.obdera.medfy.phone.health.service.HealthDBService;

import java.util.List;

public class MenstrualDiseaseAdapter extends BaseAdapter {
    private LayoutInflater inflater;
    private List<MenstualDisaseEntity> entities;
    private Context context;
    private String keyword;
    private HealthDBService dbService;
    public MenstrualDiseaseAdapter(Context context,
                          List<MenstualDisaseEntity> entities,String keyword) {
        this.inflater = LayoutInflater.from(context);
        this.entities = entities;
        this.context = context;
        this.keyword = keyword;
        // One service instance per adapter, queried once for every row bind in getView.
        dbService = new HealthDBService(context);
    }

    /**
     * 设置adapter的数据
     */
    public void setEntities(List<MenstualDisaseEntity> entities) {
        this.entities = entities;
    }

    public int getCount() {
        return entities.size();
    }

    public Object getItem(int position) {
        return entities.get(position);
    }

    public long getItemId(int position) {
        // The id is just the position, so ids change when the list is reordered or replaced.
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        DiseaseViewHolder diseaseViewHolder = null;
        // A null convertView means no recycled row is available, so a new one is inflated and its
        // child views are looked up once and cached in the tag.
        if (convertView == null) {
            diseaseViewHolder = new DiseaseViewHolder();
            convertView = inflater.inflate(
                    R.layout.nvren_menutual_disase_exam_item, null);
            diseaseViewHolder.nameView = (TextView) convertView
                    .findViewById(R.id.teseinfo_item_textview);
            diseaseViewHolder.leftIcon = (ImageView) convertView
                    .findViewById(R.id.leftimg);
            convertView.setTag(diseaseViewHolder);
        } else {
            diseaseViewHolder = (DiseaseViewHolder) convertView.getTag();
        }
        MenstualDisaseEntity entity = entities.get(position);
        if (diseaseViewHolder != null && diseaseViewHolder.nameView != null) {
            diseaseViewHolder.nameView.setText(entities.get(position).getTestname());
            // Both branches set the icon and the text colour, so a recycled row never keeps the
            // clicked look of the row it showed before.
            if(dbService.isTestClicked(entity, keyword)){
            	diseaseViewHolder.leftIcon.setImageResource(R.drawable.nvren_list_leftyellowsign);
        		diseaseViewHolder.nameView.setTextColor(context.getResources().getColor(R.color.common_clicked));
            }else{
            	diseaseViewHolder.leftIcon.setImageResource(R.drawable.nvren_list_leftred);
        		diseaseViewHolder.nameView.setTextColor(context.getResources().getColor(R.color.commom_notclicked));
            }
        }
        return convertView;
    }

    /**
     * Caches the two child views of one row so getView skips findViewById on reuse.
     */
    class DiseaseViewHolder {
        private ImageView leftIcon;
        private TextView nameView;
    }
}
