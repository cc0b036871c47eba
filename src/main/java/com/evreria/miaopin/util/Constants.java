/*
 * Holds the app's shared constants: keys for stored preferences and saved data, broadcast action
 * names, remote page addresses, sharing settings, time spans in milliseconds and fixed display
 * tables. Code that writes an item and code that reads it must use the same constant, since the
 * string value is the only link between them. Most fields are final; CHANNEL, REGIONS and
 * INDUSTRYS are not, and any code can reassign them at run time.
 */
package com.evreria.miaopin.util;

public class Constants {

  public static final String WX_APP_ID = "YOUR_WX_APP_ID";
  public static final String WEIBO_APP_KEY = "YOUR_WEIBO_APP_KEY";
  public static final String REDIRECT_URL = "http://www.vendor.example/";
  public static final String DES_KEY = "CHANGEME";
  /**
   * Comma-separated scope list joined at compile time into one string with no spaces; a new entry
   * needs its own separating comma.
   */
  public static final String SCOPE =
      "email,direct_messages_read,direct_messages_write,"
          + "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
          + "follow_app_official_microblog," + "invitation_write";


  public static final String PRODUCT_IMGDRAG_GUIDE = "product_imgdrag_guide";// 产品图片拖动 解释UI引导
  public static final String SHOW_NEWGUID = "show_new_guid";// 修改企业信息提交之后显示新手引导

  // 前台ActionBroadCast
  public static final String ACTION_LOGIN = "action.user.login";
  public static final String ACTION_LOGOUT = "action.user.logout";
  public static final String WEBVIEW_BANK_NAME = "webview_ban_name";// 新版即美物标识
  public static final String SHARE_URL = "http://mp.vendor.example/h5/";// 分享URl
  public static final String QA_URL = "http://mp.vendor.example/h5/qa";// 常见问题
  public static final String P_NAME = "p_name"; // 分享名称
  public static final String MIAOPIN_LOGO = "http://img.vendor.example/miaopin/app_logo.png";// 分享LOGO
  public static final String PID = "PID"; // 商品ID
  public static final String SHOURU_BANK_CARD_NAME = "shouru_bank_card_name";// 试用银行卡
  public static final String READ_APP_NOTICE_TO_JSON = "ReadAppNotice2Json";
  public static final String  WELCOME_URL="http://mp.vendor.example/h5/welcome";// 启动页面H5
  public static final String NOTICE_URL = "http://mp.vendor.example/h5/notice";//公告
  public static final String LOGIN_H5 = "http://www.vendor.example/index.php/Account/Miaopin/loginToHTML";//H5填写
  public static final String SPLASH_IMG_URL = "splash_img_url"; // 启动页面缓存
  public static final String QA_1 = "http://mp.vendor.example/h5/q1";// 初次有奖试用
  public static final String IS_MIAODOU_GUIDE = "is_miaodou_guide";// 妙豆页面


  public static final String REPORTS_TYPE = "reports_type";//  部门报告分类名称 ，提交后置空
  public static final String REPORTS_WHOLE = "reports_whole";//  总体描述,提交后置空
  public static final String REPORTS_SURFACE = "reports_surface";//  外观,提交后置空
  public static final String REPORTS_USE_PROCESS = "reports_use_process";//  使用过程,提交后置空
  /**
   * This key's value ends with a space, so it only matches when used through this constant, not
   * when the text is retyped.
   */
  public static final String REPORTS_RECOMMEND  = "reports_recommend ";//  推荐,提交后置空
  public static final String REPORTS_EXP_SHARING = "reports_exp_sharing";//  经验分享,提交后置空

  public static final String PREFER_IGNO_AUTO_LOGIN = "ignoautologin";

