/*
 * Application singleton that prepares the process-wide state every screen relies on. In onCreate
 * it sets the screen size, the preference stores, the database manager, the download directories,
 * the default topic rows, the comment SDK, push binding and the download service. Later code
 * reaches it through the static application field and the static fields set here. It also keeps
 * the launch counter, the last scan and the search history in preferences.
 */
package com.selnevo.app88;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;

import com.baidu.android.pushservice.PushManager;
import com.google.analytics.tracking.android.Tracker;
import com.selnevo.app88.db.DBManager;
import com.selnevo.app88.entity.DIYItem;
import com.selnevo.app88.entity.Topic;
import com.selnevo.app88.service.DownloadService;
import com.sohu.cyan.android.sdk.api.CyanSdk;

import org.json.JSONArray;
import org.json.JSONException;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class MoFangApplication extends Application {

	/**
	 * Set first thing in onCreate; it is null until the application has been created.
	 */
	public static MoFangApplication application;

	public static int screenwidth;
	public static int screenheight;

	public static CyanSdk cyanSdk;

	/**
	 * 正在评论的内容id；推送绑定得到的各个id
	 */
	public static String commentId, userId, channerId, requestId, appId;

	/**
	 * 类型 -> {底部图标, 选中图标, 文字}
	 */
	public static HashMap<String, Integer[]> bottomPicMap = new HashMap<String, Integer[]>();

	static {
		bottomPicMap.put("1", new Integer[] { R.drawable.tab_news, R.drawable.tab_news_on, R.string.news });
		bottomPicMap.put("2", new Integer[] { R.drawable.tab_pic, R.drawable.tab_pic_on, R.string.pic });
		bottomPicMap.put("4", new Integer[] { R.drawable.tab_video, R.drawable.tab_video_on, R.string.video });
		bottomPicMap.put("6", new Integer[] { R.drawable.tab_part, R.drawable.tab_part_on, R.string.part });
		bottomPicMap.put("10", new Integer[] { R.drawable.tab_link, R.drawable.tab_link_on, R.string.link });
	}

	private static Tracker tracker;

	public SharedPreferences setupTime;

	public DBManager manager;

	private SharedPreferences historySp;

	@Override
	public void onCreate() {
		super.onCreate();
		application = this;
		screenwidth = getResources().getDisplayMetrics().widthPixels;
		screenheight = getResources().getDisplayMetrics().heightPixels;
		setupTime = getSharedPreferences("setuptime", 0);
		historySp = getSharedPreferences("history", 0);
		manager = new DBManager(this);

		// getExternalFilesDir returns null when external storage is not available, so the files
		// fall back to internal storage. The paths are built from whichever base was found.
		File base = getExternalFilesDir(null);
		if (base == null) {
			base = getFilesDir();
		}
		Constant.DOWNLOAD_PIC_PATH = base + "/pic";
		Constant.DOWNLOAD_MEDIA_PATH = base + "/media";
		Constant.DOWNLOAD_PACKAGE_PATH = base + "/package";
		// The results are ignored; mkdirs also returns false when the directory already exists.
		new File(Constant.DOWNLOAD_PIC_PATH).mkdirs();
		new File(Constant.DOWNLOAD_MEDIA_PATH).mkdirs();
		new File(Constant.DOWNLOAD_PACKAGE_PATH).mkdirs();

		// 第一次启动时把配置里的栏目写进数据库
		for (DIYItem item : DIYItem.parseItemList(this, "content_item", "content", true, true)) {
			String type = item.getTypeString();
			// Seeding runs only for a type with no topic rows yet, so later launches add no
			// duplicate rows and keep whatever is stored for that type.
			if (manager.queryTopicByTypeid(type).size() == 0) {
				ArrayList<Topic> rss = new ArrayList<Topic>();
				ArrayList<Topic> other = new ArrayList<Topic>();
				// Topics whose rss is exactly "true" are stored with the flag "true", and all
				// others, null included, with "false". For example, rss values "true", "false" and
				// null give one set of one topic and one set of two.
				for (Topic topic : item.getTopics()) {
					("true".equals(topic.getRss()) ? rss : other).add(topic);
				}
				manager.addSortTopics(rss, type, "true");
				manager.addSortTopics(other, type, "false");
			}
		}

		cyanSdk = CyanSdk.getInstance(this);
		// 推送绑定的回报可能先于欢迎页到达
		Constant.BASE_URL_STRING = getString(R.string.base_url_sting);
		PushManager.startWork(this, 0, getString(R.string.baidu_api_key));
		startService(new Intent(this, DownloadService.class));
	}

	/**
	 * Created lazily on the first call and shared by every screen afterwards.
	 */
	public static Tracker getGaTracker() {
		if (tracker == null) {
			tracker = new Tracker();
		}
		return tracker;
	}

	/**
	 * 启动次数加一
	 */
	public void addSetupTime() {
		// The count reads as 0 when the key is missing, so the first call stores 1. commit writes
		// synchronously.
		setupTime.edit().putInt("setuptime", setupTime.getInt("setuptime", 0) + 1).commit();
	}

	/**
	 * 上次扫描：时间紧接着网址
	 */
	public String getSaoHis() {
		return historySp.getString("sao", null);
	}

	public void setSaoHisSp(String saoHis) {
		historySp.edit().putString("sao", saoHis).commit();
	}

	/**
	 * 搜索历史，新的在前
	 */
	public ArrayList<String> getSearchHistory() {
		ArrayList<String> list = new ArrayList<String>();
		try {
			// The history is stored as one JSON array string. A missing key gives "[]" and an
			// empty list; a malformed value gives the entries read before the error.
			JSONArray array = new JSONArray(historySp.getString("search", "[]"));
			for (int i = 0; i < array.length(); i++) {
				list.add(array.getString(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return list;
	}

	public void addSearchHistory(String search) {
		ArrayList<String> list = getSearchHistory();
		// Removing the entry first keeps entries unique: with ["a","b"], adding "b" gives
		// ["b","a"].
		list.remove(search);
		list.add(0, search);
		historySp.edit().putString("search", new JSONArray(list).toString()).commit();
	}

	public void clearnSearchHis() {
		// Removing the key makes the next getSearchHistory fall back to an empty list.
		historySp.edit().remove("search").commit();
	}
}
