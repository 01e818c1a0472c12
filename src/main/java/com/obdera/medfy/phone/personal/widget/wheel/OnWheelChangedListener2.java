/*
 * Callback the wheel calls after its current item changes, with the previous index and the new
 * index.
 */
package com.obdera.medfy.phone.personal.widget.wheel;

/**
 * 滚轮当前项改变的监听
 */
public interface OnWheelChangedListener2 {

	void onChanged(WheelView wheel, int oldValue, int newValue);
}
