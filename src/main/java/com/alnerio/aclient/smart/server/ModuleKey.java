/*
 * Holds string keys naming the app's feature modules, most documented with the menu path where the
 * module appears, plus three type values for notice messages. Every member is a public static
 * final String, so the class has no state or behaviour and is read only through its constants.
 */
package com.alnerio.aclient.smart.server;

public class ModuleKey {

    /**
     * 主页->常用缴费->水电缴费
     */
    public static final String MODULE_KEY_LIVING = "living";
    /**
     * 主页->特色群体>孕哺服务
     */
    public static final String MODULE_KEY_FORUM = "forum";
    /**
     * 主页->特色群体>食品安全 主页->天气>天气插卡
     */
    public static final String MODULE_KEY_SITES = "sites";
    /**
     * 主页->常用工具>手机归属地
     */
    public static final String MODULE_KEY_NUMATTR = "numattribution";
    /**
     * 首页->线上商圈带的子项
     */
    public static final String MODULE_KEY_SHOP = "shopnavigate";

    /**
     * 首页->线上商圈->惠商券
     */
    public static final String MODULE_KEY_DISCOUNT = "discount";
    /**
     * 首页->生活助手，首页->我
     */
    public static final String MODULE_KEY_MARKET = "market";
    /**
     * 主页->线上商圈>彩票
     */
    public static final String MODULE_KEY_RAFFLE = "raffle";
    /**
     * 首页->我->我的活动
     */
    public static final String MODULE_KEY_HOTACTIVITY = "hotactivity";

    /**
     * 主页->天气插卡
     */
    public static final String MODULE_KEY_WEATHER = "weather";
    /**
     * Unlike most of its neighbours this key has no menu-path note; its value is the plain string
     * shown.
     */
    public static final String MODULE_KEY_PHONENUM = "phonenum";
    /**
     * 主页->特色活动>旅游
     */
    public static final String MODULE_KEY_TRAVEL = "travel";

    /**
     * 主页->资讯>电影
     */
    public static final String MODULE_KEY_MOVIE = "movie";

    /**
     * 主页->闪客
     */
    public static final String MODULE_KEY_SQUARE = "square";
    /**
     * 主页->天干地支
     */
    public static final String MODULE_KEY_ASTRO = "astro";
    /**
     * 主页->信息搜索
     */
    public static final String MODULE_KEY_SEARCH = "search";
    /**
     * 主页->新闻资讯
     */
    public static final String MODULE_KEY_NEWS = "news";

    /**
     * 主页->特色活动>爱心印
     */
    public static final String MODULE_KEY_LOVEPRINT = "loveprint";
    /**
     * 主页->导办服务
     */
    public static final String MODULE_KEY_WORKPROCESS = "workprocess";
    /**
     * 主页->我的天翼会
     */
    public static final String MODULE_KEY_PERSONCENTER = "personalcenter";
    /**
     * 信息服务->交通出行
     */
    public static final String MODULE_KEY_TRAFFIC = "traffic";

    /**
     * 信息服务->医关怀
     */
    public static final String MODULE_KEY_MEDICINE = "medicine";

    /**
     * 客服热线
     */
    public static final String MODULE_KEY_HOTLINE = "hotline";

    /**
     * Another key without a menu-path note; the value is compared as an exact string wherever keys
     * are matched.
     */
    public static final String MODULE_KEY_TYCLUB = "tyclub";

    /**
     * 消息中心
     */
    public static final String MODULE_KEY_NOTICEMSG = "noticemsg";

    /**
     * The NOTICEMSG_TYPE_ constants are a set apart from the MODULE_KEY_ values, grouped by their
     * shared prefix beside the notice-message key.
     */
    public static final String NOTICEMSG_TYPE_TITLE = "title";
    public static final String NOTICEMSG_TYPE_PERSON = "person";
    public static final String NOTICEMSG_TYPE_DIALOG = "dialog";

}
