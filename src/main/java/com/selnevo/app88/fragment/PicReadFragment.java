/*
 * Shows one picture, loaded by Picasso from the url argument into the page's image with a loading
 * placeholder, and reports page start and end to Umeng under a name ending in the type argument.
 * Both values arrive through newInstance's argument bundle, which the system keeps when it
 * recreates the fragment.
 */
package com.selnevo.app88.fragment;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.selnevo.app88.R;
import com.squareup.picasso.Picasso;
import com.umeng.analytics.MobclickAgent;

/**
 * One page of the picture reader: a single picture loaded by Picasso.
 */
public class PicReadFragment extends BaseFragment {

	/**
	 * type is "2" for a picture set and "1" for a picture of an article.
	 */
	public static PicReadFragment newInstance(String url, String type) {
		PicReadFragment fragment = new PicReadFragment();
		Bundle args = new Bundle();
		args.putString("url", url);
		args.putString("type", type);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.pic_read_fragment, container, false);
		// getArguments is read without a null check, so the fragment must be created through
		// newInstance.
		String url = getArguments().getString("url");
		// Picasso refuses an empty path, so such a page keeps the placeholder.
		if (!TextUtils.isEmpty(url)) {
			Picasso.with(getActivity())
					.load(url)
					.placeholder(R.drawable.image_pictureloading)
					.into((ImageView) view.findViewById(R.id.pic_read_image));
		}
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// With type "2" the page name is 图片浏览页面2; onPause builds the same name, so the start and
		// end calls match.
		MobclickAgent.onPageStart("图片浏览页面" + getArguments().getString("type"));
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("图片浏览页面" + getArguments().getString("type"));
	}
}
