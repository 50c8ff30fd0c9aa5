/*
 * Routes download commands through a global broadcast. The static send helpers each build an
 * Intent with action "down_load_service", an integer action code and the extras that code needs.
 * onReceive reads the code back and calls the matching DownloadService method; DownloadService
 * registers this receiver in its onCreate. Sender and receiver must agree on both the codes and
 * the extra keys: 100 picture, 200 video, 300 stop one, 400 stop all, 500 start all, 600 clear and
 * 700 version check.
 */
package com.selnevo.app88.reciver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selnevo.app88.service.DownloadService;

public class DownloadReciver extends BroadcastReceiver {
	
	/**
	 * The service every command is dispatched to; it is also passed back as the Context argument
	 * of the stop, start, clear and check methods.
	 */
	private DownloadService mDownloadService;
	
	public DownloadReciver(DownloadService downloadService) {
		mDownloadService = downloadService;
	}
	
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// A missing action code defaults to 100, so an intent without it is treated as a picture
		// download using whatever name and URL extras it carries.
		int action_type = intent.getIntExtra("down_load_service_action_type", 100);
		switch (action_type) {
		case 100:
			mDownloadService.downloadPicFile(intent.getStringExtra("down_load_file_name"), intent.getStringExtra("down_load_file_url"));
			break;
		case 200:
			// Missing extras read as false and 0. startAllDownload sends isNew false when
			// resuming, which skips the first-request check in downloadVideoFile.
			mDownloadService.downloadVideoFile(intent.getBooleanExtra("down_load_is_new", false),intent.getStringExtra("down_load_file_id"), intent.getStringExtra("down_load_file_pic"), intent.getStringExtra("down_load_file_name"), intent.getStringExtra("down_load_file_url"), intent.getStringExtra("down_load_file_parent"), intent.getIntExtra("down_load_down_now_count", 0));
			break;
		case 400:
			mDownloadService.stopAllDownload(mDownloadService);
			break;
		case 300:
			mDownloadService.stopDownload(mDownloadService, intent.getStringExtra("down_load_file_name"));
			break;
		case 500:
			mDownloadService.startAllDownload(mDownloadService);
			break;
		case 600:
			mDownloadService.clearnAllDownload(mDownloadService);
			break;
		case 700:
			mDownloadService.checkVersionAndDownloadNewVersion(mDownloadService);
			break;
		default:
			break;
		}
	}
	
	/**
	 * fileName is resolved under the picture folder by downloadPicFile, which drops any name that
	 * would land outside it.
	 */
	public static void sendDownLoadPicBoard(Context context, String fileName, String fileUrl) {
		Intent intent = new Intent("down_load_service");
		intent.putExtra("down_load_service_action_type", 100);
		intent.putExtra("down_load_file_name", fileName);
		intent.putExtra("down_load_file_url", fileUrl);
		context.sendBroadcast(intent);
	}
	
	/**
	 * downNowCount is stored with the video's downloading row and handed back unchanged when
	 * startAllDownload resumes it.
	 */
	public static void sendDownLoadVideoBoard(Context context, String fileId, String filePic, String fileName, String fileUrl, String videoParent, boolean isNew, int downNowCount) {
		Intent intent = new Intent("down_load_service");
		intent.putExtra("down_load_service_action_type", 200);
		intent.putExtra("down_load_file_name", fileName);
		intent.putExtra("down_load_file_url", fileUrl);
		intent.putExtra("down_load_file_id", fileId);
		intent.putExtra("down_load_file_pic", filePic);
		intent.putExtra("down_load_file_parent", videoParent);
		intent.putExtra("down_load_is_new", isNew);
		intent.putExtra("down_load_down_now_count", downNowCount);
		context.sendBroadcast(intent);
	}
	
	/**
	 * videoName must be the folder name the video was started with, because stopDownload matches
	 * queued requests by their file's parent folder name, ignoring case.
	 */
	public static void sendStopDownBoard(Context context, String videoName) {
		Intent intent = new Intent("down_load_service");
		intent.putExtra("down_load_service_action_type", 300);
		intent.putExtra("down_load_file_name", videoName);
		context.sendBroadcast(intent);
	}
	
	
	public static void sendStopAllDownBoard(Context context) {
		Intent intent = new Intent("down_load_service");
		intent.putExtra("down_load_service_action_type", 400);
		context.sendBroadcast(intent);
	}
	
	
	public static void sendStartAllDownBoard(Context context) {
		Intent intent = new Intent("down_load_service");
		intent.putExtra("down_load_service_action_type", 500);
		context.sendBroadcast(intent);
	}
	
	
	/**
	 * Clearing cancels every queued segment and deletes all downloading rows, so unlike stop all
	 * nothing is left for start all to resume.
	 */
	public static void sendClearnAllDownBoard(Context context) {
		Intent intent = new Intent("down_load_service");
		intent.putExtra("down_load_service_action_type", 600);
		context.sendBroadcast(intent);
	}
	
	
	/**
	 * The check runs on a pool thread and downloads a package only when the server's version
	 * number exceeds the installed versionCode.
	 */
	public static void sendCheckVersionBoard(Context context) {
		Intent intent = new Intent("down_load_service");
		intent.putExtra("down_load_service_action_type", 700);
		context.sendBroadcast(intent);
	}
	
}
