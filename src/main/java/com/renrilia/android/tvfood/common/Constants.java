/*
 * Holds the shared strings and numbers the app uses: common JSON response keys and the success
 * code, request parameter names and their values, list sort codes, the two main-menu view modes,
 * terms page locations, and the scrap add and remove values. Apart from the first three and the
 * terms entries, these are public static but not final, so any code can reassign them while the
 * app runs.
 */
package com.renrilia.android.tvfood.common;

public class Constants {

	public static final String EMAIL_CS = "support@company.example";
	public static final String ACTION_PICK = "com.renrilia.android.tvfood.ACTION_PICK";
	public static final String ACTION_MULTIPLE_PICK = "com.renrilia.android.tvfood.ACTION_MULTIPLE_PICK";

    // 서버통신시 json 데이터의 공통 key
    public static String JSON_RESULT_CODE = "resCd";
    public static String JSON_RESULT_MESSAGE = "resMsg";
    public static String JSON_TOTAL_COUNT = "totCnt";
    public static String JSON_RESULT = "result";

    // 서버통신시 결과 코드 - 정상 처리 코드
    public static String JSON_RESULT_OK = "0000";

	/**
	 * Kept as a String so it can go straight into request parameters.
	 */
	public static String DEFAULT_REQUESTS_COUNT = "20";

	public static String PARAM_EQUIPMENT_TYPE = "equipTyp";
	public static String PARAM_EQUIPMENT_NO = "equipNo";
	public static String PARAM_EQUIPMENT_MODEL = "equipModel";
	public static String PARAM_OS_V = "osV";
	public static String PARAM_CUSTOMER_NO = "custNo";
	public static String PARAM_MARKET_TYPE = "marketGbn";
	public static String PARAM_APP_VERSION = "appVersion";
	public static String PARAM_BIZ_ID = "bizId";

	public static String BIZ_ID = "INTV";

	/**
	 * Codes for the list sort order: latest, popular and distance.
	 */
	public static String PARAM_LIST_LATEST = "1";
	public static String PARAM_LIST_POPULATE = "2";
	public static String PARAM_LIST_DISTANCE = "3";

	// 메인화면
	public static int MENU1_HORIZONAL_VIEW = 0;
	public static int MENU1_VERTICAL_VIEW = 1;

	public static final String URL_TERMS_INDIVIDUAL = "http://terms.example/provision/TVfood_privacy_policy.html";
	public static final String URL_TERMS_SERVICE = "http://terms.example/provision/TVfood_use_infomation.html";
	public static final String URL_TERMS_LOCAL = "http://terms.example/provision/TVfood_location_use_infomation.html";

	/**
	 * A scrap request sends "1" to add an item and "2" to remove it.
	 */
	public static String VALUE_SCRAP = "1";
	public static String VALUE_SCRAP_DEL = "2";
	
}
