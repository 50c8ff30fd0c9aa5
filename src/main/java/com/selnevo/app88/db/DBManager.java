/*
 * Wraps one writable SQLite database opened in the constructor and maps app entities to rows in
 * several tables. Topics, history and favourites, saved article pictures and video downloads all
 * follow one pattern. A save deletes any row with the same key and inserts a fresh one inside a
 * transaction, so at most one row per key exists and the new row gets the largest _id. Every list
 * query orders by _id, so this pattern decides the order. Topics read oldest first, so a re-saved
 * topic moves to the end. History, pictures and local videos read newest first, so a re-saved item
 * moves to the top.
 */
package com.selnevo.app88.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selnevo.app88.entity.DownloadingVideo;
import com.selnevo.app88.entity.MNew;
import com.selnevo.app88.entity.MPart;
import com.selnevo.app88.entity.MPicture;
import com.selnevo.app88.entity.MVideo;
import com.selnevo.app88.entity.NewsPicture;
import com.selnevo.app88.entity.Topic;

import java.util.ArrayList;

/**
 * 本地数据：栏目、浏览历史/收藏（saveType为"history"或"favrate"）、收藏图片、视频下载
 */
public class DBManager {

	private SQLiteDatabase db;

	public DBManager(Context context) {
		// The connection is opened once here and kept for the manager's whole life.
		db = new DataHelper(context).getWritableDatabase();
	}

	private static String getString(Cursor c, String column) {
		// The column must be in the query's result, because getColumnIndex returns -1 for an
		// unknown name.
		return c.getString(c.getColumnIndex(column));
	}

	private static int getInt(Cursor c, String column) {
		return c.getInt(c.getColumnIndex(column));
	}

	/* ---------- 栏目 ---------- */

	private ArrayList<Topic> queryTopics(String sql, String... args) {
		ArrayList<Topic> list = new ArrayList<Topic>();
		// Each row becomes a Topic from its stored fields; the cursor is closed after the loop.
		Cursor c = db.rawQuery(sql, args);
		while (c.moveToNext()) {
			list.add(new Topic(getString(c, "myid"), getString(c, "title"), getString(c, "link"), getString(c, "typeid"), getString(c, "isRSS")));
		}
		c.close();
		return list;
	}

	private void insertTopic(Topic topic, String type, String rss) {
		ContentValues v = new ContentValues();
		v.put("myid", topic.getId());
		v.put("typeid", type);
		v.put("title", topic.getTitle());
		v.put("isRSS", rss);
		v.put("link", topic.getLink());
		// Leaves _id to the database, so each insert lands after every existing row in _id order.
		db.insert("topic", null, v);
	}

	public ArrayList<Topic> queryTopicByTypeidAndRss(String type, String rss) {
		// The _id order is the saved sort order that addSortTopics writes.
		return queryTopics("SELECT * FROM topic WHERE typeid = ? AND isRSS = ? ORDER BY _id", type, rss);
	}

	public ArrayList<Topic> queryTopicByTypeid(String type) {
		return queryTopics("SELECT * FROM topic WHERE typeid = ? ORDER BY _id", type);
	}

