/*
 * Runs downloads on Volley queues inside a service that takes its commands from DownloadReciver
 * over the "down_load_service" broadcast. A video download first fetches an HLS playlist to v.m3u8
 * in a per-video folder. downloadM3u8 then queues every segment as a numbered file and writes
 * v2.m3u8 pointing at those local files, while the manager records progress and turns the row into
 * a local video once it completes. Stop, start-all and clear act on the shared videoQueue and the
 * manager's downloading rows, then report through local broadcasts. A version check downloads an
 * APK on packageQueue, which is created on first use, and opens the install screen.
 */
package com.selnevo.app88.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;

import com.selnevo.app88.Constant;
import com.selnevo.app88.MoFangApplication;
import com.selnevo.app88.R;
import com.selnevo.app88.activity.UpdataPackageActivity;
import com.selnevo.app88.entity.AdVersion;
import com.selnevo.app88.entity.DownloadingVideo;
import com.selnevo.app88.http.HttpClients;
import com.selnevo.app88.reciver.DownloadReciver;
import com.selnevo.app88.util.ThreadPoolUtils;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.Volley;
import com.selnevo.app88.volley.DownLoadRequest;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;

public class DownloadService extends Service {

	
	public static final String ACTION_TYPE = "action_type";
	
	public static final String DOWNLOAD_THREAD_STRING = "download_thread_string";
	
	/**
	 * Separate queues mean that cancelling videoQueue on stop or clear never touches playlist,
	 * picture or package requests. packageQueue stays null until a version check finds a newer
	 * version.
	 */
	RequestQueue videoQueue;
	RequestQueue picQueue;
	RequestQueue m3u8Queue;
	RequestQueue packageQueue;
	DownloadReciver reciver;
	
	@Override
	public IBinder onBind(Intent intent) {
		
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		videoQueue = Volley.newRequestQueue(this);
		picQueue = Volley.newRequestQueue(this);
		m3u8Queue = Volley.newRequestQueue(this);
		// Called with no id, as stopAllDownload also does, so rows start with downNow 0, the value
		// startAllDownload looks for before resuming a video.
		MoFangApplication.application.manager.updataDownVideoDownNow(0);
		reciver = new DownloadReciver(this);
		// Registered here and unregistered in onDestroy, so commands reach the service only
		// between those two calls.
		registerReceiver(reciver, new IntentFilter("down_load_service"));
	}
	
	@Override
	public void onDestroy() {
		unregisterReceiver(reciver);
		super.onDestroy();
	}
	
	
	
