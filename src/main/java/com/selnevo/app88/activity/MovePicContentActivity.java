/*
 * Displays a picture and its description passed in the intent, loading the image by URL with
 * Picasso and showing a placeholder until it arrives.
 */
package com.selnevo.app88.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnevo.app88.MoFangApplication;
import com.selnevo.app88.R;
import com.squareup.picasso.Picasso;

/**
 * Shows one saved picture ("pic_url") with its description ("pic_desc").
 */
public class MovePicContentActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.move_pic_content_layout);
		findViewById(R.id.title_btn_right).setVisibility(View.GONE);
		findViewById(R.id.title_btn_left).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		setTitleTextView(R.string.detail_collect_pic);
		// Picasso loads the image in the background and replaces the placeholder once the image
		// arrives.
		Picasso.with(this)
				.load(getIntent().getStringExtra("pic_url"))
				.placeholder(R.drawable.image_pictureloading)
				.into((ImageView) findViewById(R.id.pic_content_image));
		((TextView) findViewById(R.id.pic_content_desc)).setText(getIntent().getStringExtra("pic_desc"));
		MoFangApplication.getGaTracker().set("&cd", "收藏图片详情页面");
	}
}
