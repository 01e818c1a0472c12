package com.obdera.medfy.phone.app.entity;

import com.obdera.medfy.phone.app.adapter.ExpandableRecyclerAdapter;

/**
 * Common base for GroupItem and ChildItem. The position is handed straight to ExpandableRecyclerAdapter.ExpandableItem.
 */
public class ExpandableItem extends ExpandableRecyclerAdapter.ExpandableItem {

    public ExpandableItem(int position) {
        super(position);
    }


}
