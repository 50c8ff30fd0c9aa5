/*
 * Shows the application's search history strings one per row and keeps no copy of its own.
 */
package com.selnevo.app88.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.selnevo.app88.MoFangApplication;
import com.selnevo.app88.R;

/**
 * 搜索历史列表。每次都从 MoFangApplication 读最新的历史，所以 notifyDataSetChanged 就能显示增删。
 */
public class SearchHistoryAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;

	public SearchHistoryAdapter(Context mContext) {
		this.context = mContext;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Reads the shared list on every call, so the count and the items always come from the
		// same current list.
		return MoFangApplication.application.getSearchHistory().size();
	}

	@Override
	public String getItem(int position) {
		return MoFangApplication.application.getSearchHistory().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates only when no recycled row is given; the text is set on every bind.
			convertView = inflater.inflate(R.layout.search_history_item, parent, false);
		}
		((TextView) convertView.findViewById(R.id.search_history_text)).setText(getItem(position));
		return convertView;
	}
}
