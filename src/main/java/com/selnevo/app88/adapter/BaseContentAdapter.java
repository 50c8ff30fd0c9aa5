/*
 * Declares the data contract shared by content list adapters, so screens can read, replace or
 * append a page without knowing the item type.
 */
package com.selnevo.app88.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 内容列表的适配器，数据可整体替换或追加（翻页）
 */
public abstract class BaseContentAdapter extends BaseAdapter {

	public abstract ArrayList<?> getData();

	public abstract void setData(ArrayList<?> mDatas);

	public abstract void addData(ArrayList<?> mDatas);
}
