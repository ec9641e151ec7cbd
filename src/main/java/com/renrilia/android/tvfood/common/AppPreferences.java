/*
 * Persists named settings as strings in one private SharedPreferences file, reached through the
 * application instance, and builds the fixed region and food-category option lists. Each setting
 * is a static getter and setter pair sharing one key, and the getter returns a fixed default when
 * the key was never written. Setters use commit, which writes synchronously, so the value is
 * stored once the setter returns. The region and category lists are rebuilt from string resources
 * on every call.
 */
package com.renrilia.android.tvfood.common;

import android.content.Context;
import android.content.SharedPreferences;

import com.renrilia.android.tvfood.R;
import com.renrilia.android.tvfood.TVFoodApplication;
import com.renrilia.android.tvfood.util.AutoCastMap;

import java.util.ArrayList;

public class AppPreferences {
	private static final String APP_SHARED_PREFS = "com.renrilia.android.tvfood.preference";

	private static Context getContext() {
		// The static instance field is read each time, so it must be set before any accessor here
		// runs.
		return TVFoodApplication.mInstance;
	}

	private static SharedPreferences getAppPref() {
		// The same named private file is opened on each call; getSharedPreferences returns a
		// cached instance per name, so repeated calls are cheap.
		return getContext().getSharedPreferences(APP_SHARED_PREFS, Context.MODE_PRIVATE);
	}

	public static String getFcmToken() {
		return getAppPref().getString("FcmToken", "");
	}

	public static void setFcmToken(String fcmToken) {
		SharedPreferences.Editor e = getAppPref().edit();
		// Prepending an empty string turns a null argument into the text null instead of removing
		// the key. Every setter below does the same.
		e.putString("FcmToken", "" + fcmToken);
		// Commit writes synchronously, and its boolean success result is ignored here and in every
		// setter.
		e.commit();
	}

	public static String getLogin() {
		// This getter and the AgreeTemrs, PushAgrYn, Push2AgrYn and LcInfoUseYn getters default to
		// N until written.
		return getAppPref().getString("Login", "N");
	}

	public static void setLogin(String Login) {
		SharedPreferences.Editor e = getAppPref().edit();
		e.putString("Login", "" + Login);
		e.commit();
	}

	public static String getGuest() {
		return getAppPref().getString("Guest", "");
	}

	public static void setGuest(String Guest) {
		SharedPreferences.Editor e = getAppPref().edit();
		e.putString("Guest", "" + Guest);
		e.commit();
	}

	/**
	 * The key is spelled AgreeTemrs in both methods and must stay identical, or values saved
	 * earlier would no longer be found.
	 */
	public static String getAgreeTemrs() {
		return getAppPref().getString("AgreeTemrs", "N");
	}

	public static void setAgreeTemrs(String AgreeTemrs) {
		SharedPreferences.Editor e = getAppPref().edit();
		e.putString("AgreeTemrs", "" + AgreeTemrs);
		e.commit();
	}

	public static String getMemberGubun() {
		return getAppPref().getString("MemberGubun", "");
	}

	public static void setMemberGubun(String MemberGubun) {
		SharedPreferences.Editor e = getAppPref().edit();
		e.putString("MemberGubun", "" + MemberGubun);
		e.commit();
	}

	public static String getEquipNo() {
		return getAppPref().getString("EquipNo", "");
	}

	public static void setEquipNo(String EquipNo) {
		SharedPreferences.Editor e = getAppPref().edit();
		e.putString("EquipNo", "" + EquipNo);
		e.commit();
	}

	public static String getEquipType() {
		return getAppPref().getString("EquipType", "");
	}

	public static void setEquipType(String EquipType) {
		SharedPreferences.Editor e = getAppPref().edit();
		e.putString("EquipType", "" + EquipType);
		e.commit();
	}

	public static String getLatPoint() {
		// Defaults come back as strings that callers must parse; this one yields 37.38356 until
		// setLatPoint is called.
		return getAppPref().getString("latPoint", "37.38356");
	}

	public static void setLatPoint(String latPoint) {
		SharedPreferences.Editor e = getAppPref().edit();
		e.putString("latPoint", "" + latPoint);
		e.commit();
	}

	public static String getLngPoint() {
		return getAppPref().getString("lngPoint", "127.119339");
	}

	public static void setLngPoint(String lngPoint) {
		SharedPreferences.Editor e = getAppPref().edit();
		e.putString("lngPoint", "" + lngPoint);
		e.commit();
	}

	public static String getDistance() {
		// The default is the text 5, stored and returned as a string like every other value here.
		return getAppPref().getString("Distance", "5");
	}

