/*
 * Feeds a list view with video entries, putting an ad row at every tenth row after the first.
 * getCount, getItem and getView share the rule that row r holds video r - r / 10, with rows 10, 20
 * and so on given to ads. getView fills a recycled row either as an ad container or as a video
 * card with title, duration, publish time, formatted view count and a cropped thumbnail. A tap on
 * a video row adds it to the application's movie history and opens VideoActivity with the whole
 * video object and its classes. setData copies the given items into the adapter's own list, while
 * addData appends to it.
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

public class MVideoListviewAdapter extends BaseContentAdapter {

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
     * Backing list for the non-ad rows; setData and addData only change its contents, never the
     * reference.
     */
    ArrayList<MVideo> videos = new ArrayList<MVideo>();

    public MVideoListviewAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * An empty list gives (0 - 1) / 9, which truncates to 0, so no rows appear.
     */
    @Override
    public int getCount() {
        // Ads sit at rows 10, 20, ...; the k-th shows once 9k + 1 videos come before it. For
        // example, 34 videos give 37 rows, with ads at rows 10, 20 and 30.
        return videos.size() + (videos.size() - 1) / 9;
    }

    @Override
    public Object getItem(int position) {
        int index = position;
        // Removes one row per ad above: row 31 gives 31 - 3 = 28, as rows 10, 20 and 30 are ads.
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
        // Child views are looked up once per inflated layout and kept in the tag, since the list
        // hands back recycled rows.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.mvideo_list_item, null);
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
        // Row 0 is never an ad, so the first ad appears only after ten videos.
        if (position != 0 && position % 10 == 0) {
            // 显示并且加载列表广告
            if (!context.getString(R.string.show_list_ad).equalsIgnoreCase("0")) {
                // The adapter's context must be an Activity for this cast; a show_list_ad value of
                // "0" skips the banner but still shows the empty container.
                AdUtil adUtil = new AdUtil(holder.listAdView, (Activity) context);
                adUtil.addBanner();
            }
            holder.listAdView.setVisibility(View.VISIBLE);
            holder.mnewsItemLayout.setVisibility(View.GONE);
            // A recycled video row may still carry its click listener, so it is cleared here.
            convertView.setOnClickListener(null);
        } else {
            // 不显示
            holder.listAdView.setVisibility(View.GONE);
            holder.mnewsItemLayout.setVisibility(View.VISIBLE);
            // Overwrites the position parameter with the list index, using the same mapping as
            // getItem.
            if (position >= 10) {
                position = position - position / 10;
            }
            final MVideo mVideo = videos.get(position);
            holder.videoTitle.setText(mVideo.getT());
            holder.videoDuration.setText(mVideo.getDuration());
            holder.videoPublished.setText(mVideo.getPublished());
            // Formats with Chinese locale grouping, so 1234567 shows as 1,234,567; a count that
            // does not parse as a number shows 0.
            try {
                holder.videoViewCount.setText(NumberFormat.getInstance(Locale.CHINA).format(Long.valueOf(mVideo.getViewCount())));
            } catch (NumberFormatException e) {
                holder.videoViewCount.setText("0");
            }
            if (mVideo.getP() != null && !mVideo.getP().equalsIgnoreCase("")) {
                // Crops the thumbnail to exactly 100 x 55 dp.
                Picasso.with(context)
                        .load(mVideo.getP())
                        .resize(DisplayUtil.dip2px(context, 100), DisplayUtil.dip2px(context, 55))
                        .centerCrop()
                        .placeholder(R.drawable.new_loading)
                        .into(holder.leftImage);
            } else {
                // Cancelling the pending load and setting the placeholder stops a recycled row
                // from showing, or later receiving, the previous video's thumbnail.
                Picasso.with(context).cancelRequest(holder.leftImage);
                holder.leftImage.setImageResource(R.drawable.new_loading);
            }
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The video goes into movie history before VideoActivity starts.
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
        // Clearing first and then adding copies the items, so later changes to the caller's list
        // do not reach the adapter.
        videos.clear();
        videos.addAll((ArrayList<MVideo>) mDatas);
        notifyDataSetChanged();
    }

    @Override
    public void addData(ArrayList<?> mDatas) {
        mDatas = mDatas == null ? new ArrayList<MVideo>() : mDatas;
        // A null argument appends nothing but still refreshes the list.
        videos.addAll((ArrayList<MVideo>) mDatas);
        notifyDataSetChanged();
    }

}