	public void downloadPicFile(final String downFileName, String fileUrl) {
		// downFileName comes from a broadcast extra; a name such as "../x" resolves outside the
		// picture folder, and the check below then drops the request.
		final File downFile = new File(Constant.DOWNLOAD_PIC_PATH + File.separator + downFileName);
		if (!isInsideDir(Constant.DOWNLOAD_PIC_PATH, downFile)) {
			return;
		}
		picQueue.add(new DownLoadRequest(fileUrl, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}, new Response.Listener<Boolean>() {
			@Override
			public void onResponse(Boolean response) {
				// Success sends a global "down_load_success" broadcast carrying the picture's
				// name; a failure sends nothing.
				Intent intent = new Intent("down_load_success");
				intent.putExtra("picName", downFileName);
				sendBroadcast(intent);
			}
		}, downFile));
		picQueue.start();
	}
	
	
	public void downloadVideoFile(boolean isFirst, final String fileId, final String filePic, final String fileName, final String fileUrl, final String videoParent, final int downNowCount) {
		// A first request for which queryCanDownVideo answers true is refused with
		// down_load_error. Resumes (isFirst false) skip this check and the start broadcast.
		if (MoFangApplication.application.manager.queryCanDownVideo(fileId) && isFirst) {
			LocalBroadcastManager.getInstance(MoFangApplication.application).sendBroadcast(new Intent("down_load_error"));
		} else {
			if (isFirst) {
				LocalBroadcastManager.getInstance(MoFangApplication.application).sendBroadcast(new Intent("down_load_start"));
			}
			// The folder named by fileName holds both playlists and every segment; stopDownload
			// relies on this folder name to find the video's requests.
			final File downFileDir = new File(Constant.DOWNLOAD_MEDIA_PATH + File.separator + fileName);
			if (!isInsideDir(Constant.DOWNLOAD_MEDIA_PATH, downFileDir)) {
				return;
			}
			File downFile = new File(downFileDir + File.separator + "v.m3u8");
			if (!downFileDir.exists()) {
				// mkdir creates only the last level, so DOWNLOAD_MEDIA_PATH must already exist.
				downFileDir.mkdir();
			}
			
			m3u8Queue.add(new DownLoadRequest(fileUrl, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					downloadVideoError(fileId, fileName);
				}
			}, new Response.Listener<Boolean>() {
				@Override
				public void onResponse(Boolean response) {
					// Runs on Volley's delivery thread, the main thread by default, so the
					// playlist is read and v2.m3u8 is written there.
					downloadM3u8(DownloadService.this, fileId, filePic, fileName, fileUrl, videoParent, downNowCount);
				}
			}, downFile));
			m3u8Queue.start();
		}
	}
	
	
	/**
	 * Canonical paths resolve "..", "." and links before the prefix test, and the appended
	 * separator keeps "/sd/media2/x" from passing for base "/sd/media". For example,
	 * "/sd/media/../other" becomes "/sd/other" and fails; "." resolves to the base itself, which
	 * lacks the trailing separator, so it also fails. An I/O error counts as outside.
	 */
	private static boolean isInsideDir(String basePath, File file) {
		try {
			String base = new File(basePath).getCanonicalPath();
			String target = file.getCanonicalPath();
			return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}
	
	private void downloadM3u8(final Context context, final String fileId, final String filePic, final String fileName, String videoUrl, final String videoParent, final int downNowCount) {
		if (!isInsideDir(Constant.DOWNLOAD_MEDIA_PATH, new File(Constant.DOWNLOAD_MEDIA_PATH + File.separator + fileName))) {
			return;
		}
		BufferedReader bufferedReader = null;
		BufferedWriter writer = null;
		try {
			LocalBroadcastManager.getInstance(MoFangApplication.application).sendBroadcast(new Intent("down_load_new_video"));
			bufferedReader = new BufferedReader(new FileReader(new File(Constant.DOWNLOAD_MEDIA_PATH + File.separator + fileName + File.separator + "v.m3u8")));
			File localM3u8File = new File(Constant.DOWNLOAD_MEDIA_PATH + File.separator + fileName + File.separator + "v2.m3u8");
			if (!localM3u8File.exists()) {
				localM3u8File.createNewFile();
			}
			writer = new BufferedWriter(new FileWriter(localM3u8File));
			String line = null;
			// Segment files are numbered from 1 in playlist order, so after the loop
			// videoDownCount - 1 is the segment count: three URI lines give files 1, 2 and 3 and a
			// count of 3.
			int videoDownCount = 1;
			// Each segment URL (any line that is not blank or a # tag, taken against the playlist's
			// URL) is queued for download and replaced by its local path in v2.m3u8
			while ((line = bufferedReader.readLine()) != null) {
				if (line.trim().length() > 0 && !line.startsWith("#")) {
					final File downVideo = new File(localM3u8File.getParent() + File.separator + (videoDownCount++));
					videoQueue.add(new DownLoadRequest(new URL(new URL(videoUrl), line.trim()).toString(), new Response.ErrorListener() {
						@Override
						public void onErrorResponse(VolleyError error) {
							downloadVideoError(fileId, fileName);
						}
					}, new Response.Listener<Boolean>() {
						@Override
						public void onResponse(Boolean response) {
							// Each finished segment sends a progress broadcast and increments the
							// row's count. When the manager reports the video complete, the row is
							// moved to the local videos and down_load_video_success is sent.
							Intent intent = new Intent("down_load_new_video");
							intent.putExtra("file_name", fileName);
							LocalBroadcastManager.getInstance(MoFangApplication.application).sendBroadcast(intent);
							MoFangApplication.application.manager.updataDownloadVideoDownCount(fileId);
							if (MoFangApplication.application.manager.queryDownloadVideoComplete(fileId)) {
								MoFangApplication.application.manager.delDownloadingVideo(fileId);
								MoFangApplication.application.manager.addLocalVideo(fileId, fileName, filePic, videoParent);
								LocalBroadcastManager.getInstance(MoFangApplication.application).sendBroadcast(new Intent("down_load_video_success"));
							}
							
						}
					}, downVideo));
					// URI lines are replaced by the segment's absolute local path, while tags and
					// blank lines are copied unchanged, so v2.m3u8 plays from disk.
					writer.write(downVideo.getAbsolutePath());
				} else {
					writer.write(line);
				}
				writer.newLine();
				writer.flush();
			}
			// The row is saved with the segment count and a downloaded count of 0; videoQueue is
			// started only if the manager accepts the row, otherwise down_load_error is sent.
			if (MoFangApplication.application.manager.addDownLoadVideo(fileId, fileName, videoDownCount - 1, 0, videoUrl, videoParent, 1, filePic, downNowCount)) {
				videoQueue.start();
			} else {
				LocalBroadcastManager.getInstance(MoFangApplication.application).sendBroadcast(new Intent("down_load_error"));
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (bufferedReader != null) {
					bufferedReader.close();
				}
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	// A failed fetch pauses the video, so its row reads paused and start all fetches it again;
	// stopDownload drops its other parts and refreshes the list
	private void downloadVideoError(String fileId, String fileName) {
		MoFangApplication.application.manager.updataDownVideoDownNowById(0, fileId);
		stopDownload(this, fileName);
	}
	
	
	
 	/**
 	 * Cancels only the videoQueue requests whose target file sits in a folder named
 	 * parentFileName, ignoring case; the row itself is left unchanged and only a refresh broadcast
 	 * follows.
 	 */
 	public void stopDownload(Context context, final String parentFileName) {
		videoQueue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				if (request instanceof DownLoadRequest) {
					DownLoadRequest downLoadRequest = (DownLoadRequest) request;
					
					return downLoadRequest.getDownFile().getParentFile().getName().equalsIgnoreCase(parentFileName);
				}
				return false;
			}
		});
		LocalBroadcastManager.getInstance(MoFangApplication.application).sendBroadcast(new Intent("down_load_new_video"));
	}
	
	public void stopAllDownload(Context context) {
		videoQueue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				return true;
			}
		});
		// After everything is cancelled, all rows are set to downNow 0. Any row whose getDownCount
		// exceeds getDownNowCount then gets updataDownVideoDownNowCount with its getDownCount, so
		// a row reading 10 and 4 is given 10.
		MoFangApplication.application.manager.updataDownVideoDownNow(0);
		ArrayList<DownloadingVideo> downloadingVideos = MoFangApplication.application.manager.queryDownloadingVideos();
		for (DownloadingVideo downloadingVideo : downloadingVideos) {
			if (downloadingVideo.getDownCount() > downloadingVideo.getDownNowCount()) {
				MoFangApplication.application.manager.updataDownVideoDownNowCount(downloadingVideo.getDownCount(), downloadingVideo.getDownloadId());
			}
		}
		LocalBroadcastManager.getInstance(MoFangApplication.application).sendBroadcast(new Intent("down_load_new_video"));
	}
	
	public void startAllDownload(Context context) {
		
		ArrayList<DownloadingVideo> downloadingVideos = MoFangApplication.application.manager.queryDownloadingVideos();
		for (DownloadingVideo downloadingVideo : downloadingVideos) {
			// Only rows with downNow 0 are restarted. Each is set to 1 first, then sent back
			// through the broadcast with isNew false, so downloadVideoFile fetches the playlist
			// again and requeues all its segments.
			if (downloadingVideo.getDownNow() == 0) {
				MoFangApplication.application.manager.updataDownVideoDownNowById(1, downloadingVideo.getDownloadId());
				DownloadReciver.sendDownLoadVideoBoard(context, downloadingVideo.getDownloadId(), downloadingVideo.getVideoPic(), downloadingVideo.getVideoNamme(), downloadingVideo.getVideoUrl(), downloadingVideo.getVideoParent(), false, downloadingVideo.getDownNowCount());
			}
		}
	}
	
	
	public void clearnAllDownload(Context context) {
		// Unlike stopAllDownload, the downloading rows are deleted rather than marked paused.
		videoQueue.cancelAll(new RequestQueue.RequestFilter() {
			@Override
			public boolean apply(Request<?> request) {
				return true;
			}
		});
		MoFangApplication.application.manager.delAllDownloadingVideo();
		LocalBroadcastManager.getInstance(MoFangApplication.application).sendBroadcast(new Intent("down_load_new_video"));
	}
	
	
	public void checkVersionAndDownloadNewVersion(final Context context) {
		ThreadPoolUtils.execute(new Runnable() {
			@Override
			public void run() {
				// The network call runs on a pool thread because this method is reached from
				// onReceive on the main thread.
				String url = MessageFormat.format(Constant.GET_ANDROID_HAVE_AD_VERSION, Constant.BASE_URL_STRING , getString(R.string.topic_id));
				byte[] bytes = HttpClients.doGetBytes(url);
				final AdVersion adVersion = AdVersion.parseadAdType(bytes);
				PackageInfo packageInfo;
				try {
					packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
					// The server's version string is parsed as an integer and compared with the
					// installed versionCode, so "12" against 11 downloads the package. A
					// non-numeric string raises NumberFormatException, which ends the check
					// without a download.
					if (Integer.parseInt(adVersion.getAndroidHaveAdVersion()) > packageInfo.versionCode) {
						if (packageQueue == null) {
							packageQueue = Volley.newRequestQueue(context);
						}
						// The APK is named by app_name plus the version number, with ".apk" added
						// in downloadNewPackageFile.
						downloadNewPackageFile(context.getString(R.string.app_name) + adVersion.getAndroidHaveAdVersion(), adVersion.getAndroidHaveAdUrl());
					}
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				} catch (NumberFormatException e) {
				}
			}
		});
	}
	
	public void downloadNewPackageFile(final String downFileName, String fileUrl) {
		final File downFile = new File(Constant.DOWNLOAD_PACKAGE_PATH + File.separator + downFileName + ".apk");
		packageQueue.add(new DownLoadRequest(fileUrl, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		}, new Response.Listener<Boolean>() {
			@Override
			public void onResponse(Boolean response) {
				// Only a true response opens UpdataPackageActivity with the APK path; NEW_TASK is
				// needed because a Service is not an Activity.
				if (response) {
					Intent intent = new Intent(DownloadService.this, UpdataPackageActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("package_path", downFile.getAbsolutePath());
					startActivity(intent);
				}
			}
		}, downFile));
		packageQueue.start();
	}
}
