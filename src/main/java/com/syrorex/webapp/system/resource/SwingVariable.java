/*
 * Holds the app's configuration as static constants and mutable static flags, plus helpers that
 * build server URLs and toggle push. resetDataByUserData reads the default SharedPreferences to
 * refresh the notification flag, picks PT_TYPE and the toolbar flag from IS_WEBVIEW_ONLY, and
 * stores a user model, falling back to the guest id, in SwingSingleton. enablePush and disablePush
 * write the same preference key that resetDataByUserData reads, so the choice carries over to the
 * next reset. Because the flags are plain static fields, any change is seen by every later reader
 * in the process.
 */
package com.syrorex.webapp.system.resource;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import com.onesignal.OneSignal;
import com.syrorex.webapp.model.UserInfoModel;

public class SwingVariable {
    
    public static final String APP_ID = "YOUR_APP_ID";
    
    public static final String MAIN_CONTEXT_SERVER_URL = "www.appbuilder.example/";
    public static final String MOBILE_CONTEXT_SERVER_URL = "www.appbuilder.example/v2_2015_11_21/";
    /** API server address; a run or test may point it at another server */
    public static String API_SERVER_URL = "https://" + MOBILE_CONTEXT_SERVER_URL;
    
    /**
     * resetDataByUserData uses this id when no user id is stored in preferences.
     */
    public static final String GUEST_ID = "GUEST";
    public static final String GUEST_PW = "password";
    public static final String GUEST_NICK = "손님";
    
    /**
     * Preference keys; resetDataByUserData reads the stored user db id and user id under
     * ID_DB_ID_PROPERTY and ID_PROPERTY.
     */
    public static final String ID_DB_ID_PROPERTY = "user_db_id";
    public static final String ID_PROPERTY = "user_id";
    public static final String PUSH_PROPERTY = "push";
    
    public static final String APP_URL_PROPERTY = "app_url";
    public static final String SERVER_URL_PROPERTY = "server_url";
    public static final String ADMIN_IMAGE_URL_PROPERTY = "admin_image_url";
    public static final String APP_NAME_PROPERTY = "app_name";
    
    public static final String APP_INSTALL_DATE_PROPERTY = "app_install_date";
    
    public static final String PLAY_STORE_SUBSCRIPTION_URL = "https://play.google.com/store/account/subscriptions";
    /**
     * Format string with two %s slots, filled in order by a SKU, such as BASIC_SKU, and then a
     * package name.
     */
    public static final String PLAY_STORE_SUBSCRIPTION_DEEPLINK_URL = "https://play.google.com/store/account/subscriptions?sku=%s&package=%s";
    
    public static final String BASIC_SKU = "basic_subscription";
    public static final String PREMIUM_SKU = "premium_subscription";

    public static final String PRODUCT_TYPE = "T";
    public static final String DEFAULT_IDTYPE = "I";

    public static final String TMP_PW = "@wd";
    public static final String DEVICE_TOKEN = "";
    
    public static String CERTIFICATE_SHA1 = "12B1D42D6648543A857908A18A40023FFDF0344A";
    
    public static String ANDROID_ID = "";
    public static String ANDROID_PACKAGE_NAME = "";
    /**
     * getUserAgent adds a dot and APP_ID after this suffix, which gives
     * "/Vendor.App.AND.YOUR_APP_ID" with the values shown here.
     */
    public static final String USER_AGENT = "/Vendor.App.AND";
    public static String INIT_LOAD_URL = null;
    public static String WEBVIEW_FIRST_RUN_SRC = "https://customer-site.example/";
    /** 첫실행이 아닌 경우(재실행인 경우) 타는 곳 */
    public static String WEBVIEW_LOAD_SRC = "https://customer-site.example/";
    public static boolean IS_PERMERNENT = false;
    /** Webview만 쓰는 경우 : true */
    public static boolean IS_WEBVIEW_ONLY = true;
    
