/*
 * Feeds a list view with video entries laid out by the single-video row layout, with an ad row at
 * every tenth row after the first. Row r shows video r - r / 10, and getCount, getItem and getView
 * all rely on that rule. Each recycled row is either an ad container or a video card carrying
 * title, duration, publish time, grouped view count and a 100 x 55 dp thumbnail. A tap records the
 * video in the application's movie history, then starts VideoActivity with the video and its
 * classes. setData replaces the list contents by copying and addData appends to them.
 */
package com.selnevo.app88.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevo.app88.MoFangApplication;
import com.selnevo.app88.R;
import com.selnevo.app88.activity.VideoActivity;
import com.selnevo.app88.entity.MVideo;
import com.selnevo.app88.util.AdUtil;
import com.selnevo.app88.util.DisplayUtil;
import com.squareup.picasso.Picasso;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Locale;

public class MVideoSingleListviewAdapter extends BaseContentAdapter {

    Context context;
    LayoutInflater inflater;

    class Holder {
        ImageView leftImage;
        TextView videoTitle;
        TextView videoDuration;
        TextView videoPublished;
        TextView videoViewCount;
        LinearLayout listAdView;
        RelativeLayout mnewsItemLayout;
    }

    /**
     * Holds only the videos; ad rows are worked out from positions and never stored here.
     */
    ArrayList<MVideo> videos = new ArrayList<MVideo>();

    public MVideoSingleListviewAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * With no videos the integer division (0 - 1) / 9 yields 0, so the list is empty rather than
     * negative.
     */
    @Override
    public int getCount() {
        // Ads sit at rows 10, 20, ...; the k-th shows once 9k + 1 videos come before it. For
        // example, 12 videos give 13 rows, with the only ad at row 10.
        return videos.size() + (videos.size() - 1) / 9;
    }

    @Override
    public Object getItem(int position) {
        int index = position;
        // Subtracts the ads above the row: row 15 gives 15 - 1 = 14, because row 10 is an ad.
        if (position >= 10) {
            index = index - index / 10;
        }
        return videos.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // Inflating and looking up the children happens only for a new row; a recycled row brings
        // its holder in the tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.single_mvideo_list_item, null);
            holder = new Holder();
            holder.leftImage = (ImageView) convertView.findViewById(R.id.left_image);
            holder.videoTitle = (TextView) convertView.findViewById(R.id.video_title);
            holder.videoDuration = (TextView) convertView.findViewById(R.id.video_time);
            holder.videoPublished = (TextView) convertView.findViewById(R.id.video_published);
            holder.videoViewCount = (TextView) convertView.findViewById(R.id.video_view_count);
            holder.listAdView = (LinearLayout) convertView.findViewById(R.id.list_ads);
            holder.mnewsItemLayout = (RelativeLayout) convertView.findViewById(R.id.news_item);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // Ad rows are 10, 20 and so on; row 0 is excluded, so a list of fewer than eleven rows has
        // none.
        if (position != 0 && position % 10 == 0) {
            // 显示并且加载列表广告
            if (!context.getString(R.string.show_list_ad).equalsIgnoreCase("0")) {
                // Needs the context to be an Activity; banner loading is skipped only when
                // show_list_ad is "0".
                AdUtil adUtil = new AdUtil(holder.listAdView, (Activity) context);
                adUtil.addBanner();
            }
            // Both branches set both visibilities because a recycled row may have been of the
            // other kind.
            holder.listAdView.setVisibility(View.VISIBLE);
            holder.mnewsItemLayout.setVisibility(View.GONE);
            // Clears a listener a recycled video row may still hold.
            convertView.setOnClickListener(null);
        } else {
            // 不显示
            holder.listAdView.setVisibility(View.GONE);
            holder.mnewsItemLayout.setVisibility(View.VISIBLE);
            if (position >= 10) {
                // Turns the row into a list index in place, the same way getItem does.
                position = position - position / 10;
            }
            final MVideo mVideo = videos.get(position);
            holder.videoTitle.setText(mVideo.getT());
            holder.videoDuration.setText(mVideo.getDuration());
            holder.videoPublished.setText(mVideo.getPublished());
            try {
                // The count is grouped with Chinese locale rules, for example 50000 becomes
                // 50,000; a value that fails to parse shows 0.
                holder.videoViewCount.setText(NumberFormat.getInstance(Locale.CHINA).format(Long.valueOf(mVideo.getViewCount())));
            } catch (NumberFormatException e) {
                holder.videoViewCount.setText("0");
            }
            if (mVideo.getP() != null && !mVideo.getP().equalsIgnoreCase("")) {
                Picasso.with(context)
                        .load(mVideo.getP())
                        .resize(DisplayUtil.dip2px(context, 100), DisplayUtil.dip2px(context, 55))
                        .centerCrop()
                        .placeholder(R.drawable.new_loading)
                        .into(holder.leftImage);
            } else {
                // Without a thumbnail URL, any load still running for this recycled view is
                // cancelled and the placeholder is set.
                Picasso.with(context).cancelRequest(holder.leftImage);
                holder.leftImage.setImageResource(R.drawable.new_loading);
            }
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Records the video in movie history before opening it.
                    MoFangApplication.application.manager.addMovieHistory(mVideo, "history");
                    Intent intent = new Intent(context, VideoActivity.class);
                    intent.putExtra("video", mVideo);
                    intent.putExtra("classes", mVideo.getClasses());
                    context.startActivity(intent);
                }
            });
        }

        return convertView;
    }

    @Override
    public ArrayList<MVideo> getData() {
        if (videos == null) {
            videos = new ArrayList<MVideo>();
        }
        return videos;
    }

    @Override
    public void setData(ArrayList<?> mDatas) {
        mDatas = mDatas == null ? new ArrayList<MVideo>() : mDatas;
        // Clears and then copies the given items into the adapter's own list, so the caller's list
        // stays separate.
        videos.clear();
        videos.addAll((ArrayList<MVideo>) mDatas);
        notifyDataSetChanged();
    }

    @Override
    public void addData(ArrayList<?> mDatas) {
        mDatas = mDatas == null ? new ArrayList<MVideo>() : mDatas;
        // Null appends nothing; the list is refreshed either way.
        videos.addAll((ArrayList<MVideo>) mDatas);
        notifyDataSetChanged();
    }

}