	public static void setDistance(String Distance) {
		SharedPreferences.Editor e = getAppPref().edit();
		e.putString("Distance", "" + Distance);
		e.commit();
	}

	public static String getPushAgrYn() {
		return getAppPref().getString("PushAgrYn", "N");
	}

	public static void setPushAgrYn(String PushAgrYn) {
		SharedPreferences.Editor e = getAppPref().edit();
		e.putString("PushAgrYn", "" + PushAgrYn);
		e.commit();
	}

	public static String getPush2AgrYn() {
		return getAppPref().getString("Push2AgrYn", "N");
	}

	public static void setPush2AgrYn(String Push2AgrYn) {
		SharedPreferences.Editor e = getAppPref().edit();
		e.putString("Push2AgrYn", "" + Push2AgrYn);
		e.commit();
	}

	public static String getLcInfoUseYn() {
		return getAppPref().getString("LcInfoUseYn", "N");
	}

	public static void setLcInfoUseYn(String LcInfoUseYn) {
		SharedPreferences.Editor e = getAppPref().edit();
		e.putString("LcInfoUseYn", "" + LcInfoUseYn);
		e.commit();
	}

	public static String getVersion() {
		return getAppPref().getString("Version", "");
	}

	public static void setVersion(String Version) {
		SharedPreferences.Editor e = getAppPref().edit();
		e.putString("Version", "" + Version);
		e.commit();
	}

	public static String getMemberId() {
		return getAppPref().getString("MemberId", "");
	}

	public static void setMemberId(String MemberId) {
		SharedPreferences.Editor e = getAppPref().edit();
		e.putString("MemberId", "" + MemberId);
		e.commit();
	}

	public static String getCustomerNumber() {
		return getAppPref().getString("CustomerNumber", "");
	}

	public static void setCustomerNumber(String CustomerNumber) {
		SharedPreferences.Editor e = getAppPref().edit();
		e.putString("CustomerNumber", "" + CustomerNumber);
		e.commit();
	}

	public static String getNickName() {
		return getAppPref().getString("NickName", "");
	}

	public static void setNickName(String NickName) {
		SharedPreferences.Editor e = getAppPref().edit();
		e.putString("NickName", "" + NickName);
		e.commit();
	}

	public static String getProfileImage() {
		return getAppPref().getString("ProfileImage", "");
	}

	public static void setProfileImage(String ProfileImage) {
		SharedPreferences.Editor e = getAppPref().edit();
		e.putString("ProfileImage", "" + ProfileImage);
		e.commit();
	}

	public static String getBroadCast() {
		return getAppPref().getString("BroadCast", "");
	}

	public static void setBroadCast(String BroadCast) {
		SharedPreferences.Editor e = getAppPref().edit();
		e.putString("BroadCast", "" + BroadCast);
		e.commit();
	}

	public static String getBroadCastNm() {
		return getAppPref().getString("BroadCastNm", "");
	}

	public static void setBroadCastNm(String BroadCastNm) {
		SharedPreferences.Editor e = getAppPref().edit();
		e.putString("BroadCastNm", "" + BroadCastNm);
		e.commit();
	}

	public static ArrayList<AutoCastMap> getSidoData() {
		ArrayList<AutoCastMap> data = new ArrayList();
		// Nineteen names are filled by index, and their order must match sido_code below.
		String[] sido_name = new String[19];
		sido_name[0] = getContext().getResources().getString(R.string.sido_all);
		sido_name[1] = getContext().getResources().getString(R.string.sido_seoul);
		sido_name[2] = getContext().getResources().getString(R.string.sido_gyeonggi);
		sido_name[3] = getContext().getResources().getString(R.string.sido_incheon);
		sido_name[4] = getContext().getResources().getString(R.string.sido_chungnam);
		sido_name[5] = getContext().getResources().getString(R.string.sido_chungbuk);
		sido_name[6] = getContext().getResources().getString(R.string.sido_gyeongnam);
		sido_name[7] = getContext().getResources().getString(R.string.sido_gyeongbuk);
		sido_name[8] = getContext().getResources().getString(R.string.sido_jeonnam);
		sido_name[9] = getContext().getResources().getString(R.string.sido_jeonbuk);
		sido_name[10] = getContext().getResources().getString(R.string.sido_busan);
		sido_name[11] = getContext().getResources().getString(R.string.sido_ulsan);
		sido_name[12] = getContext().getResources().getString(R.string.sido_daejeon);
		sido_name[13] = getContext().getResources().getString(R.string.sido_daegu);
		sido_name[14] = getContext().getResources().getString(R.string.sido_gwangju);
		sido_name[15] = getContext().getResources().getString(R.string.sido_jeju);
		sido_name[16] = getContext().getResources().getString(R.string.sido_gangwon);
		sido_name[17] = getContext().getResources().getString(R.string.sido_sejong);
		sido_name[18] = getContext().getResources().getString(R.string.sido_etc);

		// This array is parallel to sido_name by index: entry 0 gets an empty code, entry 1 gets
		// A, and entry 18 gets Z. The loop uses sido_name.length, so both arrays must keep the
		// same length or indexing fails.
		String[] sido_code = {"", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "Z"};
		for (int i = 0; i < sido_name.length; i++) {
			// Each entry is a new map with name and code keys, so every call returns a fresh list
			// callers can change.
			AutoCastMap temp = new AutoCastMap();
			temp.put("name", sido_name[i]);
			temp.put("code", sido_code[i]);
			data.add(temp);
		}

		return data;
	}

