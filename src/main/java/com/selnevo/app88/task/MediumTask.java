/*
 * Fetches server content on background threads and hands it to UI callbacks. Each nested AsyncTask
 * fills a Constant URL pattern with Constant.BASE_URL_STRING and its string params through
 * MessageFormat. It downloads the bytes with HttpClients.doGetBytes, parses them with the matching
 * entity parser, and passes the result to its listener in onPostExecute on the main thread.
 * GetMediumTask loads a page list and shows a ProgressBar while it runs. The other four tasks
 * fetch one detail item for the id in params[0].
 */
package com.selnevo.app88.task;

import android.content.Context;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import com.selnevo.app88.Constant;
import com.selnevo.app88.MoFangApplication;
import com.selnevo.app88.R;
import com.selnevo.app88.entity.MNew;
import com.selnevo.app88.entity.MPart;
import com.selnevo.app88.entity.MPicture;
import com.selnevo.app88.entity.MPictureList;
import com.selnevo.app88.entity.MVideo;
import com.selnevo.app88.http.HttpClients;

import java.net.URLEncoder;
import java.text.MessageFormat;
import java.util.ArrayList;

public class MediumTask {

	/**
	 * Receives a page list from GetMediumTask; data is null when the download gives no bytes or
	 * the type is not 1, 2, 4 or 6.
	 */
	public static interface OnGetDataListener {
		public void onGetData(ArrayList<?> data);
	}

	public static interface OnGetMNewListener {
		public void onGetMNew(MNew mNew);
	}

	public static interface OnGetMvideoListener {
		public void onGetMvideo(MVideo mVideo);
	}

	public static interface OnGetPartListener {
		public void onGetPart(MPart mPart);
	}

	public static interface OnGetMPictureListListener {
		public void onGetMPictureList(MPictureList mPictureList);
	}

	/**
	 * Loads a page of items; params[0] selects the content type
	 * (1 news, 2 pictures, 4 movies, 6 parts), params[1] to params[5]
	 * fill the page query.
	 */
	public static class GetMediumTask extends
			AsyncTask<String, Void, ArrayList<?>> {
		Context context;
		OnGetDataListener listener;
		/**
		 * Made visible in onPreExecute and hidden in onPostExecute, so it must be non-null for
		 * every run.
		 */
		ProgressBar bar;

		public GetMediumTask(Context context, OnGetDataListener listener,
				ProgressBar progress) {
			super();
			this.context = context;
			this.listener = listener;
			this.bar = progress;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the main thread before doInBackground starts.
			bar.setVisibility(View.VISIBLE);
		}

		@Override
		protected ArrayList<?> doInBackground(String... params) {
			String urlPattern = "";
			// Any type other than 1, 2, 4 or 6 leaves urlPattern empty, and the second switch then
			// returns null whatever the fetch gives back.
			switch (Integer.valueOf(params[0])) {
			case 1:
				urlPattern = Constant.GET_NEWS_BY_PAGE;
				break;
			case 2:
				urlPattern = Constant.GET_PICTURES_BY_PAGE;
				break;
			case 4:
				urlPattern = Constant.GET_MOVIE_BY_PAGE;
				break;
			case 6:
				urlPattern = Constant.GET_PART_BY_PAGE;
				break;
			default:
				break;
			}
			String url;
			try {
				// Placeholders are {0} the base URL, {1} to {3} params[1] to params[3] as given,
				// {4} and {6} params[4] and params[5] URL-encoded, and {5} the topic_id string;
				// the pattern decides which of them appear. For example, params[4] "a b" is
				// encoded as "a+b".
				url = MessageFormat.format(urlPattern, Constant.BASE_URL_STRING,
						params[1], params[2], params[3],
						URLEncoder.encode(params[4], "UTF-8"),
						MoFangApplication.application
								.getString(R.string.topic_id),
						URLEncoder.encode(params[5], "UTF-8"));

			} catch (Exception e) {
				// A format or encoding failure leaves the URL empty, and that empty URL is still
				// passed to doGetBytes below.
				url = "";
				e.printStackTrace();
			}

			byte[] bs = HttpClients.doGetBytes(url);
			if (bs != null) {
				// params[0] is read again here so the parser always matches the pattern chosen
				// above.
				switch (Integer.valueOf(params[0])) {
				case 1:
					return MNew.parseTopics(bs);
				case 2:
					return MPicture.parsePictures(bs);
				case 4:
					return MVideo.parseMVideos(bs);
				case 6:
					return MPart.parseParts(bs);
				default:
					break;
				}
			}

			return null;
		}

		@Override
		protected void onPostExecute(ArrayList<?> result) {
			super.onPostExecute(result);
			bar.setVisibility(View.GONE);
			// Called even when result is null, so the listener must handle null.
			listener.onGetData(result);
		}
	}