    public static boolean IS_CKWEBVIEW = false;
    /** 글로벌사용 여부 - 타 국가 앱에서 접근가능 */
    public static boolean IS_GLOBAL_APP = true;
    /** 첫실행 여부 **/
    public static boolean IS_FIRST_RUN = false;
    /** true 일때 -> 루팅시 앱 종료, false->그냥 실행 */
    public static boolean IS_CHECK_ROOTING = true;

    /** 중간광고 여부 */
    public static boolean IS_AD_CONFIG = false;
    
    /** 권한설정창 표시 여부 */
    public static boolean IS_PERMISSION_DIALOG = true;

    /**
     * @desc 사용자 위치 읽어올 것인지 설정합니다. - 초기값 TRUE
     */
    public static boolean IS_GPS_LOCATION_ACCESS = true;
    

    /**
     * Compares two different literals, so this flag starts false, and so do the next two.
     */
    public static boolean IS_INIT_PER_LOCATION = "true".equals("false");
    public static boolean IS_INIT_PER_EXT_STORAGE = "true".equals("false");
    public static boolean IS_INIT_PER_CAM = "true".equals("false");
    
    
    public static boolean IS_SHOW_FOREGROUND = false;
    

    /**
     * @desc 최상단 Toolbar 자동 감춤 여부 - 초기값 TRUE
     */
    public static boolean IS_AUTOHIDE_TOOLBAR = true;
    
    /**
     * @desc 최상단 Toolbar 감출것인지 설정합니다. - 초기값 FALSE
     */
    public static boolean IS_HIDE_TOOLBAR = false;

    /**
     * @desc 우측 최하단 위로가기 버튼 is_hide_topbtn: Y/N(초기값: N)
    */
    public static boolean IS_SHOW_TOPBUTTON = "Y".equals("N");

    /**
     * use pull-to-refresh
     */
    public static boolean IS_USE_PULL_TO_REFRESH = "Y".equals("Y");

    /** banner 광고 표시여부 */
    public static boolean IS_SHOW_BANNER_AD = false;

    /** 첫 실행시 광고 표시여부 */
    public static boolean IS_SHOW_INIT_AD = false;

    /** Admob 사용 여부 */
    public static boolean IS_USE_ADMOB= false;

    /** Exit 질문 여부 */
    public static boolean IS_ASK_EXIT = "Y".equals("N");

    /** 알림 셋팅 버튼 - 초기값 TRUE */
    public static boolean IS_NOTIFICATION_SETTING = true;

    /** 텍스트 폰트크기 설정    */
    public static boolean IS_USE_SYSTEM_FONT_SIZE = "Y".equals("Y");
    
    /** 인앱 구독사용여부 */
    public static boolean IS_INAPP_USE = false;

    /** splash delay */
    public static int SPLASH_TIMEOUT = 1000;
    /** noti msg */
    public static boolean IS_NOTIFICATION_SHOW_DIALOG_FOR_MSG = true;
    /** Test Version */
    public static boolean Test = "Y".equals("");
    /** need location permission */
    public static final Boolean IS_USE_LOCATION_PERMISSION = false;
     
    
    /**
     * is_signed: 사용자의 로그인 여부를 알 수 있습니다.(초기값: 1)
    */ 
    public static int IS_SIGNED  = 1;
     
    
    /**
     * badge 기능 지원
     */
    public static boolean IS_BADGE  = true;


