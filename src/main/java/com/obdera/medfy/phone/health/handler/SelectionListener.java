package com.obdera.medfy.phone.health.handler;

/**
 * OptionAdapter calls onOptionSaved after each option tap has been saved.
 */
public interface SelectionListener {
	void onSelected(String testingid);

	void onOptionSaved();
}
