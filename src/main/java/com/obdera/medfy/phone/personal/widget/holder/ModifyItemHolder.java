/*
 * Item holder that inflates the modify_item layout and keeps its et_modify input, which callers
 * reach through getEditText to read or fill the text.
 */
package com.obdera.medfy.phone.personal.widget.holder;

import android.content.Context;
import android.view.View;
import android.widget.EditText;

import com.obdera.frame.extra.ItemHolder2;
import com.obdera.medfy.phone.R;

public class ModifyItemHolder extends ItemHolder2<Object, Object> {

	/**输入框*/ 
	EditText modifyEditText;

	public ModifyItemHolder(Context context) {
		super(View.inflate(context, R.layout.modify_item, null));
		modifyEditText = (EditText) view.findViewById(R.id.et_modify);
	}

	public EditText getEditText(){
		return modifyEditText;
	}
}
