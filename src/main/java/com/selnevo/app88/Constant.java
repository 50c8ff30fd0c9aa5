/*
 * Holds the app's shared settings and its server request templates. The plain static strings start
 * as null and are filled in at run time. MoFangApplication sets the base URL and the three
 * download directories in onCreate, so they must not be read before the application has started.
 * The final strings are patterns that MessageFormat fills in to build full request URLs.
 */
package com.selnevo.app88;

public class Constant {

	public static String MOBI_ID;
	public static String ADMOB_ID;
	public static String ADMOB_POSTER_ID;
	public static String BASE_URL_HEAD;
	public static String BASE_NATIVE_URL_HEAD;
	public static String BASE_URL_STRING;
	public static String WEIXINKEY;
	public static String WEIBOKEY;

	// 下载目录，由MoFangApplication启动时设置并创建
	public static String DOWNLOAD_PIC_PATH;
	public static String DOWNLOAD_MEDIA_PATH;
	public static String DOWNLOAD_PACKAGE_PATH;

	// MessageFormat模板，{0}为BASE_URL_STRING
	public static final String GET_NEWS_BY_PAGE = "{0}news?category={1}&page={2}&size={3}&keyword={4}&topic={5}&classes={6}";
	public static final String GET_PICTURES_BY_PAGE = "{0}pictures?category={1}&page={2}&size={3}&keyword={4}&topic={5}&classes={6}";
	public static final String GET_MOVIE_BY_PAGE = "{0}videos?category={1}&page={2}&size={3}&keyword={4}&topic={5}&classes={6}";
	public static final String GET_PART_BY_PAGE = "{0}parts?category={1}&page={2}&size={3}&keyword={4}&topic={5}&classes={6}";

	/**
	 * Detail templates take only the base and the item id.
	 */
	public static final String GET_NEWS_DETAILS = "{0}news/detail?id={1}";
	public static final String GET_PICTURES_DETAILS = "{0}pictures/detail?id={1}";
	public static final String GET_MOVIE_DETAILS = "{0}videos/detail?id={1}";
	public static final String GET_PART_DETAILS = "{0}parts/detail?id={1}";

	public static final String ADD_LEAVE_MESSAGE = "{0}feedback?mail={1}&content={2}&topic={3}";
	public static final String ADD_BAIDU_CLOUD_INFO = "{0}push/bind?topic={1}&appid={2}&channel={3}&user={4}";
	public static final String ADD_ITIONAL_OPERATION = "{0}operation?type={1}&op={2}&id={3}&value={4}";
	public static final String GET_ANDROID_HAVE_AD_VERSION = "{0}version?topic={1}";
	public static final String GET_VIDEO_BANNER = "{0}banners?topic={1}";
}
