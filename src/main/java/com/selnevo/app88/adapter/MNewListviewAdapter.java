/*
 * Interleaves ad rows into a news list. getCount adds one row for every nine news after the first,
 * and getView turns every nonzero multiple of ten into an ad slot. getItem and getView map the
 * remaining positions back to news indexes with the same formula. A tap on a news row opens the
 * detail screen through open(), which subclasses override to change what is recorded and which id
 * is passed. setData replaces the list with a copy, and addData appends to it for paging.
 */
package com.selnevo.app88.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevo.app88.MoFangApplication;
import com.selnevo.app88.R;
import com.selnevo.app88.activity.NewsViewActivity;
import com.selnevo.app88.entity.MNew;
import com.selnevo.app88.util.AdUtil;
import com.selnevo.app88.util.DisplayUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * News list adapter with ad rows at 10, 20 and so on, the k-th once 9k + 1 news come before it.
 * Every other row maps back to a news index.
 */
public class MNewListviewAdapter extends BaseContentAdapter {

	Context context;
	LayoutInflater inflater;

	static class Holder {
		ImageView leftImage;
		TextView newsTitle;
		TextView newsContent;
		LinearLayout listAdView;
		RelativeLayout mnewsItemLayout;
	}

	ArrayList<MNew> news = new ArrayList<MNew>();

	public MNewListviewAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// Worked values: 0 news gives 0 + (-1)/9 = 0, since Java division truncates toward zero; 9
		// news give 9; 10 give 11, with the ad at position 10 as the last row; 19 give 21, with
		// ads at 10 and 20.
		return news.size() + (news.size() - 1) / 9;
	}

	@Override
	public Object getItem(int position) {
		int index = position;
		if (position >= 10) {
			// Subtracts the ad rows before this position, e.g. position 11 gives index 10 and
			// position 21 gives 19.
			index = index - index / 10;
		}
		return news.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Holder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.mnew_list_item, null);
			holder = new Holder();
			holder.leftImage = (ImageView) convertView.findViewById(R.id.left_image);
			holder.newsTitle = (TextView) convertView.findViewById(R.id.new_title);
			holder.newsContent = (TextView) convertView.findViewById(R.id.new_content);
			holder.listAdView = (LinearLayout) convertView.findViewById(R.id.list_ads);
			holder.mnewsItemLayout = (RelativeLayout) convertView.findViewById(R.id.news_item);
			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// Position 0 is never an ad; positions 10, 20 and so on are.
		if (position != 0 && position % 10 == 0) {
			// 显示并且加载列表广告
			if (!context.getString(R.string.show_list_ad).equalsIgnoreCase("0")) {
				// The cast requires the adapter to be built with an Activity context; a new helper
				// fills the row's ad container each time the row is bound.
				AdUtil adUtil = new AdUtil(holder.listAdView, (Activity) context);
				adUtil.addBanner();
			}
			holder.listAdView.setVisibility(View.VISIBLE);
			holder.mnewsItemLayout.setVisibility(View.GONE);
			// Clears any click listener a recycled news row may still carry, so a tap on an ad
			// opens nothing.
			convertView.setOnClickListener(null);
		} else {
			// 不显示
			holder.listAdView.setVisibility(View.GONE);
			holder.mnewsItemLayout.setVisibility(View.VISIBLE);
			if (position >= 10) {
				// Same mapping as getItem, so both agree on which news a row shows.
				position = position - position / 10;
			}
			final MNew mNew = news.get(position);
			holder.newsTitle.setText(mNew.getT());
			holder.newsContent.setText(mNew.getN());
			// Rows without a picture URL hide the image so the text takes the space.
			if (!TextUtils.isEmpty(mNew.getP())) {
				holder.leftImage.setVisibility(View.VISIBLE);
				// Resized to 100 by 53 dp and center-cropped so every thumbnail has the same
				// shape.
				Picasso.with(context)
						.load(mNew.getP())
						.resize(DisplayUtil.dip2px(context, 100), DisplayUtil.dip2px(context, 53))
						.centerCrop()
						.placeholder(R.drawable.new_loading)
						.into(holder.leftImage);
			} else {
				holder.leftImage.setVisibility(View.GONE);
			}
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, NewsViewActivity.class);
					intent.putExtra("classes", mNew.getClasses());
					// open() records the history and adds the id; subclasses change both.
					context.startActivity(open(mNew, intent));
				}
			});
		}
		return convertView;
	}

	/**
	 * 记录浏览历史并给详情页带上id
	 */
	protected Intent open(MNew mNew, Intent intent) {
		// Records under "history" before the screen opens; opening the item again replaces its
		// older row.
		MoFangApplication.application.manager.addMNewHistory(mNew, "history");
		return intent.putExtra("newsID", mNew.getId());
	}

	@Override
	public ArrayList<MNew> getData() {
		if (news == null) {
			news = new ArrayList<MNew>();
		}
		return news;
	}

	@Override
	public void setData(ArrayList<?> mDatas) {
		mDatas = mDatas == null ? new ArrayList<MNew>() : mDatas;
		// Copies the given list, so later changes to the caller's list do not reach the adapter; a
		// null list becomes empty.
		news = new ArrayList<MNew>((ArrayList<MNew>) mDatas);
		notifyDataSetChanged();
	}

	@Override
	public void addData(ArrayList<?> mDatas) {
		mDatas = mDatas == null ? new ArrayList<MNew>() : mDatas;
		// Appends the next page to the current list in place; the elements are assumed to be MNew.
		news.addAll((ArrayList<MNew>) mDatas);
		notifyDataSetChanged();
	}
}
