/*
 * Static wrapper over Umeng's MobclickAgent: it holds the event ids and the attribute keys and
 * values sent with them, and forwards activity lifecycle, page and custom events. The content and
 * third-party helpers build a string map holding a result key and a type name turned from an int
 * code, adding a reason on failure, so every such event carries the same keys. No state is kept
 * besides constants.
 */
package com.galvavel.seetao.analytics;

import android.app.Activity;
import android.content.Context;

import com.galvavel.seetao.framework.navigation.PageFragment;
import com.galvavel.seetao.model.account.AccountManager;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/*
 * 友盟统计工具
 */
public class Analytics {
    // 点击 相关 item
    public static final String EVENT_CLICK_RELATED_ITEMS = "click_related_items";
    // 打开 购买 页面
    public static final String EVENT_OPEN_BUY = "open_buy";
    // 点击 still 标签
    public static final String EVENT_CLICK_STILL_TAG = "click_still_tag";
    // 点击 分享
    public static final String EVENT_CLICK_SHARE = "click_share";
    // 收藏
    public static final String EVENT_COLLECT = "collect";
    // 取消收藏
    public static final String EVENT_UNCOLLECT = "uncollect";
    // 扫一扫
    public static final String EVENT_SCAN = "scan";
    // 点击扫一扫页面的“找一找”按钮
    public static final String EVENT_CLICK_SCAN_NO_RESULT = "click_scan_no_result_find_program";
    // 登录
    public static final String EVENT_SIGN_IN = "sign_in";
    // 退出登录
    public static final String EVENT_SIGN_OUT = "sign_out";
    // 切换 me 页 节目/still/item
    public static final String EVENT_SWITCH_ME_PROGRAMS = "switch_me_programs_stills_items";
    // 点击 关于
    public static final String EVENT_CLICK_ABOUT = "click_about";
    // 点击 设置
    public static final String EVENT_CLICK_SETTING = "click_setting";
    // 检测更新
    public static final String EVENT_CLICK_CHECK_UPDATE = "click_check_update";
    // 点击 清理缓存
    public static final String EVENT_CLICK_CLEAR_CACHE = "click_clear_cache";
    // 点击 使用帮助
    public static final String EVENT_CLICK_HELP = "click_help";
    // 分享到 微信
    public static final String EVENT_SHARE_TO_WEIXIN = "share_to_wexin";
    // 点击 意见反馈
    public static final String EVENT_CLICK_FEEDBACK = "click_feedback";
    // 评价
    public static final String EVENT_RATE = "rate";

    private static final String TAG = "Analytics";

    /**
     * Keys and values put into the event maps; changing a string changes what is recorded for
     * later events.
     */
    public static final String KEY_RESULT = "result";
    public static final String RESULT_SUCCESS = "success";
    public static final String RESULT_FAILURE = "failure";
    public static final String KEY_REASON = "reason";

    public static final String KEY_CONTENT_TYPE = "contentType";
    public static final String CONTENT_PROGRAM = "program";
    public static final String CONTENT_STILL = "still";
    public static final String CONTENT_PLAY_ITEM = "playItem";
    public static final String CONTENT_WEB = "web";

    /**
     * Names returned by thirdPartyTypeName.
     */
    public static final String KEY_THIRDPARTY_TYPE = "thirdpartyType";
    public static final String THIRDPARTY_QQ = "QQ";
    public static final String THIRDPARTY_WEIBO = "weibo";
    public static final String THIRDPARTY_WEIXIN = "weixin";


    /**
     * No method in this class refers to these source labels.
     */
    public static final String SOURCE_BANNER = "banner";
    public static final String SOURCE_LIST = "list";
    public static final String SOURCE_BUTTON = "button";
    public static final String SOURCE_VIEW_MORE = "view more";


    // 点击 用户协议
    public static final String EVENT_CLICK_USER_RULES = "click_user_rules";
    // 消息推送
    public static final String EVENT_MSG_PUSH = "msg_push";

    // 点击home机车banner
    public static final String EVENT_CLICK_HOME_BANNER = "click_home_banner";
    // 点击home机车 big cell
    public static final String EVENT_CLICK_HOME_CELL = "click_home_cell";
    // 切换热门和新到
    public static final String EVENT_SWITCH_DISCOVER = "switch_discover";
    // 点击 发现节目列表
    public static final String EVENT_CLICK_DISCOVER_PROGRAM = "click_discover_program";
    /**
     * Event ids for taps in a program's still list and item list.
     */
    public static final String EVENT_CLICK_PROGRAM_STILL_LIST = "click_program_still_list";
    public static final String EVENT_CLICK_PROGRAM_ITEM_LIST = "click_program_item_list";
    // 切换 item 中的 still
    public static final String EVENT_SWITCH_PROGRAM_ITEM_STILL = "switch_program_item_still";


