/*
 * Holds the server endpoints the app calls as string constants, built once when the class loads.
 * Most join a base address, which the system property zunyi.base can replace, to a path. Many
 * carry %s placeholders for String.format, filled in the order they appear. A few point elsewhere:
 * the weather service, whose host comes from its own property, a hospital registration page, and a
 * local asset icon.
 */
package com.bradetro.zunyi.utils;

public class UrlUtils {

    /**
     * Ends with a slash, so each path joined below starts without one. An override value must keep
     * that trailing slash or the joined URLs lose their separator.
     */
    public static final String BASE = System.getProperty("zunyi.base", "http://203.0.113.10:8092/");
    /**
     * Names a servlet with no query string, unlike the login.do method URLs.
     */
    public static final String FUNCTION = BASE + "zhihuibaotou/FunctionServlet";
    /**
     * Same check method as LOGIN but without placeholders, so it carries no username or pwd in the
     * URL.
     */
    public static final String LOGIN_POST = BASE + "zhihuibaotou/login.do?method=check";
    public static final String ISSAVE = BASE + "zhihuibaotou/login.do?method=collectStateWithArticle&username=%s&linkid=%s";
    public static final String CHECKNUMBER = BASE + "zhihuibaotou/login.do?method=getSMSVerificationCode&username=%s&phone=%s";
    /**
     * Filled as String.format(LOGIN, username, pwd). Values are inserted as given, so characters
     * such as & or spaces must be encoded by the caller first.
     */
    public static final String LOGIN = BASE + "zhihuibaotou/login.do?method=check&username=%s&pwd=%s";
    public static final String RESETPWD = BASE + "zhihuibaotou/login.do?method=resetPassway&username=%s&phone=%s&messagecode=%s";
    public static final String COMMUNITY_AROUND = BASE + "zhihuibaotou/login.do?method=getCommunityMessageList&jingdu=%s&weidu=%s";
    /**
     * Four placeholders, in order: username, linkid, localLink, channelid.
     */
    public static final String SAVE = BASE + "zhihuibaotou/login.do?method=collect&username=%s&linkid=%s&localLink=%s&channelid=%s";
    public static final String NOTIFY_ALIPAY = BASE + "zhihuibaotou/notify_url.jsp";

    public static final String COMMENT = BASE + "zhihuibaotou/login.do?method=comment&username=%s&comment=%s&linkid=%s&channelid=%s";
    /**
     * Spells the parameter linkId with a capital I, unlike the linkid used by the other methods
     * here.
     */
    public static final String GETCOMMENT = BASE + "zhihuibaotou/login.do?method=findCommentList&linkId=%s&channelid=%s";
    public static final String DELSAVE = BASE + "zhihuibaotou/login.do?method=delCollect&username=%s&linkid=%s&channelid=%s";
    public static final String SCORE = BASE + "zhihuibaotou/login.do?method=score";
    public static final String GETSAVE = BASE + "zhihuibaotou/login.do?method=getCollection&username=%s";
    public static final String SHAREAPP = BASE + "zhihuibaotou/saomiaowangye/recommendAPP.html";
    /**
     * A local asset URI rather than a server path. ShareManager falls back to the same asset for
     * its image.
     */
    public static final String SHAREAPP_ICON = "file:///android_asset/ic_launcher.png";
    public static final String GETSCORE = BASE + "zhihuibaotou/login.do?method=getScore&username=%s";
    public static final String UPDATE_PUSHID = BASE + "zhihuibaotou/login.do?method=setAppUserDeviceid";
    public static final String SEARCH_DATA = BASE + "zhihuibaotou/login.do?method=searchData&channelid=%s&title=%s";
    /**
     * Takes its host from the zunyi.weather property instead of BASE, so the zunyi.base override
     * does not affect it. The single %s is the city code.
     */
    public static final String WEATHER = System.getProperty("zunyi.weather", "http://weather.51wnl.com/") + "weatherinfo/GetMoreWeather?cityCode=%s&weatherType=0";
    public static final String HOTGOODS = BASE + "zhihuibaotou/login.do?method=secondKillGoods";
    public static final String SERCHGOODS = BASE + "zhihuibaotou/login.do?method=searchGoods&goodsname=%s";
    public static final String ORDER_GET = BASE + "zhihuibaotou/login.do?method=getOrderid";
    public static final String PAY_CHECK = BASE + "zhihuibaotou/login.do?method=getValidateMessage&orderid=%s&paytype=%s";
    public static final String READNEWS = BASE + "zhihuibaotou/login.do?method=recordClickInfo&linkid=%s";
    public static final String ZHUANGJI = BASE + "zhihuibaotou/login.do?method=recordLoadCount";
    /**
     * Four placeholders, in order: phoneid, mac, ipaddress, phone.
     */
    public static final String RIHUO = BASE + "zhihuibaotou/login.do?method=recordOpenApp&phoneid=%s&mac=%s&ipaddress=%s&phone=%s";
    public static final String PAY_CHECK_POST = BASE + "zhihuibaotou/login.do?method=getValidateMessage";
    /**
     * Only the page number p is a placeholder. The query ends in username=, so text appended to
     * the formatted string becomes the username value.
     */
    public static final String GET_VOLUNTEER_ACTION = BASE + "zhihuibaotou/login.do?method=getVisitList&flag=0&p=%s&username=";
    public static final String GET_MESSAGE = BASE + "zhihuibaotou/login.do?method=myMessage&username=%s";
    /**
     * Formatted with start, end, page p and username, in that order.
     */
    public static final String TOP = BASE + "zhihuibaotou/login.do?method=findReport&start=%s&end=%s&p=%s&username=%s";
    public static final String REPORT = BASE + "zhihuibaotou/login.do?method=updateAppReportState&username=%s&reportid=%s&type=%s";
    public static final String LIUYN_QUE = BASE + "zhihuibaotou/login.do?method=question2Govern";
    public static final String LIUYAN_ANS = BASE + "zhihuibaotou/login.do?method=recive2Govern";
    /**
     * Same trailing username= form as GET_VOLUNTEER_ACTION, with only p as a placeholder.
     */
    public static final String GET_ORDER_LIST = BASE + "zhihuibaotou/login.do?method=getOrderListWithUsername&p=%s&username=";
    /**
     * Same getVisitList method as GET_VOLUNTEER_ACTION; flag=1 here against flag=0 there is the
     * only difference besides the constant name.
     */
    public static final String MEETING_LIST = BASE + "zhihuibaotou/login.do?method=getVisitList&flag=1&p=%s&username=";
    public static final String LIUYAN_LIST = BASE + "zhihuibaotou/login.do?method=topicLeaveMessage&username=%s&govern=%s";

