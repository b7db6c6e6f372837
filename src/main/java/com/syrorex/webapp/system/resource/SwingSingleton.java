/*
 * Holds app-wide shared state for the web app in one object: the site URL, the init JSON, the
 * current user model, build and app data, history and image flags, the ad interface, the web
 * activity and a device token. Callers reach it through getInstance and read or replace each value
 * with its getter and setter. SwingVariable.resetDataByUserData writes the user model here, and
 * SwingVariable.getServerHttpUrl reads the site URL. Object fields start null, isFirstHistory and
 * isShowImageBrowser start true, and isClearHistory starts false.
 */
package com.syrorex.webapp.system.resource;

import com.syrorex.webapp.activity.WebActivity;
import com.syrorex.webapp.admob.AdmobInterface;
import com.syrorex.webapp.model.AppData;
import com.syrorex.webapp.model.BuildData;
import com.syrorex.webapp.model.UserInfoModel;

import org.json.JSONObject;

public class SwingSingleton {

    /** 사이트 url */
    private String webServerUrl;
    
    private JSONObject initData;
    
    /** 현재 로그인 사용자 정보 */
    private UserInfoModel userInfoModel;
    
    /** 첫실행 여부 */
    public static boolean isFirstRun = false;
    
    /** 최초의 history를 담당한다. */
    private boolean isFirstHistory = true;
    
    /** 새로로딩 */
    private boolean isClearHistory = false;
    
    /** 어플 기본 데이터 */
    private BuildData buildData;
    
    /** 어플 기본 데이터 */
    private AppData appData;
    
    /** 이미지 ON/OFF */
    private boolean isShowImageBrowser = true;

	private AdmobInterface admobInterface;

	private WebActivity webActivity;

	private String deviceToken;

    /**
     * Created eagerly when the class loads, so getInstance never returns null and every caller
     * shares the same fields.
     */
    private static SwingSingleton instance = new SwingSingleton();
    
    public static SwingSingleton getInstance() {
    	return instance;
    }
    
    /**
     * Private, so the static instance above stays the only one.
     */
    private SwingSingleton() {
    }

	public AdmobInterface getAdmobInterface() {
		return admobInterface;
	}
 
	public void setAdmobInterface(AdmobInterface admobInterface) {
		this.admobInterface = admobInterface;
	}
	
	public WebActivity getWebActivity() {
		return webActivity;
	}

	public void setWebActivity(WebActivity webActivity) {
		this.webActivity = webActivity;
	}

	public JSONObject getInitData() {
		return initData;
	}

	public void setInitData(JSONObject initData) {
		this.initData = initData;
	}

	public UserInfoModel getUserInfoModel() {
		return userInfoModel;
	}

	/**
	 * SwingVariable.resetDataByUserData replaces this model each time it runs.
	 */
	public void setUserInfoModel(UserInfoModel userInfoModel) {
		this.userInfoModel = userInfoModel;
	}

	public String getWebServerUrl() {
		return webServerUrl;
	}

	/**
	 * SwingVariable.getServerHttpUrl builds URLs from this value, and Java string concatenation
	 * turns null into the text null, so until this is set those URLs begin with null.
	 */
	public void setWebServerUrl(String webServerUrl) {
		this.webServerUrl = webServerUrl;
	}


	public AppData getAppData() {
		return appData;
	}

	public void setAppData(AppData shopData) {
		this.appData = shopData;
	}

	public BuildData getBuildData() {
		return buildData;
	}

	public void setBuildData(BuildData buildData) {
		this.buildData = buildData;
	}

	public boolean isClearHistory() {
		return isClearHistory;
	}

	public void setClearHistory(boolean isClearHistory) {
		this.isClearHistory = isClearHistory;
	}

	public boolean isShowImageBrowser() {
		return isShowImageBrowser;
	}

	public void setShowImageBrowser(boolean isShowImageBrowser) {
		this.isShowImageBrowser = isShowImageBrowser;
	}

	public boolean isFirstHistory() {
		return isFirstHistory;
	}

	public void setFirstHistory(boolean isFirstHistory) {
		this.isFirstHistory = isFirstHistory;
	}

	public String getDeviceToken() {
		return deviceToken;
	}

	public void setDeviceToken(String deviceToken) {
		this.deviceToken = deviceToken;
	}
}
