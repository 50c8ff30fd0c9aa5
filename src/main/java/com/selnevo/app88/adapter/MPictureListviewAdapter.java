/*
 * Feeds a list view with picture entries and puts an ad row at every tenth row after the first.
 * getCount, getItem and getView share one row-to-index rule, row r maps to picture r - r / 10, so
 * they must change together. getView reuses each inflated row and switches it between the ad
 * container and the picture card. A tap on a picture row records it in the application's history
 * manager, then opens PictureReadActivity with the picture's id, title and classes. setData swaps
 * in the caller's list, addData appends to the current one, and both refresh the list.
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
import com.selnevo.app88.activity.PictureReadActivity;
import com.selnevo.app88.entity.MPicture;
import com.selnevo.app88.util.AdUtil;
import com.selnevo.app88.util.DisplayUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MPictureListviewAdapter extends BaseContentAdapter {

    Context context;
    LayoutInflater inflater;

    static class Holder {
        ImageView imageView;
        TextView imageTitle;
        TextView imageSize;
        LinearLayout listAdView;
        RelativeLayout mnewsItemLayout;
    }

    /**
     * Backing list for the non-ad rows; its size alone decides getCount.
     */
    ArrayList<MPicture> pictures = new ArrayList<MPicture>();

    public MPictureListviewAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * With no pictures, (0 - 1) / 9 truncates toward zero, so the count is 0 rather than -1.
     */
    @Override
    public int getCount() {
        // Ads sit at rows 10, 20, ...; the k-th shows once 9k + 1 pictures come before it. For
        // example, 25 pictures give 27 rows, with ads at rows 10 and 20.
        return pictures.size() + (pictures.size() - 1) / 9;
    }

    @Override
    public Object getItem(int position) {
        int index = position;
        // Skips the ad rows above this one: rows 0 to 9 map straight through, row 11 gives index
        // 10 and row 21 gives 19, since rows 10 and 20 hold ads.
        if (position >= 10) {
            index = index - index / 10;
        }
        return pictures.get(index);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder hold;
        // Rows are recycled, so the holder caches the child views once per inflated layout and
        // both branches below reset every view they use.
        if (convertView == null) {
            hold = new Holder();
            convertView = inflater.inflate(R.layout.mpic_list_item, null);
            hold.imageView = (ImageView) convertView.findViewById(R.id.left_image);
            hold.imageTitle = (TextView) convertView.findViewById(R.id.pic_content);
            hold.listAdView = (LinearLayout) convertView.findViewById(R.id.list_ads);
            hold.mnewsItemLayout = (RelativeLayout) convertView.findViewById(R.id.news_item);
            hold.imageSize = (TextView) convertView.findViewById(R.id.pic_size_text);
            convertView.setTag(hold);
        } else {
            hold = (Holder) convertView.getTag();
        }

        // Row 0 is left out so the list always starts with a picture; rows 10, 20 and so on are
        // ads.
        if (position != 0 && position % 10 == 0) {
            // 显示并且加载列表广告
            if (!context.getString(R.string.show_list_ad).equalsIgnoreCase("0")) {
                // The cast requires the adapter's context to be an Activity.
                AdUtil adUtil = new AdUtil(hold.listAdView, (Activity) context);
                adUtil.addBanner();
            }
            // Visibility is set on both paths because a recycled view may come from the other row
            // type; the show_list_ad check only decides whether a banner is loaded, not whether
            // the ad container shows.
            hold.listAdView.setVisibility(View.VISIBLE);
            hold.mnewsItemLayout.setVisibility(View.GONE);
            // Drops any listener left by a recycled picture row, so a tap on the ad opens nothing.
            convertView.setOnClickListener(null);
        } else {
            // 不显示
            hold.listAdView.setVisibility(View.GONE);
            hold.mnewsItemLayout.setVisibility(View.VISIBLE);
            int index = position;
            if (position >= 10) {
                index = index - index / 10;
            }
            final MPicture picture = pictures.get(index);
            hold.imageTitle.setText(picture.getT());
            hold.imageSize.setText("" + picture.getHasPicCount());
            // The image fills the screen width less 10 dp at a 2:1 ratio; on a 1080 px screen
            // where 10 dp is 30 px that is 1050 x 525 px.
            int width = MoFangApplication.screenwidth - DisplayUtil.dip2px(context, 10);
            int heigh = width / 2;
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, heigh);
            hold.imageView.setLayoutParams(params);
            // A null or empty URL starts no load.
            if (picture.getUrl() != null && !picture.getUrl().equalsIgnoreCase("")) {
                Picasso.with(context).load(picture.getUrl()).placeholder(R.drawable.new_loading).into(hold.imageView);
            }
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The history entry is written before the reader opens, tagged "history".
                    MoFangApplication.application.manager.addMPictureHistory(picture, "history");
                    Intent intent = new Intent(context, PictureReadActivity.class);
                    intent.putExtra("picid", picture.getId());
                    intent.putExtra("picName", picture.getT());
                    intent.putExtra("classes", picture.getClasses());
                    context.startActivity(intent);
                }
            });
        }
        return convertView;

    }

    @Override
    public ArrayList<MPicture> getData() {
        // Returns the live list, so a caller that edits it must call notifyDataSetChanged itself.
        if (pictures == null) {
            pictures = new ArrayList<MPicture>();
        }
        return pictures;
    }

    @Override
    public void setData(ArrayList<?> mDatas) {
        // Keeps the caller's list itself instead of copying it; null becomes an empty list.
        pictures = mDatas == null ? new ArrayList<MPicture>() : (ArrayList<MPicture>) mDatas;
        notifyDataSetChanged();
    }

    @Override
    public void addData(ArrayList<?> mDatas) {
        mDatas = mDatas == null ? new ArrayList<MPicture>() : mDatas;
        // Appends to the current list; null adds nothing but still refreshes.
        pictures.addAll((ArrayList<MPicture>) mDatas);
        notifyDataSetChanged();
    }
}
