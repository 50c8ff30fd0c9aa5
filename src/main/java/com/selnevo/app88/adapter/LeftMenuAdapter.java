/*
 * Binds a list of topics to left menu rows and uses a view holder so recycled rows skip the view
 * lookups. The sort flag and the selected index are plain fields. Each setter calls
 * notifyDataSetChanged, so the visible rows redraw with the drag handle or the highlight. The list
 * is held by reference, and remove and insert change it in place.
 */
package com.selnevo.app88.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnevo.app88.R;
import com.selnevo.app88.entity.Topic;

import java.util.ArrayList;

/**
 * Topics of the left menu. In sort mode each row shows its drag handle; the selected row is
 * highlighted when showSelect is true.
 */
public class LeftMenuAdapter extends BaseAdapter {

	Context context;
	LayoutInflater inflater;
	boolean showSelect;
	boolean sort = false;
	/**
	 * A row index, not a topic; remove and insert do not shift it, so the highlight stays on the
	 * same position.
	 */
	int selecteItem = 0;

	ArrayList<Topic> topics = new ArrayList<Topic>();

	static class Holder {
		TextView title;
		ImageView dragHandle;
	}

	public LeftMenuAdapter(Context context, boolean showSelect) {
		this.context = context;
		this.showSelect = showSelect;
		inflater = LayoutInflater.from(context);
	}

	public void setTopics(ArrayList<Topic> topics) {
		// A null list becomes empty so getCount never fails. The given list is kept, not copied,
		// so later changes by the caller show after the next notify.
		this.topics = topics == null ? new ArrayList<Topic>() : topics;
		notifyDataSetChanged();
	}

	/**
	 * Returns the live list, so a caller can read the dragged order directly.
	 */
	public ArrayList<Topic> getTopics() {
		return topics;
	}

	public void setSelectItem(int selecteItem) {
		this.selecteItem = selecteItem;
		notifyDataSetChanged();
	}

	public int getSelecteItem() {
		return selecteItem;
	}

	public void remove(Topic topic) {
		// Removes the first topic equal to the argument; nothing changes if none matches.
		topics.remove(topic);
		notifyDataSetChanged();
	}

	public void insert(Topic topic, int position) {
		// Follows ArrayList.add rules: position may run from 0 to size, otherwise
		// IndexOutOfBoundsException.
		topics.add(position, topic);
		notifyDataSetChanged();
	}

	public boolean isSort() {
		return sort;
	}

	public void setSort(boolean sort) {
		this.sort = sort;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return topics.size();
	}

	@Override
	public Topic getItem(int position) {
		return topics.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.left_menu_item, parent, false);
			holder = new Holder();
			holder.title = (TextView) convertView.findViewById(R.id.title);
			holder.dragHandle = (ImageView) convertView.findViewById(R.id.drag_handle);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		holder.title.setText(topics.get(position).getTitle());
		holder.dragHandle.setVisibility(sort ? View.VISIBLE : View.GONE);
		// Highlighting needs both the constructor flag and a match with the selected index.
		if (showSelect && position == selecteItem) {
			convertView.setBackgroundResource(R.drawable.board_left_selected);
			holder.title.setTextColor(context.getResources().getColor(R.color.main_bottom));
		} else {
			// A recycled row may still carry the selected look, so non-selected rows reset both
			// the background and the text color.
			convertView.setBackgroundColor(Color.TRANSPARENT);
			holder.title.setTextColor(context.getResources().getColor(R.color.gray_text));
		}
		return convertView;
	}
}