    /*
     * 设置页面定义
     */
    public static void disableAutoPageTracking(Activity activity) {
        // The activity parameter is unused; turning off automatic activity duration tracking
        // leaves page timing to onPageStart and onPageEnd.
        MobclickAgent.openActivityDurationTrack(false);
    }

    public static void onActivityResume(Activity activity) {
        // onResume and onPause are meant to be called in pairs from each activity's lifecycle so
        // session time is measured.
        MobclickAgent.onResume(activity);
    }

    public static void onActivityPause(Activity activity) {
        MobclickAgent.onPause(activity);
    }

    public static void onPageStart(PageFragment fragment) {
        // Pages are named by the fragment's runtime class name, so onPageEnd must be called for
        // the same fragment class to close the page opened here.
        MobclickAgent.onPageStart(fragment.getClass().getName());
    }

    public static void onPageEnd(PageFragment fragment) {
        MobclickAgent.onPageEnd(fragment.getClass().getName());
    }

    /*
     * 设置自定义事件
     */
    public static void onEvent(Context context, String eventId) {
        // Counts the event with no label or attributes.
        MobclickAgent.onEvent(context, eventId);
    }

    public static void onEventWithLabel(Context context, String eventId, String label) {
        MobclickAgent.onEvent(context, eventId, label);
    }

    public static void onEventWithMap(Context context, String eventId, Map<String,String> valuesMap) {
        // The map goes to MobclickAgent as given; keys and values must already be strings.
        MobclickAgent.onEvent(context, eventId, valuesMap);
    }

   //通用接口定义统计事件
    public static void onContentEvent(Context context, String eventId,int contentType){
        // The int content type becomes the event label, e.g. 3 gives "still"; an unknown code
        // gives an empty label.
        onEventWithLabel(context,eventId,contentTypeName(contentType));
    }
    public static void onContentSuccess(Context context, String eventId,int contentType){
        // contentType 1 gives {result: success, contentType: program}.
        Map<String,String> map = new HashMap<String,String>();
        map.put(KEY_RESULT,RESULT_SUCCESS);
        map.put(KEY_CONTENT_TYPE,contentTypeName(contentType));
        MobclickAgent.onEvent(context, eventId, map);
    }
    public static void onContentFailure(Context context, String eventId,int contentType,int reason){
        Map<String,String> map = new HashMap<>();
        map.put(KEY_RESULT,RESULT_FAILURE);
        map.put(KEY_CONTENT_TYPE,contentTypeName(contentType));
        // The reason code is stored as text, e.g. contentType 4 and reason 404 give {result:
        // failure, contentType: web, reason: "404"}.
        map.put(KEY_REASON, Integer.toString(reason));
        MobclickAgent.onEvent(context, eventId, map);
    }
    public static void onThirdPartySuccess(Context context, String eventId,int thirdPartyType){
        Map<String,String> map = new HashMap<>();
        map.put(KEY_RESULT,RESULT_SUCCESS);
        // Same shape as onContentSuccess, with the third-party name in place of the content type.
        map.put(KEY_THIRDPARTY_TYPE,thirdPartyTypeName(thirdPartyType));
        MobclickAgent.onEvent(context, eventId, map);
    }
    public static void onThirdPartyFailure(Context context, String eventId,int thirdPartyType,int reason){
        Map<String,String> map = new HashMap<>();
        map.put(KEY_RESULT,RESULT_FAILURE);
        map.put(KEY_THIRDPARTY_TYPE,thirdPartyTypeName(thirdPartyType));
        map.put(KEY_REASON, Integer.toString(reason));
        MobclickAgent.onEvent(context, eventId, map);
    }
    /**
     * 0 maps to weibo, 1 to QQ and 2 to weixin (AccountManager's account types). Any other value
     * gives an empty string.
     */
    private static String thirdPartyTypeName(int type){
        // The cases are AccountManager's constants, so they follow any change to those values.
        switch (type){
            case AccountManager.ACCOUNT_TYPE_SINA:return THIRDPARTY_WEIBO;
            case AccountManager.ACCOUNT_TYPE_QQ:return THIRDPARTY_QQ;
            case AccountManager.ACCOUNT_TYPE_WEIXIN:return THIRDPARTY_WEIXIN;
            default: return "";
        }
    }
    private static String contentTypeName(int contentType){
        // Codes 1 to 4 map in the order program, playItem, still, web, not the order the constants
        // are declared; anything else yields an empty string, which is still sent as the label or
        // map value.
        switch(contentType){
            case 1: return CONTENT_PROGRAM;
            case 2: return CONTENT_PLAY_ITEM;
            case 3: return  CONTENT_STILL;
            case 4: return CONTENT_WEB;
            default:return "";
        }

    }
}