	/**
	 * 用list按顺序替换该类型、该订阅状态的栏目（顺序即_id）
	 */
	public void addSortTopics(ArrayList<Topic> list, String type, String rss) {
		// The delete and the inserts commit together; if an insert throws, endTransaction rolls
		// the delete back as well.
		db.beginTransaction();
		try {
			// Only rows of this type and this subscription state are replaced, and the other
			// state's rows stay; an empty list just clears them.
			db.delete("topic", "typeid = ? AND isRSS = ?", new String[] { type, rss });
			for (Topic topic : list) {
				insertTopic(topic, type, rss);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 改变订阅状态，栏目排到该状态列表的最后
	 */
	public void updateTopicRss(String topicId, String type, String rss) {
		// Reads the current row first because the reinsert needs its title and link.
		ArrayList<Topic> topics = queryTopics("SELECT * FROM topic WHERE myid = ? AND typeid = ?", topicId, type);
		if (topics.size() > 0) {
			db.beginTransaction();
			try {
				// Deletes every match for the id and type, so duplicates collapse into one row.
				db.delete("topic", "myid = ? AND typeid = ?", new String[] { topicId, type });
				// The reinserted row takes the new state and the highest _id, so the topic sorts
				// last in that state's list.
				insertTopic(topics.get(0), type, rss);
				db.setTransactionSuccessful();
			} finally {
				db.endTransaction();
			}
		}
	}

	/* ---------- 浏览历史和收藏 ---------- */

	/**
	 * 同一id和saveType只留最新一条
	 */
	private void replaceHistory(String table, String id, String saveType, ContentValues v) {
		// Writes the key into the caller's values, so the insert carries the same id and saveType
		// that the delete used.
		v.put("myid", id);
		v.put("saveType", saveType);
		db.beginTransaction();
		try {
			// One item can have both a "history" and a "favrate" row, since the key includes
			// saveType.
			db.delete(table, "myid = ? AND saveType = ?", new String[] { id, saveType });
			db.insert(table, null, v);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	private Cursor queryHistory(String table, String saveType) {
		// The table name is joined into the SQL, so callers pass one of the fixed table names;
		// saveType goes in as a bound argument, and results come newest first.
		return db.rawQuery("SELECT * FROM " + table + " WHERE saveType = ? ORDER BY _id DESC", new String[] { saveType });
	}

	/**
	 * Shared by news and text entries, so these column names must match what readNew reads back.
	 */
	private static ContentValues newValues(MNew m) {
		ContentValues v = new ContentValues();
		v.put("t", m.getT());
		v.put("classes", m.getClasses());
		v.put("p", m.getP());
		v.put("date", m.getDate());
		v.put("n", m.getN());
		v.put("categoryid", m.getCategoryid());
		v.put("form", m.getForm());
		v.put("ishot", m.getIshot());
		v.put("TopicID", m.getTopicID());
		v.put("fromurl", m.getFromurl());
		v.put("field1", m.getField1());
		v.put("field2", m.getField2());
		v.put("field3", m.getField3());
		v.put("ding", m.getDing());
		v.put("cai", m.getCai());
		v.put("click", m.getClick());
		v.put("collect", m.getCollect());
		v.put("show", m.getShow());
		return v;
	}

	/**
	 * Sets no MPart-only field; quareMPartHistory reads is_ding itself.
	 */
	private static void readNew(Cursor c, MNew m) {
		m.setId(getString(c, "myid"));
		m.setT(getString(c, "t"));
		m.setClasses(getString(c, "classes"));
		m.setP(getString(c, "p"));
		m.setDate(getString(c, "date"));
		m.setN(getString(c, "n"));
		m.setCategoryid(getString(c, "categoryid"));
		m.setForm(getString(c, "form"));
		m.setIshot(getString(c, "ishot"));
		m.setTopicID(getString(c, "TopicID"));
		m.setFromurl(getString(c, "fromurl"));
		m.setField1(getString(c, "field1"));
		m.setField2(getString(c, "field2"));
		m.setField3(getString(c, "field3"));
		m.setDing(getString(c, "ding"));
		m.setCai(getString(c, "cai"));
		m.setClick(getString(c, "click"));
		m.setCollect(getString(c, "collect"));
		m.setShow(getString(c, "show"));
	}

	public void addMNewHistory(MNew mNew, String saveType) {
		replaceHistory("MNewHistory", mNew.getId(), saveType, newValues(mNew));
	}

	public void addMPartHistory(MPart mPart, String saveType) {
		ContentValues v = newValues(mPart);
		// Adds the one column that only the text table has, on top of the shared news columns.
		v.put("is_ding", mPart.getIs_ding());
		replaceHistory("MPartHistory", mPart.getId(), saveType, v);
	}

	public void addMPictureHistory(MPicture picture, String saveType) {
		ContentValues v = new ContentValues();
		v.put("t", picture.getT());
		v.put("classes", picture.getClasses());
		v.put("n", picture.getN());
		v.put("date", picture.getDate());
		v.put("url", picture.getUrl());
		v.put("TopicID", picture.getTopicID());
		replaceHistory("MPictureHistory", picture.getId(), saveType, v);
	}

	public void addMovieHistory(MVideo video, String saveType) {
		ContentValues v = new ContentValues();
		v.put("t", video.getT());
		v.put("classes", video.getClasses());
		v.put("p", video.getP());
		v.put("date", video.getDate());
		v.put("ding", video.getDing());
		v.put("startlight", video.getStartlight());
		v.put("click", video.getClick());
		v.put("actor", video.getActor());
		v.put("area", video.getArea());
		v.put("release", video.getRelease());
		v.put("ishot", video.getIshot());
		v.put("TopicID", video.getTopicID());
		v.put("view_count", video.getViewCount());
		v.put("duration", video.getDuration());
		v.put("published", video.getPublished());
		replaceHistory("MVideoHistory", video.getId(), saveType, v);
	}

	public ArrayList<MNew> quareMNewHistory(String saveType) {
		ArrayList<MNew> list = new ArrayList<MNew>();
		Cursor c = queryHistory("MNewHistory", saveType);
		while (c.moveToNext()) {
			MNew mNew = new MNew();
			readNew(c, mNew);
			list.add(mNew);
		}
		c.close();
		return list;
	}

	public ArrayList<MPart> quareMPartHistory(String saveType) {
		ArrayList<MPart> list = new ArrayList<MPart>();
		Cursor c = queryHistory("MPartHistory", saveType);
		while (c.moveToNext()) {
			MPart mPart = new MPart();
			readNew(c, mPart);
			mPart.setIs_ding(getString(c, "is_ding"));
			list.add(mPart);
		}
		c.close();
		return list;
	}

	public ArrayList<MPicture> quareMPictureHistory(String saveType) {
		ArrayList<MPicture> list = new ArrayList<MPicture>();
		Cursor c = queryHistory("MPictureHistory", saveType);
		while (c.moveToNext()) {
			MPicture picture = new MPicture();
			picture.setId(getString(c, "myid"));
			picture.setT(getString(c, "t"));
			picture.setClasses(getString(c, "classes"));
			picture.setN(getString(c, "n"));
			picture.setDate(getString(c, "date"));
			picture.setUrl(getString(c, "url"));
			picture.setTopicID(getString(c, "TopicID"));
			list.add(picture);
		}
		c.close();
		return list;
	}

	public ArrayList<MVideo> quareMvideoHistory(String saveType) {
		ArrayList<MVideo> list = new ArrayList<MVideo>();
		Cursor c = queryHistory("MVideoHistory", saveType);
		while (c.moveToNext()) {
			MVideo video = new MVideo();
			video.setId(getString(c, "myid"));
			video.setT(getString(c, "t"));
			video.setClasses(getString(c, "classes"));
			video.setP(getString(c, "p"));
			video.setDate(getString(c, "date"));
			video.setDing(getString(c, "ding"));
			video.setStartlight(getString(c, "startlight"));
			video.setClick(getString(c, "click"));
			video.setActor(getString(c, "actor"));
			video.setArea(getString(c, "area"));
			video.setRelease(getString(c, "release"));
			video.setIshot(getString(c, "ishot"));
			video.setTopicID(getString(c, "TopicID"));
			video.setViewCount(getString(c, "view_count"));
			video.setDuration(getString(c, "duration"));
			video.setPublished(getString(c, "published"));
			list.add(video);
		}
		c.close();
		return list;
	}

	public void delNewHistory(String saveType) {
		db.delete("MNewHistory", "saveType = ?", new String[] { saveType });
	}

	public void delPictureHistory(String saveType) {
		db.delete("MPictureHistory", "saveType = ?", new String[] { saveType });
	}

	public void delMovieHistory(String saveType) {
		db.delete("MVideoHistory", "saveType = ?", new String[] { saveType });
	}

	public void delPartHistory(String saveType) {
		db.delete("MPartHistory", "saveType = ?", new String[] { saveType });
	}

	/* ---------- 收藏的文章图片 ---------- */

	public void addNewsPicture(NewsPicture picture) {
		ContentValues v = new ContentValues();
		v.put("myid", picture.getPicId());
		v.put("url", picture.getPicUrl());
		v.put("desc", picture.getPicDesc());
		db.beginTransaction();
		try {
			db.delete("MNewsPicture", "myid = ?", new String[] { picture.getPicId() });
			db.insert("MNewsPicture", null, v);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public ArrayList<NewsPicture> quareNewsPicture() {
		ArrayList<NewsPicture> list = new ArrayList<NewsPicture>();
		Cursor c = db.rawQuery("SELECT * FROM MNewsPicture ORDER BY _id DESC", null);
		while (c.moveToNext()) {
			list.add(new NewsPicture(getString(c, "myid"), getString(c, "url"), getString(c, "desc")));
		}
		c.close();
		return list;
	}

	/* ---------- 视频下载 ---------- */

	public void updataDownVideoDownNow(int downNow) {
		ContentValues v = new ContentValues();
		v.put("down_now", downNow);
		// A null where clause updates every download row, not one.
		db.update("MDownload", v, null, null);
	}

	/**
	 * true：已在下载或已下载
	 */
	public boolean queryCanDownVideo(String id) {
		// The UNION checks both the queue and the finished videos, so one query answers for both
		// tables.
		Cursor c = db.rawQuery("SELECT download_id FROM MDownload WHERE download_id = ? UNION SELECT download_id FROM MLocalVideo WHERE download_id = ?",
				new String[] { id, id });
		boolean has = c.getCount() > 0;
		c.close();
		return has;
	}

	/**
	 * 按download_id插入或替换，失败返回false
	 */
	public boolean addDownLoadVideo(String id, String name, int count, int downCount, String url, String parent,
			int downNow, String pic, int downNowCount) {
		ContentValues v = new ContentValues();
		v.put("download_id", id);
		v.put("video_name", name);
		v.put("count", count);
		v.put("down_count", downCount);
		v.put("down_url", url);
		v.put("video_parent", parent);
		v.put("down_now", downNow);
		v.put("video_pic", pic);
		v.put("down_now_count", downNowCount);
		db.beginTransaction();
		try {
			// Replaces any earlier queue row for this id.
			db.delete("MDownload", "download_id = ?", new String[] { id });
			// insert returns -1 on failure. Returning before setTransactionSuccessful makes
			// endTransaction roll back the delete, so the old row survives.
			if (db.insert("MDownload", null, v) == -1) {
				return false;
			}
			db.setTransactionSuccessful();
			return true;
		} catch (Exception e) {
			// Any other exception also leaves the transaction unmarked, so the delete is undone
			// the same way.
			return false;
		} finally {
			db.endTransaction();
		}
	}

	public void updataDownloadVideoDownCount(String id) {
		// The increment happens inside SQL, so there is no read-modify-write on the Java side.
		db.execSQL("UPDATE MDownload SET down_count = down_count + 1 WHERE download_id = ?", new Object[] { id });
	}

	public boolean queryDownloadVideoComplete(String id) {
		Cursor c = db.rawQuery("SELECT count, down_count FROM MDownload WHERE download_id = ?", new String[] { id });
		// No row means not complete; otherwise e.g. count 5 with down_count 5 is complete, and 4
		// of 5 is not.
		boolean complete = c.moveToFirst() && getInt(c, "down_count") >= getInt(c, "count");
		c.close();
		return complete;
	}

	public void delDownloadingVideo(String id) {
		db.delete("MDownload", "download_id = ?", new String[] { id });
	}

	public ArrayList<DownloadingVideo> queryDownloadingVideos() {
		ArrayList<DownloadingVideo> list = new ArrayList<DownloadingVideo>();
		// Oldest queued first.
		Cursor c = db.rawQuery("SELECT * FROM MDownload ORDER BY _id", null);
		while (c.moveToNext()) {
			list.add(new DownloadingVideo(getString(c, "download_id"), getString(c, "video_name"), getInt(c, "count"), getInt(c, "down_count"), getString(c,
					"down_url"), getString(c, "video_parent"), getString(c, "video_pic"), getInt(c, "down_now"), getInt(c, "down_now_count")));
		}
		c.close();
		return list;
	}

	public void updataDownVideoDownNowCount(int count, String id) {
		ContentValues v = new ContentValues();
		v.put("down_now_count", count);
		db.update("MDownload", v, "download_id = ?", new String[] { id });
	}

	public void updataDownVideoDownNowById(int downNow, String id) {
		ContentValues v = new ContentValues();
		v.put("down_now", downNow);
		db.update("MDownload", v, "download_id = ?", new String[] { id });
	}

	public void delAllDownloadingVideo() {
		db.delete("MDownload", null, null);
	}

	public void addLocalVideo(String id, String name, String pic, String parent) {
		ContentValues v = new ContentValues();
		v.put("download_id", id);
		v.put("video_name", name);
		v.put("video_parent", parent);
		v.put("video_image", pic);
		db.beginTransaction();
		try {
			// One row per download id; saving again replaces it and moves it to the top of
			// queryLocalVideos.
			db.delete("MLocalVideo", "download_id = ?", new String[] { id });
			db.insert("MLocalVideo", null, v);
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 已下载的视频，新的在前
	 */
	public ArrayList<DownloadingVideo> queryLocalVideos() {
		ArrayList<DownloadingVideo> list = new ArrayList<DownloadingVideo>();
		Cursor c = db.rawQuery("SELECT * FROM MLocalVideo ORDER BY _id DESC", null);
		while (c.moveToNext()) {
			// The local table has no counts or URL, so those fields are zero and null; video_image
			// fills the picture field.
			list.add(new DownloadingVideo(getString(c, "download_id"), getString(c, "video_name"), 0, 0, null, getString(c, "video_parent"), getString(c,
					"video_image"), 0, 0));
		}
		c.close();
		return list;
	}

	public void delLocalVideo(String id) {
		db.delete("MLocalVideo", "download_id = ?", new String[] { id });
	}
}
