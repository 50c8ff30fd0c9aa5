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
import com.selnevo.app88.entity.MPart;
import com.selnevo.app88.util.AdUtil;
import com.selnevo.app88.util.DisplayUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

/**
 * Text (part) list adapter with ad rows at 10, 20 and so on, the k-th once 9k + 1 parts come
 * before it. Every other row maps back to a part index.
 */
public class MpartListAdapter extends BaseContentAdapter {

	Context context;
	LayoutInflater inflater;

	static class Holder {
		ImageView leftImage;
		TextView newsTitle;
		TextView newsContent;
		LinearLayout listAdView;
		RelativeLayout mnewsItemLayout;
	}

	ArrayList<MPart> parts = new ArrayList<MPart>();

	public MpartListAdapter(Context context) {
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return parts.size() + (parts.size() - 1) / 9;
	}

	@Override
	public Object getItem(int position) {
		int index = position;
		if (position >= 10) {
			index = index - index / 10;
		}
		return parts.get(index);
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
		if (position != 0 && position % 10 == 0) {
			// 显示并且加载列表广告
			if (!context.getString(R.string.show_list_ad).equalsIgnoreCase("0")) {
				AdUtil adUtil = new AdUtil(holder.listAdView, ((Activity) context));
				adUtil.addBanner();
			}
			holder.listAdView.setVisibility(View.VISIBLE);
			holder.mnewsItemLayout.setVisibility(View.GONE);
			convertView.setOnClickListener(null);
		} else {
			// 不显示
			holder.listAdView.setVisibility(View.GONE);
			holder.mnewsItemLayout.setVisibility(View.VISIBLE);
			if (position >= 10) {
				position = position - position / 10;
			}
			final MPart mPart = parts.get(position);
			holder.newsTitle.setText(mPart.getT());
			holder.newsContent.setText(mPart.getN());
			if (!TextUtils.isEmpty(mPart.getP())) {
				holder.leftImage.setVisibility(View.VISIBLE);
				Picasso.with(context)
						.load(mPart.getP())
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
					MoFangApplication.application.manager.addMPartHistory(mPart, "history");
					Intent intent = new Intent(context, NewsViewActivity.class);
					intent.putExtra("partID", mPart.getId());
					intent.putExtra("classes", mPart.getClasses());
					context.startActivity(intent);
				}
			});
		}
		return convertView;
	}

	@Override
	public ArrayList<MPart> getData() {
		if (parts == null) {
			parts = new ArrayList<MPart>();
		}
		return parts;
	}

	@Override
	public void setData(ArrayList<?> mDatas) {
		mDatas = mDatas == null ? new ArrayList<MPart>() : mDatas;
		parts = new ArrayList<MPart>((ArrayList<MPart>) mDatas);
		notifyDataSetChanged();
	}

	@Override
	public void addData(ArrayList<?> mDatas) {
		mDatas = mDatas == null ? new ArrayList<MPart>() : mDatas;
		parts.addAll((ArrayList<MPart>) mDatas);
		notifyDataSetChanged();
	}
}
