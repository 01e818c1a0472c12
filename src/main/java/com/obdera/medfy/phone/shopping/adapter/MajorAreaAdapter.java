/*
 * Lists major or area entries as plain text rows sorted by each entry's sort letter, and maps
 * between letter codes and row positions for SectionIndexer. updateMajors replaces the whole
 * content, sorts it and redraws. getView builds each row in code, with height, padding and text
 * size given in dp.
 */
package com.obdera.medfy.phone.shopping.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.obdera.medfy.phone.shopping.entity.MajorAreaItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 地区和类别适配器
 */

public class MajorAreaAdapter extends BaseAdapter implements SectionIndexer {

    /** 数据项 */
    private List<MajorAreaItem> majors;
    private Context context;

    public MajorAreaAdapter(Context context) {
        this.context = context;
        // The adapter owns this list; updateMajors copies entries into it, so later changes to the
        // caller's list are not seen.
        majors = new ArrayList<MajorAreaItem>();
    }

    /**
     * 更新内容项
     */
    public void updateMajors(List<MajorAreaItem> items) {
        majors.clear();
        majors.addAll(new ArrayList<MajorAreaItem>(items));
        // "@" goes before everything and "#" after everything, other letters follow
        // String.compareTo; letters B, #, A, @ sort to @, A, B, #.
        Comparator<MajorAreaItem> comparator = new Comparator<MajorAreaItem>() {
            public int compare(MajorAreaItem majorItem1, MajorAreaItem majorItem2) {
                if (majorItem1.sortLetter.equals(majorItem2.sortLetter)) {
                    return 0;
                } else if (majorItem1.sortLetter.equals("@") || majorItem2.sortLetter.equals("#")) {
                    return -1;
                } else if (majorItem1.sortLetter.equals("#") || majorItem2.sortLetter.equals("@")) {
                    return 1;
                } else {
                    return majorItem1.sortLetter.compareTo(majorItem2.sortLetter);
                }
            }
        };
        // Collections.sort is stable, so entries sharing a letter keep their order from items.
        Collections.sort(majors, comparator);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return majors.size();
    }

    @Override
    public Object getItem(int arg0) {
        return majors.get(arg0);
    }

    @Override
    public long getItemId(int arg0) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MajorAreaItem item = majors.get(position);
        // A new TextView is built on every call; convertView is not reused.
        TextView textView = new TextView(context);
        textView.setHeight(dpToPx(context, 45));
        textView.setPadding(dpToPx(context, 15), textView.getPaddingTop(),
                textView.getPaddingRight(), textView.getPaddingBottom());
        textView.setGravity(Gravity.CENTER_VERTICAL);

        textView.setBackgroundColor(Color.WHITE);
        textView.setTextColor(Color.BLACK);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
        textView.setText(item.courseEduName);
        return textView;
    }

    /**
     * Scales dp by densityDpi / 160 and truncates: at 480 dpi, 45 dp gives 45 * 3 = 135 px.
     */
    public static int dpToPx(Context context, float dp) {
        return (int) (dp * (context.getResources().getDisplayMetrics().densityDpi / 160f));
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    /**
     * Returns the first row whose upper-cased first letter has char code sectionIndex, so 65 finds
     * the first row starting with A or a; -1 when no row matches.
     */
    @Override
    public int getPositionForSection(int sectionIndex) {
        for (int i = 0; i < getCount(); i++) {
            if (majors.get(i).sortLetter.toUpperCase().charAt(0) == sectionIndex) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // Returns the char code of the first letter as stored, without upper-casing.
        return majors.get(position).sortLetter.charAt(0);
    }
}
