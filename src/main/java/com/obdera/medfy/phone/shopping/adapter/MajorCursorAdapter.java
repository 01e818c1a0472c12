/*
 * Binds cursor rows to the shopping_major_item layout, rendering each major name's HTML markup and
 * putting the major id on the text view's tag.
 */
package com.obdera.medfy.phone.shopping.adapter;

import android.content.Context;
import android.database.Cursor;
import android.text.Html;
import android.view.View;
import android.widget.ResourceCursorAdapter;
import android.widget.TextView;

import com.obdera.medfy.phone.R;

public class MajorCursorAdapter extends ResourceCursorAdapter {

    public MajorCursorAdapter(Context context, Cursor c, boolean autoQuery) {
        super(context, R.layout.shopping_major_item, c, autoQuery);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The cursor must provide major_id and major_name columns, plus the _id column every
        // CursorAdapter needs.
        TextView textView = (TextView) view.findViewById(R.id.major_name);
        textView.setTag(cursor.getInt(cursor.getColumnIndex("major_id")));
        textView.setText(Html.fromHtml(cursor.getString(
                cursor.getColumnIndex("major_name")).trim()));
    }

}
