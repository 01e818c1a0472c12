package com.obdera.frame.extra;

import android.view.View;

import java.util.Observable;

/**
 * 可展开列表项的Holder基类,继承自<code>Observable</code>
 * 
 * @param <Group>
 *            组类型
 * @param <Child>
 *            子类型
 * 
 */
public abstract class ItemHolder2<Group, Child> extends Observable {
    /** 组的下标位置 */
    protected int groupIndex = 0;
    /** 子的下标位置 */
    protected int childIndex = 0;
    /** 该标记的组是否被展开 */
    protected boolean expanded = false;
    /** 相关联的组对象 */
    protected Group group;
    /** 相关联的子对象 */
    protected Child child;
    /** 相关联的视图 */
    protected View view;
    /**
     * @param view
     *            设置关联的ItemView
     */
    public ItemHolder2(View view) {
        // The holder is stored as the view's tag so it can be recovered from the view. A null view
        // is accepted and gets no tag.
        this.view = view;
        if (null != view) {
            this.view.setTag(this);
        }
    }

    /**
     * @return 返回关联的View.
     */
    public View getView() {
        return view;
    }

    /**
     * @param group 设置组对象
     * @param child 设置子对象
     */
    public void setItem(Group group, Child child) {
        this.group = group;
        this.child = child;
    }

    /**
     * @param group 组的下标位置
     * @param child 子的下标位置
     */
    public void setIndexes(int group, int child) {
        // Indexes are stored as given, with no range check.
        this.childIndex = child;
        this.groupIndex = group;
    }
}
