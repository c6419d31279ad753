/*
 * Builds signed Apache HttpClient requests for the city service and holds the command names the
 * server accepts. Each builder reads the device ID from WirelessApp and picks a product ID:
 * PRODUCT_ID for the super-config command, WORK_PRODUCT_ID otherwise. It then appends cmd,
 * productid, deviceid and a token derived from TOKEN + cmd + deviceId + pid. The list is sent
 * either as a UTF-8 form body on a POST or as the query string of a GET. When Constants.TEST_MODE
 * is set, requests go to a test host instead of the default one, and the string constants below
 * are the values callers pass as cmd.
 */
package com.alnerio.aclient.smart.server;

import android.text.TextUtils;

import com.alnerio.aclient.smart.common.Constants;
import com.alnerio.aclient.smart.main.WirelessApp;
import com.alnerio.aclient.smart.util.FunctionUtil;
import com.alnerio.aclient.smart.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;

/**
 * 业务命令
 * 
 */
public class Command {
    /**
     * 服务器地址
     */
    private static final String SERVER_URL = "http://res.portal.example/city-service/service";

    /**
     * 密钥
     */
    public static final String TOKEN = "TOKEN_SECRET_PLACEHOLDER";

    /**
     * Name of the form field that carries the command; the builders below write the same name as
     * the literal "cmd", so the two must stay in step.
     */
    public static final String PARAMS_CMD = "cmd";

    /**
     * post命令
     */
    public static HttpPost getHttpPost(String cmd) {
        // Posts to the default service URL, sending only the fields the full builder adds itself.
        return getHttpPost(null, cmd, null);
    }

    /**
     * post命令
     */
    public static HttpPost getHttpPost(String cmd, List<NameValuePair> params) {
        // With a list as the second argument the first string is the command, whereas
        // getHttpPost(String, String) takes the URL first.
        return getHttpPost(null, cmd, params);
    }

    /**
     * post命令
     */
    public static HttpPost getHttpPost(String url, String cmd) {
        // Both arguments are strings here, so the first is the URL and the second the command; a
        // null or empty URL falls back to the default service URL.
        return getHttpPost(url, cmd, null);
    }