  public static final String ACTION_SET_CATEGORY = "action.category.set";// 设置分类成功
  public static final String ACTION_REFRESH_CATEGORY = "action.category.refresh";// 刷新分类
  public static final String ACTION_PHOTO_CHOOSE_FINISH = "action.photochoose.finish";// 选择多图完成
  public static final String ACTION_SET_MALL_CATEGORY = "action.mall.setcategory";// 设置自己的分类
  public static final String ACTION_REFRESH_WEBVIEW = "action.webview.refresh";// 刷新webview
  public static final String ACTION_REFRESH_PRODUCT = "action.category.product";// iM或短信下载分类产品成功
  public static final  String ACTION_EDIT_CATID="action.edit.catid";
  public static final  String ACTION_EDIT_CATLIST="action.edit.catlist";
  public static final  String ACTION_EDIT_CATNAME="action.edit.catname";
  public static final String ACTION_REFRESH_GOODSLIST = "action.refresh.goodslist";
  public static final String ACTION_REFRESH_NEWACCOUNT = "action.refresh.newaccount";

  public static final String SDK_BROADCAST_ACTION_STRING_NETWORK_ERROR = "action.baiduloc.network.error";
  public static final String SDK_BROADTCAST_ACTION_STRING_PERMISSION_CHECK_ERROR = "action.baiduloc.check.error";


  /**
   * The products are computed in int and then widened to long: DAYTIME is 86,400,000 and WEEKTIME
   * is 604,800,000, both below the int limit of 2,147,483,647. A 30-day span written the same way
   * (2,592,000,000) would overflow, so longer spans need an L suffix.
   */
  public static final long DAYTIME = 24 * 60 * 60 * 1000;
  public static final long HOURTIME = 60 * 60 * 1000;// 1小时
  public static final long WEEKTIME = 7 * 24 * 60 * 60 * 1000;// 一周
  /**
   * Four hours, 14,400,000 ms; ADVERTISE_TIME has the same value.
   */
  public static final long SINA_SHARE_INFO_TIME = 4 * 60 * 60 * 1000;// 新浪分享时间
  public static final long ADVERTISE_TIME = 4 * 60 * 60 * 1000;


  public static final String ACTION_UPDATEVERSION = "com.android.box.updateversion";
  /**
   * Key under which AppUpdateUtil.showUpdate saves the update info text via FileUtils.saveString.
   */
  public static final String UPDATE_INFO = "update_info";

  // logout登录清空数据
  public static final String PREFER_PHONE = "verify_phone";// 绑定手机号
  public static final String PREFER_PASSWD = "pass_wd";// 用户登是密码
  public static final String PREFER_MOBILE = "mobile";
  public static final String PREFER_MICROID = "micro_id";
  public static final String PREFER_COMPANYID = "company_id";
  public static final String PREFER_USER_IMG = "user_head_img";// 公司logo
  public static final String PREFER_SAVE_PD = "savepass";// 保存密码状态
  public static final String PREFER_SESSIONKEY = "pref_sessionkey";// 用户sessionkey
  public static final String PREFER_ACCOUNT = "account";// 用户帐号
  public static final String PRE_USERNAME = "username";// 用户账户名
  public static final String PRE_USERID = "userid";// 用户ID
  public static final String REFRESH_HIS_PRODUCT = "refresh_his_product";//刷新浏览记录
  public static final String REFRESH_USER_PROBATIONS = "com.evreria.miaopin.refresh_user_probations";//刷新用户试用列表

  public static final String PREFER_PROMOTION = "pref_promotion";
  public static final String PREFER_LONGTITUDE = "pref_longtitude";
  public static final String PREFER_LATITUDE = "pref_latitude";
  public static final String PREFER_ADDRESSSTR = "pref_addrstr";
  public static final String PREFER_SID = "pref_sid";// 用户所在城市服务器ID
  public static final String PREFER_LANGUAGE_SHOW = "pref_language_show";
  public static final String PREFER_SHOPWEBID = "shopweb_id";// 网页商品id
  public static final String LAST_VERSION = "last_version";// 最新版本

