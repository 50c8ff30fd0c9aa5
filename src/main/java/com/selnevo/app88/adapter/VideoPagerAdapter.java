/*
 * Feeds a ViewPager with banner images, one ImageView per VideoBannerBean, each loaded by Picasso
 * and added at 300x200 dp. Tapping a banner parses its class and opens the news, picture, video or
 * web view screen with the bean's link. notifyDataSetChanged and getItemPosition share a counter
 * so that replacing the beans rebuilds the pages instead of keeping the old ones.
 */
package com.selnevo.app88.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selnevo.app88.R;
import com.selnevo.app88.activity.NewsViewActivity;
import com.selnevo.app88.activity.PictureReadActivity;
import com.selnevo.app88.activity.VideoActivity;
import com.selnevo.app88.entity.VideoBannerBean;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class VideoPagerAdapter extends PagerAdapter {

    /**
     * Number of getItemPosition calls still to be answered with POSITION_NONE after the last data
     * change.
     */
    private int mChildCount = 0;

    ArrayList<VideoBannerBean> beans = new ArrayList<>();
    Context context;

    public VideoPagerAdapter(Context context) {
        this.context = context;
    }

    /**
     * An empty list is ignored and the current banners stay; a non-empty one replaces them and
     * triggers a rebuild.
     */
    public void setBeans(ArrayList<VideoBannerBean> beans) {
        if (beans.size() > 0) {
            this.beans = beans;
            notifyDataSetChanged();
        }
    }

    public ArrayList<VideoBannerBean> getBeans() {
        return beans;
    }

    @Override
    public void notifyDataSetChanged() {
        // Recorded before the base call because ViewPager asks getItemPosition about its pages
        // during that data-change pass; the first getCount() answers are POSITION_NONE, so those
        // pages are destroyed and built again from the new beans.
        mChildCount = getCount();
        super.notifyDataSetChanged();
    }

    @Override
    public int getItemPosition(Object object) {
        if (mChildCount > 0) {
            mChildCount--;
            return POSITION_NONE;
        }
        return super.getItemPosition(object);
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key object, so matching the view
        // against it is enough.
        return view.equals(object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final VideoBannerBean bean = beans.get(position);

        ImageView imageView = new ImageView(context);
        // CENTER_CROP fills the page box and cuts off whichever dimension overflows.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        Picasso.with(context).load(bean.getThumb()).placeholder(R.drawable.new_loading).into(imageView);

        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getClasses() is a string parsed to an int here: a non-numeric value throws
                // NumberFormatException on tap, and any value other than 1, 2, 4, 10 or 11 does
                // nothing.
                switch (Integer.valueOf(bean.getClasses())) {
                    case 1:
                        // Class 1 opens NewsViewActivity by news id and passes the title as its
                        // classes extra.
                        Intent newWebviewIntent = new Intent(context, NewsViewActivity.class);
                        newWebviewIntent.putExtra("newsID", bean.getLink());
                        newWebviewIntent.putExtra("classes", bean.getTitle());
                        context.startActivity(newWebviewIntent);
                        break;
                    case 2:
                        // Class 2 opens the picture viewer by picture id; class 4 below opens the
                        // video screen by id.
                        Intent picIntent = new Intent(context, PictureReadActivity.class);
                        picIntent.putExtra("picid", bean.getLink());
                        picIntent.putExtra("picName", bean.getTitle());
                        picIntent.putExtra("classes", bean.getClasses());
                        context.startActivity(picIntent);
                        break;
                    case 4:
                        Intent videoIntent = new Intent(context, VideoActivity.class);
                        videoIntent.putExtra("ids", bean.getLink());
                        videoIntent.putExtra("classes", bean.getClasses());
                        context.startActivity(videoIntent);
                        break;
                    case 10:
                    case 11:
                        // Classes 10 and 11 pass the link as a URL, with show set to false.
                        Intent webviewIntent = new Intent(context, NewsViewActivity.class);
                        webviewIntent.putExtra("url", bean.getLink());
                        webviewIntent.putExtra("show", false);
                        context.startActivity(webviewIntent);
                        break;

                    default:
                        break;
                }

            }
        });

        // 300x200 dp are converted to pixels by screen density: at density 2 the page is added at
        // 600x400 px.
        container.addView(imageView, (int) (300 * context.getResources().getDisplayMetrics().density), (int) (200 * context.getResources().getDisplayMetrics().density));
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the same view that instantiateItem added and returned.
        container.removeView((View) object);
    }

}
