/*
 * Turns one news article, held as a list of typed content items, into list rows. Picture items
 * become screen-width images, text items become indented paragraphs, and a banner ad row fills
 * every tenth row position after the first. setNews must run before the list is shown: it stores
 * the article and collects the picture URLs in article order. getCount and getView share the same
 * position mapping, so ad rows shift each item's row index. Tapping a picture opens
 * PictureReadActivity with the collected URL list, the tapped picture's index and the whole
 * article.
 */
package com.selnevo.app88.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnevo.app88.MoFangApplication;
import com.selnevo.app88.R;
import com.selnevo.app88.activity.PictureReadActivity;
import com.selnevo.app88.entity.MNewContent;
import com.selnevo.app88.entity.MNewContentItem;
import com.selnevo.app88.util.AdUtil;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.Transformation;

import java.util.ArrayList;

public class NewsViewNativeAdapter extends BaseAdapter {

    /**
     * Content items in article order; replaced by setNews.
     */
    ArrayList<MNewContentItem> list = new ArrayList<>();
    LayoutInflater inflater;
    Context context;
    /**
     * The article last passed to setNews, forwarded whole to the picture viewer on a tap.
     */
    MNewContent mNew;
    /**
     * URLs of the picture items in article order; the click handler looks the tapped picture up
     * here to get its index.
     */
    ArrayList<String> picUrList = new ArrayList<>();

    /**
     * getView casts this context to Activity when it builds an ad row, so a list long enough to
     * show ads needs an Activity context.
     */
    public NewsViewNativeAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setNews(MNewContent me) {
        // A null article is replaced by an empty MNewContent, so mNew is set after every call.
        if (me == null) {
            me = new MNewContent();
        }

        mNew = me;
        list = me.getContentsArrayList();

        for (int i = 0; i < list.size(); i++) {
            //　p: img, v: video, t: text
            if (list.get(i).getClasse().equalsIgnoreCase("p")) {
                picUrList.add(list.get(i).getContent());
            }
        }
    }

    @Override
    public int getCount() {
        // Ads sit at positions 10, 20, ...; the k-th shows once 9k + 1 items come before it: 25
        // items give 27 rows, with ads at positions 10 and 20.
        return list.size() + (list.size() - 1) / 9;
    }

    @Override
    public Object getItem(int position) {
        // Rows are not exposed as items; every position returns null.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The row layout holds both an ad container and a news item view, and one of the two is
        // hidden below.
        View v = inflater.inflate(R.layout.content_item, null);
        // Row 0 is never an ad; rows 10, 20, ... are, matching the count in getCount.
        if (position != 0 && position % 10 == 0) {
            // When the show_list_ad string resource is "0" no banner is loaded, but the ad
            // container is still the visible part of the row.
            if (!context.getString(R.string.show_list_ad).equalsIgnoreCase("0")) {
                AdUtil mAdUtil = new AdUtil((LinearLayout) v.findViewById(R.id.list_ads),
                        (Activity) context);
                mAdUtil.addBanner();
            }
            v.findViewById(R.id.list_ads).setVisibility(View.VISIBLE);
            v.findViewById(R.id.news_item).setVisibility(View.GONE);
        } else {
            v.findViewById(R.id.list_ads).setVisibility(View.GONE);
            v.findViewById(R.id.news_item).setVisibility(View.VISIBLE);

            int listIndex = position;
            // Subtract the ad rows above this one: row 15 has one ad above it (row 10), so it
            // shows item 14; row 26 has two and shows item 24.
            if (position >= 10) {
                listIndex = position - position / 10;
            }

            final MNewContentItem cItem = list.get(listIndex);

            TextView txt = (TextView) v.findViewById(R.id.textView1);
            ImageView img_pic = (ImageView) v.findViewById(R.id.imageView1);
            ImageView img_gif = (ImageView) v.findViewById(R.id.gif_icon);

            //　p: img, v: video, t: text
            if (cItem.getClasse().equalsIgnoreCase("p")) {
                txt.setVisibility(View.GONE);
                img_pic.setVisibility(View.VISIBLE);

                // A URL ending in "gif", in any case, also shows the GIF badge over the picture.
                if (cItem.getContent().toLowerCase().endsWith("gif")) {
                    img_gif.setVisibility(View.VISIBLE);
                } else {
                    img_gif.setVisibility(View.GONE);
                }

                // Picasso loads the picture asynchronously, shows the loading drawable until then
                // and runs the transform below on the decoded bitmap.
                Picasso.with(context)
                        .load(cItem.getContent())
                        .transform(new Transformation() {

                            @Override
                            public String key() {
                                // Picasso uses this key as part of the cache key for the
                                // transformed bitmap.
                                return "square()";
                            }

                            @Override
                            public Bitmap transform(Bitmap source) {
                                int targetWidth = source.getWidth();
                                int targetHeight = source.getHeight();

                                // Both factors fit the bitmap to the screen size held in
                                // MoFangApplication, but only scaleWidth is used for scaling.
                                float scaleWidth = (float) MoFangApplication.screenwidth / targetWidth;
                                float scaleHeight = (float) MoFangApplication.screenheight / targetHeight;

                                // If fitting the width enlarges more than fitting the height, the
                                // scaled image would be taller than the screen, so only its top is
                                // kept: on a 1080x1920 screen a 540x1920 bitmap gives scaleWidth 2
                                // and scaleHeight 1, and targetHeight becomes 960.
                                if (scaleWidth > scaleHeight) {
                                    targetHeight = (int) (MoFangApplication.screenheight / scaleWidth);
                                }

                                Matrix matrix = new Matrix();
                                // A uniform scale keeps the aspect ratio, so the 540x960 crop
                                // above comes out as 1080x1920.
                                matrix.postScale(scaleWidth, scaleWidth);

                                // Crops from the top-left corner and scales in one step, with
                                // filtering.
                                Bitmap result = Bitmap.createBitmap(source, 0, 0, targetWidth, targetHeight, matrix, true);
                                if (result != source) {
                                    // Same bitmap is returned if sizing was not changed
                                    source.recycle();
                                }
                                return result;
                            }
                        })
                        .placeholder(R.drawable.image_pictureloading).into(img_pic);

                img_pic.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent pIntent = new Intent(context, PictureReadActivity.class);
                        pIntent.putExtra("picUrls", picUrList);

                        // If the tapped URL is not in the list, the "position" extra is left out;
                        // with duplicate URLs the first match wins.
                        for (int i = 0; i < picUrList.size(); i++) {
                            if (picUrList.get(i).equalsIgnoreCase(cItem.getContent())) {
                                pIntent.putExtra("position", i);
                                break;
                            }
                        }
                        pIntent.putExtra("news", mNew);
                        context.startActivity(pIntent);
                    }
                });

            } else if (cItem.getClasse().equalsIgnoreCase("t")) {

                txt.setVisibility(View.VISIBLE);
                img_pic.setVisibility(View.GONE);
                img_gif.setVisibility(View.GONE);

                // Text is trimmed, then indented by four spaces; blank text yields an empty View
                // in place of the inflated row.
                String value = cItem.getContent().trim();
                if (value.length() > 0) {
                    txt.setText("    " + value);
                } else {
                    v = new View(context);
                }
            } else if (cItem.getClasse().equalsIgnoreCase("v")) {
                // Video items are not rendered; an empty View stands in for the row.
                v = new View(context);
            }

        }

        return v;
    }
}