  public static final String PREFER_USER_HX_ID = "hx_id";
  public static final String PREFER_USER_HX_PWD = "hx_pwd";
  public static final String PREFER_USER_HX_SUCCESS = "hx_success";
  public static final String PREFER_USER_MALL_LOGO = "usermalllogo";
  public static final String REGIST_REQ = "regist_req";
  public static final String PREFER_USER_NICK = "user_nick";// 用户昵称
  public static final String PROPERTY_REG_ID = "registration_id";
  public static final String PROPERTY_APP_VERSION = "appVersion";
  public static final String BIND_CLIENT_ID = "bind_client_id";// key
  // 设置分类列表
  public static String CHANNEL = "";// 用户所在省
  public static String REGIONS = "allregions";// 用户所在市
  public static String INDUSTRYS = "industrys";// 用户所在所属分类
  public static final String MALL_CATEGORY = "mall_category";

  public static final String UPLOAD_PIC = "upload_pic";
  public static final String PUBLISH_SELECT_IMG_COUNT = "publish_select_img_count";

  public static final String BATCH_MANAGE_HINT = "batch_manage_hint";//批量管理提示

  public static final String USERNAME = "username_for_h5";// h5的用戶名
  public static final String USERID_FORM_H5 = "userid_form_h5";// H5的userid
  public static final String PWD_FORM_H5 = "pwd_h5";// H5的密码
  public static final String REPORT_EXIT = "com.evreria.miaopin.exit_report";//退出部门报告页面

  public static final String  SAVE_REPORTS_DATA="save_reports_data";// 暂存的部门报告相关信息，目的是退出部门报告页面后，再次可以进入部门报告继续填写信息



  /*
   * 聊天 相关
   */
  public static final String ACCOUNT_REMOVED = "account_removed";
  public static final String MESSAGE_ATTR_IS_VOICE_CALL = "is_voice_call";
  public static final String MESSAGE_ATTR_IS_VIDEO_CALL = "is_video_call";
  /*
   * 好友相关
   */
  // 新朋友
  public static final String NEW_FRIENDS_USERNAME = "item_new_friends";
  // 群组
  public static final String GROUP_USERNAME = "item_groups";
  // 服务器需要更新个人资料状态
  public static final String NEED_ENTER_EDITUSERINFO = "need_enter_edituserinfo";

  // 应用升级版本号
  public static final String APP_HAS_NEW_VERSION = "app_has_new_version";

  // 微博TOKEN
  public static final String WEIBO_TOKEN = "weibo_token";

  /**
   * Date pattern in SimpleDateFormat syntax: four-digit year, slash-separated month and day, and a
   * 24-hour clock with seconds.
   */
  public static final String TUANBUY_FORMAT = "yyyy/MM/dd HH:mm:ss";

  /**
   * Nine order status labels read by position, index 0 to 8. Final stops the array from being
   * replaced but not its elements from being changed, and an index outside 0 to 8 throws
   * ArrayIndexOutOfBoundsException.
   */
  public static final String[] ORDER_STAUTS = {"等待付款", "等待发货", "已发货", "已收货", "成功订单",
      "申请退货", "退货成功", "取消订单", "同意退货"};

  /**
   * Nine ascending percentages ending at 100, read by position.
   */
  public static final int[] REPORT_PROGRESS = {5,20,25,60,65,75,85,95,100};


  /**
   * File name string for the downloaded package.
   */
  public static final String FILE_NAME = "LightInTheBox.apk";
  public static final String APP_NAME = "miaopin";


  public static final String ACTION_EXIT_APP = "com.lqh.lightinthebox.exit_app";
  public static final String APP_INSTALL_INFO = "com.lqh.music.installinfo";








  /**
   * Direct address of a downloadable APK package.
   */
  public final static String DOWNLOAD_JYB = "http://www.vendor.example/Public/app/miaodian_miaodian_miaopin.apk";
  public static final String SHOW_DATA_GUIDE ="show_data_guide";

}