	public static String getSido() {
		// The empty default equals the code of entry 0 in getSidoData.
		return getAppPref().getString("Sido", "");
	}

	public static void setSido(String Sido) {
		SharedPreferences.Editor e = getAppPref().edit();
		e.putString("Sido", "" + Sido);
		e.commit();
	}

	public static String getSigungu() {
		return getAppPref().getString("Sigungu", "");
	}

	public static void setSigungu(String Sigungu) {
		SharedPreferences.Editor e = getAppPref().edit();
		e.putString("Sigungu", "" + Sigungu);
		e.commit();
	}

	public static String getCurrentSido() {
		return getAppPref().getString("CurrentSido", "");
	}

	public static void setCurrentSido(String CurrentSido) {
		SharedPreferences.Editor e = getAppPref().edit();
		e.putString("CurrentSido", "" + CurrentSido);
		e.commit();
	}

	public static ArrayList<AutoCastMap> getCategoryData() {
		ArrayList<AutoCastMap> data = new ArrayList();

		// The ten names, icons and codes below are matched by index.
		String[] category_name = {getContext().getResources().getString(R.string.category_whole),
				getContext().getResources().getString(R.string.category_korean),
				getContext().getResources().getString(R.string.category_snack),
				getContext().getResources().getString(R.string.category_chinese),
				getContext().getResources().getString(R.string.category_japanese),
				getContext().getResources().getString(R.string.category_pub),
				getContext().getResources().getString(R.string.category_cafe),
				getContext().getResources().getString(R.string.cateogry_weatern),
				getContext().getResources().getString(R.string.category_global),
				getContext().getResources().getString(R.string.category_night)};

		int[] category_icon = {R.drawable.icon_food_category_01,
				R.drawable.icon_food_category_02,
				R.drawable.icon_food_category_03,
				R.drawable.icon_food_category_04,
				R.drawable.icon_food_category_05,
				R.drawable.icon_food_category_06,
				R.drawable.icon_food_category_07,
				R.drawable.icon_food_category_08,
				R.drawable.icon_food_category_09,
				R.drawable.icon_food_category_10};

		// One entry can hold several two-digit codes separated by spaces; for example, index 1 is
		// 06 09. Index 0 is 00, which is the value getCategory returns by default.
		String[] category_code = {"00", "06 09", "08", "02", "05", "14", "15", "12 13 16 10", "11 17", "07 01 03 04"};

		// The count 10 is fixed rather than taken from an array length, so adding an entry means
		// changing all three arrays and this bound.
		for (int i = 0; i < 10; i++) {
			AutoCastMap temp = new AutoCastMap();
			temp.put("name", category_name[i]);
			temp.put("code", category_code[i]);
			temp.put("icon", category_icon[i]);
			// Every entry starts unselected, and the flag is stored in the map for callers to
			// toggle.
			temp.put("selected", false);
			data.add(temp);
		}

		return data;
	}

	public static void setCategory(String Category) {
		SharedPreferences.Editor e = getAppPref().edit();
		e.putString("Category", "" + Category);
		e.commit();
	}

	public static String getCategory() {
		// Defaults to 00, the code of the first category entry.
		return getAppPref().getString("Category", "00");
	}

	public static void setSearchKeyword(String SearchKeyword) {
		SharedPreferences.Editor e = getAppPref().edit();
		e.putString("SearchKeyword", "" + SearchKeyword);
		e.commit();
	}

	public static String getSearchKeyword() {
		// Returns an empty string when no keyword has been saved.
		return getAppPref().getString("SearchKeyword", "");
	}
}