    /** V3 T Install Data! */
    public static String PT_TYPE = "M_pt_v3_pushOnly";
    
    
    /**
     * 초기화
     */
    public static void resetDataByUserData(Context context) {

        // A missing switch value counts as enabled, so push is on until disablePush has written
        // the key.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        String switch_state = sp.getString("Notification_switch_data", "enabled");
        // Only the exact text enabled turns the flag on; the "disabled" value that disablePush
        // writes turns it off.
        IS_NOTIFICATION_SETTING= switch_state.equals("enabled");

        // IS_WEBVIEW_ONLY starts true, so this branch hides the toolbar unless the flag is changed
        // before the call; the else branch only sets PT_TYPE and never sets IS_HIDE_TOOLBAR back
        // to false.
        if(SwingVariable.IS_WEBVIEW_ONLY ) {
            IS_HIDE_TOOLBAR = true;
            /** V3 T WEBVIEW. */
            PT_TYPE = "M_pt_v3_webview";
        }else{
            /** V3 T Install Data! */
            PT_TYPE = "M_pt_v3_pushOnly";
        }

        // Returns the same default preferences as sp.
        SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(context);



        UserInfoModel userInfoModel = new UserInfoModel();
        userInfoModel.setUserId(settings.getString(SwingVariable.ID_PROPERTY, null));
        userInfoModel.setUserDbId(settings.getString(SwingVariable.ID_DB_ID_PROPERTY, null));

        String loginUserId = userInfoModel.getUserId();
        // A null or empty id falls back to GUEST_ID, and the db id is cleared so a stored db id is
        // never paired with the guest.
        if (loginUserId == null || "".equals(loginUserId)) {
            loginUserId = SwingVariable.GUEST_ID;
            userInfoModel.setUserDbId(null);
        }
        // loginUserId is non-null at this point, so String.valueOf returns it unchanged.
        userInfoModel.setUserId(String.valueOf(loginUserId));
        // Replaces the shared model, so later readers of SwingSingleton see either the stored user
        // or the guest.
        SwingSingleton.getInstance().setUserInfoModel(userInfoModel);

    }
    
    public static String getSwingContextServerHttpUrl(String strProgUrl){
        // MAIN_CONTEXT_SERVER_URL already ends in a slash, so "api/x" is appended straight after
        // it, while "/api/x" would produce a double slash.
        return "" + "https://" + MAIN_CONTEXT_SERVER_URL + strProgUrl;
    }
    
    public static String getSwingAPIServerHttpUrl(String strProgUrl){
        // Reads the mutable API_SERVER_URL at call time, so a changed server address applies to
        // every later call.
        return "" + API_SERVER_URL + strProgUrl;
    }
    
    public static String getServerHttpUrl(){
        // Returns whatever the singleton holds, which is null until setWebServerUrl is called.
        return SwingSingleton.getInstance().getWebServerUrl();
    }


    /**
     * apply writes to disk in the background but updates the in-memory preferences at once, so a
     * resetDataByUserData that runs right after this already sees enabled.
     */
    public static void enablePush(Context c){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(c).edit();
        editor.putString("Notification_switch_data", "enabled");
        editor.apply();
        SwingVariable.IS_NOTIFICATION_SETTING =true;

        // Passing false to OneSignal.disablePush turns push back on; disablePush below passes
        // true.
        OneSignal.disablePush(false);
    }

    /**
     * Mirrors enablePush, writing disabled so that resetDataByUserData afterwards leaves
     * IS_NOTIFICATION_SETTING false.
     */
    public static void disablePush(Context c){
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(c).edit();
        editor.putString("Notification_switch_data", "disabled");
        editor.apply();
        SwingVariable.IS_NOTIFICATION_SETTING =false;
        OneSignal.disablePush(true);
    }

    public static String getUserAgent(){
        return USER_AGENT + "." + SwingVariable.APP_ID;
    }
    
    public static String getServerHttpUrl(String strProgUrl){
        // An empty strProgUrl throws StringIndexOutOfBoundsException at charAt(0), and a null one
        // throws NullPointerException.
        if(strProgUrl.charAt(0) == '/'){
            // For a server URL S, both "/x" and "x" give S/x; if S itself ends in a slash, the
            // result has a double slash.
            return getServerHttpUrl() +  strProgUrl;
        }else{
            return getServerHttpUrl() + "/" + strProgUrl;
        }
    }

    
}
