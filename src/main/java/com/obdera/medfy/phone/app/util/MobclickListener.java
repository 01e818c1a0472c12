/*
 * Sends a Umeng analytics event and a debug log entry for clicks on views, adapter items and
 * expandable-list children, all under one shared event name.
 */
package com.obdera.medfy.phone.app.util;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.umeng.analytics.MobclickAgent;

public class MobclickListener implements View.OnClickListener, AdapterView.OnItemClickListener,
        ExpandableListView.OnChildClickListener {

    private Context context;
    /**
     * With the one-argument constructor this stays empty until setEventName is called, so clicks
     * report an empty event name.
     */
    private String eventName = "";

    public MobclickListener(Context context) {
        this.context = context;
    }

    public MobclickListener(Context context, String eventName) {
        this.context = context;
        this.eventName = eventName;
    }

    /*=====================================友盟事件======================*/
    @Override
    public void onClick(View view) {
        MobclickAgent.onEvent(context, eventName);
        Log.d("MobclickListener", eventName);
    }

    /**
     * 设置事件
     */
    public void setEventName(String eventName) {
        // Later clicks through any of the three listener methods report the new name.
        this.eventName = eventName;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        MobclickAgent.onEvent(context, eventName);
        Log.d("MobclickListener", eventName);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition,
                                int childPosition, long id) {
        MobclickAgent.onEvent(context, eventName);
        Log.d("MobclickListener", eventName);
        // Returning true marks the child click as handled.
        return true;
    }

}
