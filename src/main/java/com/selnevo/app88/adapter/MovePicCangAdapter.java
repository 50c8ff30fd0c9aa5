/*
 * Feeds a list view with news pictures, one row each with a cropped thumbnail and the picture
 * description as both title and content. getView recycles rows through a holder and binds a click
 * listener that opens MovePicContentActivity with the picture's id, a shortened id, its URL and
 * its description. Items without a URL show the placeholder and ignore taps. setData takes the
 * caller's list as it is and addData appends to it, both refreshing the list.
 */
package com.selnevo.app88.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnevo.app88.R;
import com.selnevo.app88.activity.MovePicContentActivity;
import com.selnevo.app88.entity.NewsPicture;
import com.selnevo.app88.util.DisplayUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class MovePicCangAdapter extends BaseContentAdapter {

    Context context;
    LayoutInflater inflater;

    static class Holder {
        ImageView leftImageView;
        TextView newsTitle;
        TextView newsContent;
    }

    /**
     * Rows map one to one onto this list; there are no ad rows here.
     */
    ArrayList<NewsPicture> newsPictures = new ArrayList<NewsPicture>();

    public MovePicCangAdapter(Context mContext) {
        this.context = mContext;
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return newsPictures.size();
    }

    @Override
    public Object getItem(int position) {
        return newsPictures.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        // The item is read before the holder work because both the image and the listener below
        // use it.
        final NewsPicture newsPicture = newsPictures.get(position);
        if (convertView == null) {
            holder = new Holder();
            convertView = inflater.inflate(R.layout.mnew_list_item, null);
            holder.leftImageView = (ImageView) convertView.findViewById(R.id.left_image);
            holder.newsTitle = (TextView) convertView.findViewById(R.id.new_title);
            holder.newsContent = (TextView) convertView.findViewById(R.id.new_content);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }
        // The thumbnail is center-cropped to 100 x 53 dp. Items without a URL show the placeholder.
        if (!TextUtils.isEmpty(newsPicture.getPicUrl())) {
            int width = DisplayUtil.dip2px(context, 100);
            int heigh = DisplayUtil.dip2px(context, 53);
            Picasso.with(context)
                    .load(newsPicture.getPicUrl())
                    .resize(width, heigh)
                    .centerCrop()
                    .placeholder(R.drawable.new_loading)
                    .into(holder.leftImageView);
        } else {
            // Cancelling any running load keeps a recycled row from being filled with the previous
            // item's image.
            Picasso.with(context).cancelRequest(holder.leftImageView);
            holder.leftImageView.setImageResource(R.drawable.new_loading);
        }
        // Title and content are both set from the description.
        holder.newsTitle.setText(newsPicture.getPicDesc());
        holder.newsContent.setText(newsPicture.getPicDesc());
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps on items without a URL do nothing.
                if (!TextUtils.isEmpty(newsPicture.getPicUrl())) {
                    Intent intent = new Intent(context, MovePicContentActivity.class);
                    // Passes the id after its first underscore, so "news_123" gives "123"; an id
                    // with no underscore is passed whole, since indexOf returns -1.
                    intent.putExtra("pic_id_head", newsPicture.getPicId().substring(newsPicture.getPicId().indexOf("_") + 1, newsPicture.getPicId().length()));
                    intent.putExtra("pic_id", newsPicture.getPicId());
                    intent.putExtra("pic_url", newsPicture.getPicUrl());
                    intent.putExtra("pic_desc", newsPicture.getPicDesc());
                    context.startActivity(intent);
                }
            }
        });
        return convertView;
    }

    @Override
    public ArrayList<NewsPicture> getData() {
        // Returns the live list, so edits made through it need a separate notifyDataSetChanged
        // call.
        if (newsPictures == null) {
            newsPictures = new ArrayList<NewsPicture>();
        }
        return newsPictures;
    }

    @Override
    public void setData(ArrayList<?> mDatas) {
        // Holds the caller's list directly rather than a copy; null becomes an empty list.
        newsPictures = mDatas == null ? new ArrayList<NewsPicture>() : (ArrayList<NewsPicture>) mDatas;
        notifyDataSetChanged();
    }

    @Override
    public void addData(ArrayList<?> mDatas) {
        mDatas = mDatas == null ? new ArrayList<NewsPicture>() : mDatas;
        // Appends to the current list; a null argument adds nothing.
        newsPictures.addAll((ArrayList<NewsPicture>) mDatas);
        notifyDataSetChanged();
    }
}