	/**
	 * Fetches one picture set for the id in params[0]; when the download gives no bytes, the
	 * listener gets a new empty MPictureList instead of null.
	 */
	public static class GetMPictureListTask extends
			AsyncTask<String, Void, MPictureList> {
		Context context;
		OnGetMPictureListListener listener;

		public GetMPictureListTask(Context context,
				OnGetMPictureListListener listener) {
			super();
			this.context = context;
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected MPictureList doInBackground(String... params) {
			MPictureList mPictureList = new MPictureList();
			String url = MessageFormat.format(
					Constant.GET_PICTURES_DETAILS,
					Constant.BASE_URL_STRING, params[0]);
			byte[] bs = HttpClients.doGetBytes(url);
			if (bs != null) {
				// Whatever the parser returns replaces the empty default, even if that is null.
				mPictureList = MPictureList.parseMPictureList(bs);
			}
			return mPictureList;
		}

		@Override
		protected void onPostExecute(MPictureList result) {
			super.onPostExecute(result);
			listener.onGetMPictureList(result);
		}
	}

	/**
	 * Fetches one part for the id in params[0] and passes it to OnGetPartListener.
	 */
	public static class GetMPartTask extends AsyncTask<String, Void, MPart> {

		Context context;
		OnGetPartListener listener;

		public GetMPartTask(Context context, OnGetPartListener listener) {
			super();
			this.context = context;
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected MPart doInBackground(String... params) {
			// A failed fetch or an answer with no part returns this empty part; otherwise only
			// the first parsed part is kept.
			MPart mp = new MPart();
			String url = MessageFormat.format(Constant.GET_PART_DETAILS,
					Constant.BASE_URL_STRING, params[0]);
			byte[] bs = HttpClients.doGetBytes(url);
			if (bs != null) {
				ArrayList<?> parts = MPart.parseParts(bs);
				if (parts.size() > 0) {
					// The cast is needed because parseParts returns ArrayList<?>.
					mp = (MPart) parts.get(0);
				}
			}
			return mp;
		}

		@Override
		protected void onPostExecute(MPart result) {
			super.onPostExecute(result);
			listener.onGetPart(result);
		}
	}

	/**
	 * Fetches one video for the id in params[0] and keeps only the first parsed entry.
	 */
	public static class GetVideoTask extends
			AsyncTask<String, Void, MVideo> {

		Context context;
		OnGetMvideoListener listener;

		public GetVideoTask(Context context,
				OnGetMvideoListener listener) {
			super();
			this.context = context;
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected MVideo doInBackground(String... params) {
			String url = MessageFormat.format(Constant.GET_MOVIE_DETAILS,
					Constant.BASE_URL_STRING, params[0]);
			byte[] bs = HttpClients.doGetBytes(url);
			if (bs != null) {
				ArrayList<?> videos = MVideo.parseMVideos(bs);
				if (videos.size() > 0) {
					return (MVideo) videos.get(0);
				}
			}
			// Unlike the picture and part tasks, a failed fetch or an empty answer gives the
			// listener null.
			return null;
		}

		@Override
		protected void onPostExecute(MVideo result) {
			super.onPostExecute(result);
			listener.onGetMvideo(result);
		}
	}

	/**
	 * Fetches one news item for the id in params[0] and passes it to OnGetMNewListener.
	 */
	public static class GetMNewTask extends
			AsyncTask<String, Void, MNew> {

		Context context;
		OnGetMNewListener listener;

		public GetMNewTask(Context context,
				OnGetMNewListener listener) {
			super();
			this.context = context;
			this.listener = listener;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected MNew doInBackground(String... params) {
			String url = MessageFormat.format(Constant.GET_NEWS_DETAILS,
					Constant.BASE_URL_STRING, params[0]);
			byte[] bs = HttpClients.doGetBytes(url);
			if (bs != null) {
				// Only the first parsed item is returned; a failed fetch or an empty answer gives
				// the listener null.
				ArrayList<?> news = MNew.parseTopics(bs);
				if (news.size() > 0) {
					return (MNew) news.get(0);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(MNew result) {
			super.onPostExecute(result);
			listener.onGetMNew(result);
		}
	}
}
