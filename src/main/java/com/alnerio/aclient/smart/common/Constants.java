/*
 * Collects app-wide constants: storage folder names, key strings, server roots with endpoint paths
 * and query templates, paging and result codes, cinema screen type codes, and log tags. Every
 * field is final except TEST_MODE, DEBUG_MODE and FULL_APP_PATH, which other code can change at
 * runtime.
 */
package com.alnerio.aclient.smart.common;

public class Constants {

	/**
	 * APP_CACHE and DOWNLOAD_PATH start with a slash so they can be appended directly to a base
	 * directory. PREPARED_APKS_DIR has no slash.
	 */
	public static final String APP_DIR = "WirelessSZ";
	public static final String APP_CACHE = "/cache";
	public static final String DOWNLOAD_PATH = "/downloads";
	public static final String PREPARED_APKS_DIR = "apks";
	//MODE
	public static boolean TEST_MODE = false;
	/**
	 * TEST_MODE and DEBUG_MODE are not final, so they start false and can be switched at runtime.
	 */
	public static boolean DEBUG_MODE = false;
	/**
	 * FULL_APP_PATH has no initializer, so it stays null until some code assigns it.
	 */
	public static String FULL_APP_PATH;

	/**
	 * Key names for pull-message values.
	 */
	public static final String PULL_MSG_ID = "pull_msg_id";
	public static final String PULL_MSG = "pull_msg";

	public static final String PULL_CODE = "pull_code";

	public static final String PULL_WAP_URL = "pull_wap_url";

	public static final String PULL_END_TIME = "pull_end_time";

	public static final String MODULE_URL = "module_url";
	public static final String MODULE_ID = "module_id";
	public static final String CITY_ADDRESS = "city_address";

	public static final String RAFFLE_ZX_URL = "http://www.portal.example/3g/lottery/";
	
	public static final String TRAIN_DEFAULT = "train_default";
	public static final String SHORT_CUT = "SHORT_CUT";
	public static final String ACTIVITY_FROM = "activity_from";
	public static final String PULL_PARAMS = "pull_params";

	//相关参数
	public static final String HTTP_HOST  = "res.wcity.example";
	/**
	 * The host, scheme and path split the same service address into parts. HTTP_HOST matches the
	 * host inside HTTP_WIRELESS_DATA_ROOT.
	 */
	public static final String HTTP_SCHEME  = "http";
	public static final String HTTP_PATH = "/city-service/service";

	public static final String HTTP_WIRELESS_DATA_ROOT = "http://res.wcity.example";
	
	/**
	 * Built by plain concatenation, so HTTP_PATH must keep its leading slash.
	 */
	public static final String SERVER_URL = HTTP_WIRELESS_DATA_ROOT + HTTP_PATH;
	public static final String BUS_SEARCH_URL = "http://m.sz-map.com/";

	// 广场服务器相关地址
	public static final String SAUARE_ADVERT_URL = HTTP_WIRELESS_DATA_ROOT
			+ "/WirelessSZ/living/advert.xml";
	/**
	 * The root ends with a slash, so each suffix that follows is appended without one.
	 */
	private static final String SAUARE_ROOT = "http://square.portal.example/";

	// MULU
	public static final String SAUARE_MULU_URL = SAUARE_ROOT
			+ "common/type.txt";
	// 列表查询
	public static final String SAUARE_SEARCH_LIST_URL = SAUARE_ROOT
			+ "android_api_list_info.jsp";
	// 查询详细信息
	public static final String SAUARE_DETAIL_URL = SAUARE_ROOT
			+ "android_api_info_detail.jsp";
	// 用户登录注销
	public static final String SAUARE_VALID_URL = SAUARE_ROOT
			+ "valid.jsp";
	public static final String SAUARE_CHK_URL = SAUARE_ROOT
			+ "android_api_chk_user.jsp";
	public static final String SAUARE_GOOUT_URL = SAUARE_ROOT
			+ "android_api_logout.jsp";
	// 用户注册
	public static final String SAUARE_REG_URL = SAUARE_ROOT
			+ "android_api_reg_user.jsp";
	// 我的信息查询
	public static final String SAUARE_MYINF_URL = SAUARE_ROOT
			+ "android_api_my_info.jsp";

	/**
	 * Equals the root itself; image paths are appended to it.
	 */
	public static final String SAUARE_IMAGE_URL = SAUARE_ROOT ;