    public static final String GOVERN_LIST = BASE + "zhihuibaotou/login.do?method=getGovernList";
    public static final String GOVERN_LIST_SAVE = BASE + "zhihuibaotou/login.do?method=saveAppuser2Govern";
    public static final String GET_CONTACT = BASE + "zhihuibaotou/login.do?method=getAppUserList&username=%s";
    public static final String APPLY_VOLUNTEER = BASE + "zhihuibaotou/login.do?method=updateVolunteerState";
    public static final String CHANGE_ORDER_FLAG = BASE + "zhihuibaotou/login.do?method=updateOrderStateWithUsername";
    public static final String COMMUNITY = BASE + "zhihuibaotou/login.do?method=selectCommunity&username=%s&community=%s";


    /**
     * Contains a double slash, which stays in the final URL, and ends with a slash so a further
     * path segment can be appended.
     */
    public static final String URL_VIDEO = BASE + "app/appJson//56/80/";
    public static final String CHANNEL = BASE + "app/appJson/channel.json";
    /**
     * The %s sits inside the file name, so formatting with 1 gives time_1.json, the same form
     * HOURSE_WORK spells out fixed.
     */
    public static final String HELTH_ZIXUN = BASE + "app/appJson//99/1608/time_%s.json";
    public static final String HELTH_ACTION = BASE + "app/appJson//99/1609/time_%s.json";
    public static final String HOURSE_WORK = BASE + "app/appJson/85/1606/time_1.json";

    public static final String BIANMIN = BASE + "app/appJson/bm.json";
    /**
     * An absolute address that ignores BASE and the zunyi.base override.
     */
    public static final String GUAHAO = "http://gh.zmchospital.com.cn/hosreg.php?orgid=1";
    public static final String URL_PHONE = BASE + "zhihuibaotou/phonenumber/phone.html";
    public static final String BIANMINLUNBO = BASE + "app/appJson/poster.json";
    public static final String URL_HELTH = BASE + "zhihuibaotou/healthy/healthy.html";


    public static final String UPDATA = BASE + "zhihuibaotou/login.do?method=findVersion";
    public static final String URL_VOTE = BASE + "app/appJson/44/76/";
    /**
     * Like FUNCTION, a servlet path with no query string.
     */
    public static final String UPDATA_USERR_INFO = BASE + "zhihuibaotou/UpdateServlet";
}