    /**
     * post命令
     */
    public static HttpPost getHttpPost(String url, String cmd, List<NameValuePair> params) {
        // The device ID and product ID feed both the signature source and the deviceid/productid
        // fields, so what is signed matches what is sent.
        String deviceId = WirelessApp.getInstance().getDeviceID();
        int pid = WirelessApp.WORK_PRODUCT_ID;
        // Only the super-config command is signed and sent with PRODUCT_ID; every other command
        // uses WORK_PRODUCT_ID.
        if (CMD_CONTROL_GET_SUPER_CONFIG.equals(cmd)) {
            pid = WirelessApp.PRODUCT_ID;
        }
        // The signature source is plain concatenation with no separators; for cmd "weather.info",
        // device "abc" and pid 7 it is TOKEN followed by "weather.infoabc7".
        String src = TOKEN + cmd + deviceId + pid;
        HttpPost post;
        if (Constants.TEST_MODE) {
            // 测试环境
            if (TextUtils.isEmpty(url)) {
                url = SERVER_URL;
            }
            // Only the default host prefix is swapped for the test host and port, so a caller URL
            // on another host is sent as given.
            url = url.replace("http://res.portal.example", "http://10.99.0.5:8080");
            post = new HttpPost(url);
        } else {
            // 正式环境
            if (TextUtils.isEmpty(url)) {
                url = SERVER_URL;
            }
            post = new HttpPost(url);
        }
        // Working copy of the caller's list, so the additions below do not change the list the
        // caller passed.
        List<NameValuePair> formParams = new ArrayList<NameValuePair>();
        boolean existNum = false;
        boolean existCity = false;
        if (params != null) {
            formParams.addAll(params);
        }
        // Scans only the caller's fields, before anything is added, logging each one and noting
        // whether mobilenum or cityid is already present; names are matched case-sensitively.
        for (NameValuePair nvp : formParams) {
            LogUtil.d("WirelessCity", nvp.getName() + "=" + nvp.getValue());
            if (nvp.getName().equals("mobilenum")) {
                existNum = true;
            } else if (nvp.getName().equals("cityid")) {
                existCity = true;
            }
        }
        String mobileNumber = WirelessApp.getInstance().getMobileNumber();
        // A caller-supplied mobilenum wins; otherwise the app's number is added only when it is
        // non-empty, so no empty mobilenum field is sent.
        if (!existNum && !TextUtils.isEmpty(mobileNumber)) {
            formParams.add(new BasicNameValuePair("mobilenum", mobileNumber));
        }
        // cityid comes from WirelessApp.cityId whenever the caller did not supply one, so passing
        // a cityid pair targets a different city.
        if (!existCity) {
            formParams.add(new BasicNameValuePair("cityid", WirelessApp.cityId));
        }
        // These four fields are appended unconditionally after the caller's, so a caller that also
        // passes cmd, productid, deviceid or token sends that name twice.
        formParams.add(new BasicNameValuePair("cmd", cmd));
        formParams.add(new BasicNameValuePair("productid", String.valueOf(pid)));
        formParams.add(new BasicNameValuePair("deviceid", deviceId));
        // The token field carries the output of FunctionUtil.EncoderByMd5 on the concatenated
        // source, not TOKEN itself.
        String md5 = FunctionUtil.EncoderByMd5(src);
        formParams.add(new BasicNameValuePair("token", md5));
        try {
            // The body is the list as application/x-www-form-urlencoded in UTF-8; if the charset
            // is rejected the exception is printed and the post is returned without a body.
            post.setEntity(new UrlEncodedFormEntity(formParams, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        LogUtil.d("WirelessCity", "===================================================");
        LogUtil.d("WirelessCity", post.getURI().toString());
        // Second log pass prints the final field list, added fields included, after the target
        // URL.
        for (NameValuePair nvp : formParams) {
            LogUtil.d("WirelessCity", nvp.getName() + "=" + nvp.getValue());
        }
        return post;
    }

    /**
     * get命令
     */
    public static HttpGet getHttpGet(String cmd, List<NameValuePair> params) {
        // Uses the default host and service path, making this the GET counterpart of posting to
        // the default service URL.
        return getHttpGet("res.portal.example", "/city-service/service", cmd, params);
    }

    /**
     * get命令
     */
    public static HttpGet getHttpGet(String host, String path, String cmd, List<NameValuePair> params) {
        // Device ID, product ID and signature are derived exactly as in the POST builder, so a
        // command signs the same way over GET and POST.
        String deviceId = WirelessApp.getInstance().getDeviceID();
        int pid = WirelessApp.WORK_PRODUCT_ID;
        if (CMD_CONTROL_GET_SUPER_CONFIG.equals(cmd)) {
            pid = WirelessApp.PRODUCT_ID;
        }
        String src = TOKEN + cmd + deviceId + pid;
        // Unlike the POST builder, no mobilenum or cityid is added; the query holds the caller's
        // fields followed by cmd, productid, deviceid and token.
        List<NameValuePair> formParams = new ArrayList<NameValuePair>();
        if (params != null) {
            formParams.addAll(params);
        }
        formParams.add(new BasicNameValuePair("cmd", cmd));
        formParams.add(new BasicNameValuePair("productid", String.valueOf(pid)));
        formParams.add(new BasicNameValuePair("deviceid", deviceId));
        String md5 = FunctionUtil.EncoderByMd5(src);
        formParams.add(new BasicNameValuePair("token", md5));
        HttpGet httpGet = null;
        try {
            String url = host;
            // In test mode the whole host argument is replaced by the test host and port, whatever
            // host the caller passed.
            if (Constants.TEST_MODE) {
                // 测试环境
                url = "10.99.0.5:8080";
            }
            // Port -1 leaves the port out of the URI, so in test mode the port travels inside the
            // host string; the query is the field list URL-encoded in UTF-8, e.g.
            // a=1&cmd=weather.info&productid=..., with no fragment.
            URI uri = URIUtils.createURI("http", url, -1, path,// 路径
                    URLEncodedUtils.format(formParams, "UTF-8"), null); // 参数
            httpGet = new HttpGet(uri);
            LogUtil.d("WirelessCity", "===================================================");
            LogUtil.d("WirelessCity", httpGet.getURI().toString());
        } catch (URISyntaxException e) {
            // When the URI cannot be built the exception is printed and null is returned, so
            // callers must check the result for null.
            e.printStackTrace();
        }
        return httpGet;
    }

    // ================ 各模块命令 ================

    public static final String COMMON = "common.";
    /**
     * Each value is the cmd string sent to the server, formed as the group prefix plus an action
     * name, e.g. "common.hot.city".
     */
    public static final String CMD_COMMON_LIST_HOT_CITY = COMMON + "hot.city";
    public static final String CMD_COMMON_LIST_CITY_BY_NAME = COMMON + "list.city";
    public static final String CMD_COMMON_PULL_CLICK_LOG = COMMON + "pull.click.log";
    public static final String CMD_COMMON_CRASH_LOG = COMMON + "crash.log";
    public static final String CMD_COMMON_LOCATION_INFO = COMMON + "location.info";
    public static final String CMD_COMMON_GET_MSG_BY_ID = COMMON + "msg.by.id";
    public static final String CMD_COMMON_LIST_MY_MSG = COMMON + "my.msg";
    public static final String CMD_COMMON_LIST_SUPPORT_CITY = COMMON + "support.city";
    public static final String CMD_COMMON_GET_MY_AWARD = COMMON + "my.award";
    public static final String CMD_NUMBER_ATTRIBUTION = COMMON + "number.attribution";

    /**
     * CMD_CONTROL_GET_SUPER_CONFIG is the only command the builders treat specially, switching the
     * product ID; CMD_TRAFFIC_MODULE_SUB also uses this prefix, giving "control.module.sub".
     */
    public static final String CONTROL = "control.";
    public static final String CMD_CONTROL_SAVE_ACCESS_LOG = CONTROL + "accesslog.save";
    public static final String CMD_CONTROL_GET_CITY_CONFIG = CONTROL + "city.config";
    public static final String CMD_CONTROL_GET_SUPER_CONFIG = CONTROL + "super.config";
    public static final String CMD_CONTROL_GET_MOBILE_NUMBER = CONTROL + "mobile.number";
    public static final String CMD_TRAFFIC_MODULE_SUB = CONTROL + "module.sub";

    /**
     * Collect commands, each "collect." followed by an action name.
     */
    public static final String COLLECT = "collect.";
    public static final String CMD_COLLECT_MOBILE_INFO = COLLECT + "mobile.info";
    public static final String CMD_COLLECT_MOBILE_PARAMETER = COLLECT + "mobile.parameter";
    public static final String CMD_COLLECT_REFERRER = COLLECT + "referrer";
    public static final String CMD_COLLECT_MARKET_INSTALL = COLLECT + "market.install";
    public static final String CMD_COLLECT_CUSTOMER_RESPONSE = COLLECT + "customer.response";
    public static final String CMD_COLLECT_WEB_DOWNLOAD = COLLECT + "web.download";
    public static final String CMD_COLLECT_FUNCTION_USED = COLLECT + "function.used";

    /**
     * Has no group prefix, so the value is sent exactly as written.
     */
    public static final String CMD_FILE_UPLOAD = "file.upload";

    // 活动
    public static final String ACTIVITY = "activity.";
    public static final String CMD_ACTIVITY_HOT_LIST = ACTIVITY + "hot.list";
    public static final String CMD_ACTIVITY_FLOW_STATUS = ACTIVITY + "flow.status";
    public static final String CMD_ACTIVITY_FLOW_APPLY = ACTIVITY + "flow.apply";
    public static final String CMD_ACTIVITY_TEMPLATE_APPLY = ACTIVITY + "template.apply.add";
    public static final String CMD_ACTIVITY_TEMPLATE = ACTIVITY + "template.by.id";
    public static final String CMD_ACTIVITY_PHOTO_PRINT_UPDATE = ACTIVITY + "photo.print.update";
    public static final String CMD_ACTIVITY_PHOTO_PRINT_ADD = ACTIVITY + "photo.print.add";
    public static final String CMD_ACTIVITY_PHOTO_PRINT_LIST = ACTIVITY + "photo.print.list";
    public static final String CMD_ACTIVITY_MOVIE_TICKET_APPLY = ACTIVITY + "movie.ticket.apply";

    // 商圈
    public static final String BUSINESS = "business.";
    /**
     * Business commands; each is "business." followed by the action.
     */
    public static final String CMD_BUSINESS_LIST_SHOPS = BUSINESS + "shops";
    public static final String CMD_BUSINESS_LIST_HOT = BUSINESS + "hot";
    public static final String CMD_BUSINESS_LIST_DETAIL = BUSINESS + "detail";
    public static final String CMD_BUSINESS_LIST_BY_SHOP = BUSINESS + "by.shop";
    public static final String CMD_BUSINESS_NAVIGATE = BUSINESS + "navigate";
    public static final String CMD_BUSINESS_SHOP_COUPON_BY_HOT = BUSINESS + "shop.coupon.hot";
    public static final String CMD_BUSINESS_SHOP_COUPON_SEARCH = BUSINESS + "shop.coupon.search";
    public static final String CMD_BUSINESS_SHOP_CITY = BUSINESS + "shop.city";
    public static final String CMD_BUSINESS_SHOP_AREA = BUSINESS + "shop.area";
    public static final String CMD_BUSINESS_SHOP_CATEGORY1 = BUSINESS + "shop.category1";
    public static final String CMD_BUSINESS_SHOP_CATEGORY2 = BUSINESS + "shop.category2";
    public static final String CMD_BUSINESS_SHOP_SEARCH = BUSINESS + "shop.search";
    public static final String CMD_BUSINESS_SHOP_INFO = BUSINESS + "shop.info";
    public static final String CMD_BUSINESS_SHOP_BY_ID = BUSINESS + "shop.by.id";
    public static final String CMD_BUSINESS_SHOP_BY_CHART = BUSINESS + "shop.by.chart";
    public static final String CMD_BUSINESS_SHOP_CHART = BUSINESS + "shop.chart";
    public static final String CMD_BUSINESS_SHOP_COMMENT_LIST = BUSINESS + "shop.comment.list";
    public static final String CMD_BUSINESS_SHOP_COMMENT_ADD = BUSINESS + "shop.comment.add";
    public static final String CMD_BUSINESS_SHOP_DISTANCE = BUSINESS + "shop.by.distance";
    public static final String CMD_BUSINESS_SHOP_ADD = BUSINESS + "shop.add";
    public static final String CMD_BUSINESS_SHOP_COLLECTION_ADD = BUSINESS + "shop.collection.add";
    public static final String CMD_BUSINESS_SHOP_COLLECTION_LIST = BUSINESS + "shop.collection.list";
    public static final String CMD_BUSINESS_SHOP_COLLECTION_REMOVE = BUSINESS + "shop.collection.remove";
    public static final String CMD_BUSINESS_SHOP_COLLECTION_CATEGORY = BUSINESS + "shop.collection.category";
    public static final String CMD_BUSINESS_SHOP_FEEDBACK_ADD = BUSINESS + "shop.feedback.add";
    public static final String CMD_BUSINESS_SHOP_BY_REGION_CATEGORY = BUSINESS + "shop.by.region.category";
    public static final String CMD_BUSINESS_SHOP_COMPLETE_WORDS = BUSINESS + "shop.complete.word";
    public static final String CMD_BUSINESS_SHOP_REGION = BUSINESS + "shop.region";
    public static final String CMD_BUSINESS_SHOP_COUPON_BY_REGION_CATEGORY = BUSINESS + "shop.coupon.by.region.category";
    /**
     * Holds the same string as CMD_BUSINESS_SHOP_COUPON_BY_REGION_CATEGORY, so either name sends
     * the same command.
     */
    public static final String CMD_BUSINESS_REGION_CATE = BUSINESS + "shop.coupon.by.region.category";
    public static final String CMD_BUSINESS_SHOP_IMAGE_RECOMMEND = BUSINESS + "shop.image.list";
    public static final String CMD_BUSINESS_SHOP_IMAGE_GROUP = BUSINESS + "shop.image.group";
    public static final String CMD_BUSINESS_SHOP_IMAGE_UPLOAD = BUSINESS + "shop.image.upload";
    public static final String CMD_BUSINESS_SHOP_COUPON_BY_TIME = BUSINESS + "shop.coupon.time";
    public static final String CMD_BUSINESS_SHOP_COUPON_BY_ID = BUSINESS + "shop.coupon.by.id";

    // 交通
    public static final String CMD_TRAFFIC_BUS_LISTLINE = "changshubus.list.line";
    /**
     * Traffic commands are full literals rather than prefix concatenations; the bus ones share one
     * prefix and the rest start with "traffic.".
     */
    public static final String CMD_TRAFFIC_BUS_LIST_STATION = "changshubus.list.station";
    public static final String CMD_TRAFFIC_BUS_CHANGE = "changshubus.search.route";
    public static final String CMD_TRAFFIC_BUS_LINE = "changshubus.search.line";
    public static final String CMD_TRAFFIC_BUS_STATION = "changshubus.search.station";
    public static final String CMD_TRAFFIC_SUBWAY_STATION = "traffic.subway.station";
    public static final String CMD_TRAFFIC_SUBWAY = "traffic.subway.list";
    public static final String CMD_TRAFFIC_COACH_PARAM = "traffic.coach.search.param";
    public static final String CMD_TRAFFIC_COACH_RESULT = "traffic.coach.search.result";
    public static final String CMD_TRAFFIC_TRAIN_LIST = "traffic.train";

    public static final String SOFTWARE = "software.";
    public static final String CMD_SOFTWARE_LIST_BY_TYPE = SOFTWARE + "by.type";
    public static final String CMD_SOFTWARE_LIST_TYPE = SOFTWARE + "type";
    public static final String CMD_SOFTWARE_LIST_HOT = SOFTWARE + "hot";
    public static final String CMD_SOFTWARE_SEARCH = SOFTWARE + "search";
    public static final String CMD_SOFTWARE_LIST_TOP = SOFTWARE + "top";

    // 用户
    public static final String ACCOUNT = "account.";
    /**
     * The user commands are literals starting with "user."; only the CMD_ACCOUNT_ constants below
     * are built on ACCOUNT.
     */
    public static final String CMD_USER_LOGIN = "user.login";
    public static final String CMD_USER_LOGOUT = "user.logout";
    public static final String CMD_USER_REGISTER = "user.reg";
    public static final String CMD_USER_STATUS = "user.login.status";
    public static final String CMD_USER_EXT_INFO = "user.ext.info";
    public static final String CMD_USER_CHANGE_PW = "user.password.change";
    public static final String CMD_USER_PW_RESET = "user.password.reset";
    public static final String CMD_USER_SMS_REG = "user.sms.send";
    public static final String CMD_USER_NUM_UPDATE = "user.mobilenum.update";
    public static final String CMD_ACCOUNT_LIVING_LIST = ACCOUNT + "living.list";
    public static final String CMD_ACCOUNT_LIVING_BIND = ACCOUNT + "living.bind";
    public static final String CMD_ACCOUNT_LIVING_DEL = ACCOUNT + "living.del";
    public static final String CMD_ACCOUNT_BIND = ACCOUNT + "bind";

    // 便民缴费
    public static final String CMD_WATER_CHARGE = "water.charge";
    public static final String CMD_ELECTRIC_CHARGE = "electric.charge";

    // 公积金
    public static final String CMD_RESERVED_FUND = "reserved.fund";

    // 电子优惠券
    public static final String CMD_OBTAIN_COUPON = "business.coupon.generate";
    /**
     * The coupon commands are literals beginning with "business." written out in full instead of
     * via BUSINESS.
     */
    public static final String CMD_COUPON_USERLIST = "business.coupon.by.user";
    public static final String CMD_COUPON_STATUS = "business.coupon.status.update";
    public static final String CMD_COUPON_USER_DETAIL = "business.coupon.by.user.detail";

    // 旅游
    public static final String TRAVEL = "travel.";
    public static final String CMD_TRAVEL_RECOMMAND_LINE = TRAVEL + "recommand.line";
    public static final String CMD_TRAVEL_RECOMMAND_AGENCY = TRAVEL + "recommand.agency";
    public static final String CMD_TRAVEL_LIST_TYPE = TRAVEL + "type";
    public static final String CMD_TRAVEL_LIST_LINE = TRAVEL + "line";
    public static final String CMD_TRAVEL_BOOK_LINE = TRAVEL + "book.line";
    public static final String CMD_TRAVEL_LINE_DETAIL = TRAVEL + "line.detail";

    // 天气
    public static final String WEATHER = "weather.";
    public static final String CMD_WEATHER_CURRENT_INFO = WEATHER + "current.info";
    public static final String CMD_WEATHER_INFO = WEATHER + "info";
    public static final String CMD_WEATHER_CALENDAR_DATE = WEATHER + "calendar.date";
    public static final String CMD_WEATHER_CALENDAR_MONTH = WEATHER + "calendar.month";

    // 热线
    public static final String CMD_HOTLINE_LIST_TYPE = "hotline.list.type";
    public static final String CMD_HOTLINE_SEARCH = "hotline.search";

    // 电影
    public static final String MOVIE = "movie.";
    public static final String CMD_MOVIE_SEARCH_MOVIE_INFO = MOVIE + "info";
    public static final String CMD_MOVIE_SEARCH_CINEMA_INFO = MOVIE + "cinema.info";
    public static final String CMD_MOVIE_SEARCH_SCHEDULE_INFO = MOVIE + "schedule.info";

    // 彩票
    public static final String LOTTERY = "lottery.";
    public static final String CMD_LOTTERY_LIST_BY_TYPE = LOTTERY + "by.type";
    public static final String CMD_LOTTERY_LIST_BY_TYPE_SEASON = LOTTERY + "by.season";
    public static final String CMD_LOTTERY_LIST_RECENT = LOTTERY + "recent";

    // 导航
    public static final String CMD_NAVIGATE_LIST_WEB = "navigate.web";

    // 流程模块
    public static final String CMD_PROCESS_TYPE = "process.list.type";
    /**
     * Process commands, each a full literal under "process.".
     */
    public static final String CMD_PROCESS_SEARCH = "process.search";
    public static final String CMD_PROCESS_DETIAL = "process.get.detail";

    // 数据拉取
    public static final String CMD_PULL_DATA_NORMAL = "pull.data.normal";
    /**
     * Pull commands, each a full literal under "pull.data.".
     */
    public static final String CMD_PULL_DATA_WEATHER = "pull.data.weather";

    /**
     * Club commands share one literal prefix and are written out in full, with no prefix constant.
     */
    public static final String CMD_CLUB_INFO = "tianyiclub.info";
    public static final String CMD_CLUB_ADD = "tianyiclub.user.add";
    public static final String CMD_CLUB_SERVICE_MODULE = "tianyiclub.module.service";
    public static final String CMD_CLUB_SERVICE_DETIAL = "tianyiclub.module.service.detail";
    public static final String CMD_CLUB_SERVICE_ACTIVITY = "tianyiclub.service.activity";
    public static final String CMD_CLUB_SERVICE_ACTIVITY_DETAIL = "tianyiclub.service.activity.detail";

}