	// 本地化服务器相关地址
	private static final String  COMPANY_LOCOSO_ROOT = "http://a1.raiyi.com/v1/" ;
	/**
	 * The #ID#, #CITYID# and #COMID# markers in these templates must be replaced with real values
	 * before a request is made.
	 */
	public static final String  COMPANY_LOCOSO_CATE = COMPANY_LOCOSO_ROOT
			+ "cate.action?act=getlist&type=id&id=#ID#&cityid=#CITYID#";
	public static final String  COMPANY_LOCOSO_CITYID = COMPANY_LOCOSO_ROOT
			+ "city.action?act=getlist&id=10892";
	/**
	 * This one ends with "&", so further query parameters are appended by the caller.
	 */
	public static final String  COMPANY_LOCOSO_COMS = COMPANY_LOCOSO_ROOT
			+ "company.action?act=getlist&";
	/**
	 * Ends with "id=", so the caller appends the id value directly.
	 */
	public static final String  COMPANY_LOCOSO_PRODUCT = COMPANY_LOCOSO_ROOT
			+ "product.action?act=getlist&type=company&id=";
	public static final String  COMPANY_LOCOSO_COMPANY = COMPANY_LOCOSO_ROOT
			+ "company.action?act=getmodel&type=company&id=#COMID#";

	public static final String  COMPANY_LOCOSO_SEARCH = COMPANY_LOCOSO_ROOT
			+ "search?";

	//旅游服务
	public static final String TRAVEL_ADVERT_URL = "http://www.szlyzx.com";
	

	public static final String MOVIE_INFO_PATH = "/movies";
	public static final String MOVIE_IMAGE_INFO_PATH = MOVIE_INFO_PATH + "/images" ;
	
	/**
	 * Both URLs are format patterns with one %d slot for an integer id.
	 */
	public static final String APP_IMAGE_INFO_URL = "http://res.wcity.example/WirelessSZ/applications/images/%d.jpg";
	public static final String APP_OCON_INFO_URL  = "http://res.wcity.example/WirelessSZ/applications/icons/%d.jpg";
	public static final String LOCAL_MOVIES_IMAGE_NAME = "/%d.jpg" ;
	/**
	 * Resolves to "/movies/images/%d.jpg". For example, String.format with 7 gives
	 * "/movies/images/7.jpg".
	 */
	public static final String LOCAL_MOVIES_IMAGE_INFO_URL = MOVIE_IMAGE_INFO_PATH + LOCAL_MOVIES_IMAGE_NAME;

	

	/**
	 * Key names for parameters passed between components.
	 */
	public static final String PARAM_WAP_PROXY = "param_wap_proxy";
	public static final String PARAM_WAP_URL = "param_wap_url";
	public static final String PARAM_WAP_TITLE = "param_wap_title";
	public static final String PARAM_A = "param_a";
	public static final String PARAM_B = "param_b";
	public static final String PARAM_C = "param_c";


	// 存在本地配置文件
	public static final String SPDATASTORE = "wirlesssz_sp";

	/**
	 * Number of entries requested per page.
	 */
	public static final int PAGE_SIZE = 20;
	/**
	 * 首页刷新数据结果
	 */
	//操作数据出错
	public static final int DATA_ERROR = - 1;
	//数据为空
	public static final int DATA_EMPTY = 0;
	//完成数据操作
	public static final int DATA_FINISH = 1;

	// **************电影院类型*************//
	public static final int FILM_SCREEN_NORMAL = 20; // 2D
	/**
	 * The screen type codes run from 20 to 26, one value per type, so each is distinct.
	 */
	public static final int FILM_SCREEN_3D = 21;
	public static final int FILM_SCREEN_IMAX = 22;
	public static final int FILM_SCREEN_IMAX_3D = 23;
	public static final int FILM_SCREEN_DIGITAL = 24;
	public static final int FILM_SCREEN_DIGITAL_3D = 25;
	public static final int FILM_SCREEN_VIP = 26;

	public static final String ACCOUNT_TYPE = "com.alnerio.aclient.sync";
	// **************LOG TAG*************//
	public static final String APP_TAG = "WirelessCity";
	/**
	 * Log tags for separate areas of the app.
	 */
	public static final String SERVICE_TAG = "BackService";
	public static final String PULL_TAG = "Pull";
	public static final String MOVIE_TAG = "Movie";
	public static final String WEATHER_TAG = "Weather";
	    
	 public static final String CITYID = "cityid";
	 public static final String CITYNAME = "cityname";
	 /**
	  * Keys are case-sensitive, so "CityID" and "CityName" are separate entries from "cityid" and
	  * "cityname" above.
	  */
	 public static final String SAVE_AREA_ID = "CityID";
	 public static final String SAVE_MOBILE_NUM = "mobile_number";
	 public static final String SAVE_SELECT_AREA = "CityName";
	 public static final String  WEATHER_CITIES= "Weather_cities";
	 
	 public static final String WORK_CITYID = "work_cityid";
}
