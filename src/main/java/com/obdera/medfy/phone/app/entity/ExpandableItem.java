package com.obdera.medfy.phone.app.entity;

import com.obdera.medfy.phone.app.adapter.ExpandableRecyclerAdapter;

/**
 * Common base for GroupItem and ChildItem. The position is handed straight to ListItem.
 */
public class ExpandableItem extends ExpandableRecyclerAdapter.ListItem {

    public ExpandableItem(int position) {
        super(position);
    }


}
