/*
 * Signs a user in by one of three routes (email and password, Kakao, or Facebook) and ends with
 * setResult(RESULT_OK) and finish once the server accepts the login. Each network step runs on a
 * new Thread and reports back by posting a what code to mHandler, with any error text left in the
 * shared globalMsg field; handleMessage switches on those same codes. A successful login stores
 * the returned profile in AppPreferences and, when the server's equipNo differs from the stored
 * one, first runs setUpdate before marking the user logged in. Social logins fetch the provider
 * profile, may save its picture to a file, then call socialLogin, which goes to setRegist for an
 * unknown account and calls socialLogin again after registering.
 */
package com.renrilia.android.tvfood.login;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.renrilia.android.tvfood.BaseActivity;
import com.renrilia.android.tvfood.R;
import com.renrilia.android.tvfood.common.AppPreferences;
import com.renrilia.android.tvfood.common.Constants;
import com.renrilia.android.tvfood.common.DeclareView;
import com.renrilia.android.tvfood.util.AutoCastMap;
import com.renrilia.android.tvfood.util.HttpConnection;
import com.renrilia.android.tvfood.util.Utils;
import com.kakao.auth.AccessTokenCallback;
import com.kakao.auth.AuthType;
import com.kakao.auth.ISessionCallback;
import com.kakao.auth.Session;
import com.kakao.network.ErrorResult;
import com.kakao.usermgmt.UserManagement;
import com.kakao.usermgmt.callback.LogoutResponseCallback;
import com.kakao.usermgmt.callback.MeV2ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;
import com.kakao.util.exception.KakaoException;

import java.io.File;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    @DeclareView(id = R.id.Login_id)
    EditText Login_id;
    @DeclareView(id = R.id.Login_pw)
    EditText Login_pw;
    @DeclareView(id = R.id.Login_loginBt)
    Button Login_loginBt;
    @DeclareView(id = R.id.Login_joinBt)
    Button Login_joinBt;
    @DeclareView(id = R.id.Login_kakao)
    ImageView Login_kakao;
    @DeclareView(id = R.id.Login_facebook)
    ImageView Login_facebook;
    @DeclareView(id = R.id.Login_facebook_real)
    LoginButton Login_facebook_real;

    /**
     * Relative endpoint paths handed to HttpConnection: action_page1 is posted by both emailLogin
     * and socialLogin, action_page2 receives the multipart registration in setRegist, and
     * action_page3 is posted by setUpdate.
     */
    private String action_page1 = "cust/TV1040.action";
    private String action_page2 = "cust/TV1010.action";
    private String action_page3 = "cust/TV1020.action";

    /**
     * What codes that the worker threads post and handleMessage switches on; the three values are
     * distinct, and EXCEPTION always pairs with a text in globalMsg.
     */
    private final int HTTP_SUCCESS_setLogin = 1;
    private final int HTTP_SUCCESS_setUpdate = 2;
    private final int EXCEPTION = -1;

    /**
     * Added to the current Kakao Session in onCreate and removed in onDestroy, so the same
     * instance must be kept for the removal to match the registration.
     */
    private KaKaoSessionCallback callback;

    /**
     * Created once in onCreate and given every onActivityResult call; the LoginButton callback
     * registered below only fires when the login result reaches this manager.
     */
    private CallbackManager callbackManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login, true);
        Utils.setStatusBarColor(this, findViewById(R.id.fake_statusbar_view), Color.TRANSPARENT);

        /* 일반회원 로그인 */
        Login_loginBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The empty checks run in order, so with both fields blank only the email message
                // is shown; input made of spaces passes because the length is not trimmed.
                String loginId = Login_id.getText().toString();
                String loginPw = Login_pw.getText().toString();

                if(loginId.length() == 0){
                    AlertMessageBox(R.string.login_empty_email, "");
                    return;
                }else if(loginPw.length() == 0){
                    AlertMessageBox(R.string.login_empty_pw, "");
                    return;
                }

                Log.e(LOGTAG, "fcm token = "+AppPreferences.getFcmToken());
                // Returns at once; the outcome arrives later in handleMessage as
                // HTTP_SUCCESS_setLogin or EXCEPTION.
                emailLogin(loginId, loginPw);
            }
        });

        /* 일반회원가입 이동 */
        Login_joinBt.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // FLAG_ACTIVITY_CLEAR_TOP together with finish means this screen is not kept in
                // the back stack behind RegistActivity.
                Intent intent=new Intent(LoginActivity.this, RegistActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });

        /* 카카오 로그인 */
        callback = new KaKaoSessionCallback();
        // Added before any click, so a session opened by the Kakao button or by onClickKakaoLogout
        // reaches onSessionOpened.
        Session.getCurrentSession().addCallback(callback);

        Login_kakao.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // An already open session is not reused: the click logs out first and
                // onClickKakaoLogout reopens the session, skipping the storage permission check
                // that the closed-session branch goes through.
                if(Session.getCurrentSession().isOpened()){
                    Log.e(LOGTAG, "카톡 로그인 상태!!");
                    //카카오로그인이 되어 있다면 로그아웃
                    onClickKakaoLogout();
                }else{
                    Log.e(LOGTAG, "카톡 로그인 상태 아님!!");
                    //카카오로그인 스타트
                    checkPermission("kakao");
                }
            }
        });

        /* 페이스북 로그인 */
        Login_facebook.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The visible image only gates on permission; the Facebook SDK flow starts when
                // checkPermission clicks the hidden LoginButton.
                checkPermission("facebook");
            }
        });

        callbackManager = CallbackManager.Factory.create();
        // The user may refuse email; facebookRequestMe reads it with optString, so a refusal gives
        // an empty string rather than an exception.
        Login_facebook_real.setPermissions("email", "public_profile");
        Login_facebook_real.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            // Only onSuccess moves on, to facebookRequestMe with the granted token; a cancel does
            // nothing and an error is only logged, so the user sees no message in either case.
            @Override
            public void onSuccess(LoginResult loginResult) {
                facebookRequestMe(loginResult.getAccessToken());
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
                Log.e(LOGTAG, "facebook exception = "+error.getMessage());
            }
        });

        // Runs on every creation and only writes to the log.
        getHashKey();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Facebook manager always gets the result first; if the Kakao session consumes it the
        // method returns without calling super, otherwise the superclass also sees it.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        if (Session.getCurrentSession().handleActivityResult(requestCode, resultCode, data)) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Handles the what codes that the worker threads post; success codes update preferences and
     * close the screen, while EXCEPTION shows the text from globalMsg.
     */
    @Override
    public void handleMessage(Message msg) {
        try{
            // The dialog is dismissed for every code, including HTTP_SUCCESS_setLogin when it goes
            // on to setUpdate, which opens its own dialog again.
            stopProgressDialog();
            AutoCastMap map;
            switch (msg.what) {
                case HTTP_SUCCESS_setLogin:  // 로그인
                    // obj is the AutoCastMap built by emailLogin or socialLogin with the keys read
                    // below.
                    map = (AutoCastMap)msg.obj;

                    AppPreferences.setMemberId(map.getString("id")); // 회원 아이디
                    AppPreferences.setCustomerNumber(map.getString("custNo")); // 고객번호
                    AppPreferences.setProfileImage(map.getString("custImgUrl")); // 프로필 이미지 경로
                    AppPreferences.setNickName(map.getString("nickNm")); // 닉네임
                    AppPreferences.setMemberGubun(map.getString("memberGb")); // 회원구분(kakao, facebook, email)
                    // toUpperCase normalises the server flags, so a returned "y" is stored as "Y".
                    AppPreferences.setPushAgrYn(map.getString("pushAgrYn").toUpperCase()); // 메세지수신여부(Y:수신, N:거부)
                    AppPreferences.setPush2AgrYn(map.getString("push2AgrYn").toUpperCase()); // 이벤트/프로모션 푸시 수신여부(Y:수신, N:거부)
                    AppPreferences.setLcInfoUseYn(map.getString("lcInfoUseYn").toUpperCase()); // 위치정보 사용여부(Y:수락, N:거부)
                    AppPreferences.setGuest("N"); // 비회원여부 (N:회원)

                    // Compares the stored equipNo with the one the server returned; for example,
                    // stored A and returned B triggers setUpdate, and the login flag is only set
                    // when HTTP_SUCCESS_setUpdate comes back, while equal values finish at once.
                    if(!AppPreferences.getEquipNo().equals(map.getString("equipNo"))){
                        setUpdate();
                    }else{
                        AppPreferences.setLogin("Y");
                        setResult(RESULT_OK);
                        finish();
                    }
                    break;
                case HTTP_SUCCESS_setUpdate:
                    AppPreferences.setLogin("Y");
                    setResult(RESULT_OK);
                    finish();
                    break;
                case EXCEPTION: // 예외처리
                    // Shows the text that a worker thread left in globalMsg.
                    AlertMessageBox(-99, globalMsg);
                    break;
            }
            // Cleared after each handled message, so an old error text cannot reappear with a
            // later EXCEPTION.
            globalMsg = "";
        }catch(Exception ex){
            ex.printStackTrace();
        }
    }

    /* 일반 회원 로그인 */
    private void emailLogin(final String id, final String pw) {
        // The dialog is shown before the thread starts; handleMessage dismisses it whatever the
        // outcome.
        startProgressDialog();
        new Thread(){
            @Override
            public void run() {
                try {

                    // Form fields posted to action_page1: custGbn is fixed at "2" and pushNo
                    // carries the stored FCM token with each login.
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("custGbn", "2");
                    hashMap.put("pushNo", AppPreferences.getFcmToken());
                    hashMap.put("id", id);
                    hashMap.put("pwd", pw);

                    String results = HttpConnection.getPostStream(hashMap, action_page1);
                    JSONObject json = new JSONObject(results);
                    // Only the OK result code counts as success here, unlike socialLogin, which
                    // also accepts M201; any other code sends the server message as EXCEPTION.
                    if (json.getString(Constants.JSON_RESULT_CODE).equalsIgnoreCase(Constants.JSON_RESULT_OK)) {
                        JSONObject resultObj = json.getJSONObject(Constants.JSON_RESULT);

                        // Copies the result fields into a map for handleMessage; a missing field
                        // makes getString throw and lands in the catch below. memberGb is set
                        // locally to email rather than taken from the server.
                        AutoCastMap paramMap = new AutoCastMap();
                        paramMap.put("custGbn", resultObj.getString("custGbn"));
                        paramMap.put("nickNm", resultObj.getString("nickNm"));
                        paramMap.put("id", resultObj.getString("id"));
                        paramMap.put("custImgUrl", resultObj.getString("custImgUrl"));
                        paramMap.put("custNo", resultObj.getString("custNo"));
                        paramMap.put("equipNo", resultObj.getString("equipNo"));
                        paramMap.put("appVersion", resultObj.getString("appVersion"));
                        paramMap.put("appPathUrl", resultObj.getString("appPathUrl"));
                        paramMap.put("pushAgrYn", resultObj.getString("pushAgrYn"));
                        paramMap.put("push2AgrYn", resultObj.getString("push2AgrYn"));
                        paramMap.put("lcInfoUseYn", resultObj.getString("lcInfoUseYn"));
                        paramMap.put("memberGb", "email");

                        mHandler.sendMessage(mHandler.obtainMessage(HTTP_SUCCESS_setLogin, paramMap));

                    } else {
                        globalMsg = json.getString(Constants.JSON_RESULT_MESSAGE);
                        mHandler.sendEmptyMessage(EXCEPTION);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    // An exception without a message still produces a non-empty alert text.
                    if(e.getMessage() == null){
                        globalMsg = "NULL Exception";
                    }else{
                        globalMsg = e.getMessage();
                    }
                    mHandler.sendEmptyMessage(EXCEPTION);
                }
            }
        }.start();
    }

    /* 소셜 로그인 (회원여부 체크후, 가입 또는 로그인 구분) */
    private void socialLogin(final AutoCastMap paramMap){
        // Shows the dialog and sends the same login request as emailLogin, but with the id and pw
        // that the provider branch built into paramMap.
        startProgressDialog();
        new Thread(){
            @Override
            public void run() {
                try {
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("custGbn", "2");
                    hashMap.put("pushNo", AppPreferences.getFcmToken());
                    hashMap.put("id", paramMap.getString("id"));
                    hashMap.put("pwd", paramMap.getString("pw"));

                    String results = HttpConnection.getPostStream(hashMap, action_page1);
                    JSONObject json = new JSONObject(results);

                    // OK and M201 both lead to a login. For example, a known Kakao user gets the
                    // result map, with memberGb taken from paramMap (kakao or facebook) rather
                    // than from the server.
                    if (json.getString(Constants.JSON_RESULT_CODE).equalsIgnoreCase(Constants.JSON_RESULT_OK) || "M201".equalsIgnoreCase(json.getString(Constants.JSON_RESULT_CODE))) {
                        JSONObject resultObj = json.getJSONObject(Constants.JSON_RESULT);

                        AutoCastMap loginMap = new AutoCastMap();
                        loginMap.put("custGbn", resultObj.getString("custGbn"));
                        loginMap.put("nickNm", resultObj.getString("nickNm"));
                        loginMap.put("id", resultObj.getString("id"));
                        loginMap.put("custImgUrl", resultObj.getString("custImgUrl"));
                        loginMap.put("custNo", resultObj.getString("custNo"));
                        loginMap.put("equipNo", resultObj.getString("equipNo"));
                        loginMap.put("appVersion", resultObj.getString("appVersion"));
                        loginMap.put("appPathUrl", resultObj.getString("appPathUrl"));
                        loginMap.put("pushAgrYn", resultObj.getString("pushAgrYn"));
                        loginMap.put("push2AgrYn", resultObj.getString("push2AgrYn"));
                        loginMap.put("lcInfoUseYn", resultObj.getString("lcInfoUseYn"));
                        loginMap.put("memberGb", paramMap.getString("memberGb"));

                        mHandler.sendMessage(mHandler.obtainMessage(HTTP_SUCCESS_setLogin, loginMap));

                    } else if ("M203".equalsIgnoreCase(json.getString(Constants.JSON_RESULT_CODE))) { // 신규가입회원
                        // No message is posted on this path, so the dialog stays up until the
                        // chain started by setRegist posts one.
                        setRegist(paramMap);
                    } else { // 그외 에러 예외처리
                        globalMsg = json.getString(Constants.JSON_RESULT_MESSAGE);
                        mHandler.sendEmptyMessage(EXCEPTION);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    if(e.getMessage() == null){
                        globalMsg = "NULL Exception";
                    }else{
                        globalMsg = e.getMessage();
                    }
                    mHandler.sendEmptyMessage(EXCEPTION);
                }
            }
        }.start();
    }

    /* 소셜 사용자 신규가입처리 */
    private void setRegist(final AutoCastMap paramMap) {
        // Registers a social user with the same paramMap that socialLogin received, and optionally
        // uploads the saved profile picture.
        Log.e(LOGTAG, "setRegist paramMap = "+paramMap);
        startProgressDialog();
        new Thread(){
            @Override
            public void run() {
                try {
                    // Registration fields: nickNm comes from the nickName key, the two push
                    // agreements come from stored preferences, and lcInfoUseYn is always sent as
                    // Y.
                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    hashMap.put("custGbn", "2");
                    hashMap.put("pushNo", AppPreferences.getFcmToken());
                    hashMap.put("id", paramMap.getString("id"));
                    hashMap.put("pwd", paramMap.getString("pw"));
                    hashMap.put("regChnlGbn", paramMap.getString("regChnlGbn"));
                    hashMap.put("nickNm", paramMap.getString("nickName"));
                    hashMap.put("pushAgrYn", AppPreferences.getPushAgrYn());
                    hashMap.put("push2AgrYn", AppPreferences.getPush2AgrYn());
                    hashMap.put("lcInfoUseYn", "Y");

                    // 멀티파트용 파라미터
                    List<File> files = new ArrayList<File>();
                    List<String> fileKeys = new ArrayList<String>();

                    // A saved profile picture is attached under the part key file only when
                    // file_path is non-empty; otherwise both lists stay empty. The two lists stay
                    // index-aligned, one key per file.
                    if(!"".equals(paramMap.getString("file_path"))){
                        File file = new File(paramMap.getString("file_path"));
                        files.add(file);
                        fileKeys.add("file");
                    }

                    String results = HttpConnection.getMultiPartPostStream(action_page2, files, fileKeys, hashMap);
                    JSONObject json = new JSONObject(results);

                    if (json.getString(Constants.JSON_RESULT_CODE).equalsIgnoreCase(Constants.JSON_RESULT_OK) || "M201".equalsIgnoreCase(json.getString(Constants.JSON_RESULT_CODE))) {
                        // After OK or M201 the same paramMap goes through socialLogin again, so
                        // the new account is logged in by the normal path and reaches
                        // HTTP_SUCCESS_setLogin.
                        socialLogin(paramMap);
                    }  else {
                        // Falls back to the comm_request_fail string when the server message is
                        // empty.
                        if (json.getString(Constants.JSON_RESULT_MESSAGE) != null && !"".equals(json.getString(Constants.JSON_RESULT_MESSAGE))){
                            globalMsg = json.getString(Constants.JSON_RESULT_MESSAGE);
                        } else {
                            globalMsg = getString(R.string.comm_request_fail);
                        }
                        mHandler.sendEmptyMessage(EXCEPTION);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    if(e.getMessage() == null){
                        globalMsg = "NULL Exception";
                    }else{
                        globalMsg = e.getMessage();
                    }
                    mHandler.sendEmptyMessage(EXCEPTION);
                }
            }
        }.start();
    }

    /* 앱구성정보변경 Process */
    private void setUpdate() {
        // Runs after a login whose equipNo differs from the stored one; only its success lets
        // handleMessage set the login flag.
        startProgressDialog();
        new Thread(){
            @Override
            public void run() {
                try {

                    HashMap<String, String> hashMap = new HashMap<String, String>();
                    // Only modiGbn is sent, and no response data is kept; the result code alone
                    // decides between HTTP_SUCCESS_setUpdate and EXCEPTION.
                    hashMap.put("modiGbn", "3");

                    String results = HttpConnection.getPostStream(hashMap, action_page3);
                    JSONObject json = new JSONObject(results);
                    if (json.getString(Constants.JSON_RESULT_CODE).equalsIgnoreCase(Constants.JSON_RESULT_OK)) {
                        mHandler.sendEmptyMessage(HTTP_SUCCESS_setUpdate);
                    } else {
                        globalMsg = json.getString(Constants.JSON_RESULT_MESSAGE);
                        mHandler.sendEmptyMessage(EXCEPTION);
                    }
                } catch(Exception e) {
                    e.printStackTrace();
                    if(e.getMessage() == null){
                        globalMsg = "NULL Exception";
                    }else{
                        globalMsg = e.getMessage();
                    }
                    mHandler.sendEmptyMessage(EXCEPTION);
                }
            }
        }.start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Mirrors the addCallback in onCreate, so the session does not keep calling into a
        // destroyed activity.
        Session.getCurrentSession().removeCallback(callback);
    }

    // 카카오톡 로그아웃
    private void onClickKakaoLogout() {
        // Once logout completes, a new session is opened with KAKAO_TALK auth, so a successful
        // open again reaches onSessionOpened and repeats the login chain.
        UserManagement.getInstance().requestLogout(new LogoutResponseCallback() {
            @Override
            public void onCompleteLogout() {
                Log.e(LOGTAG, "kakao talk logout!!!!!");
                //카카오로그인 스타트
                Session.getCurrentSession().open(AuthType.KAKAO_TALK, LoginActivity.this);
            }
        });
    }

    /**
     * Receives the Kakao session events for this activity: an opened session leads through
     * handleScopeError to requestMe and then socialLogin, while a failed open is only logged.
     */
    private class KaKaoSessionCallback implements ISessionCallback {
        @Override
        public void onSessionOpened() {
            Log.e(LOGTAG, "onSessionOpened!!!");
            handleScopeError();
        }

        @Override
        public void onSessionOpenFailed(KakaoException e) {
            Log.e(LOGTAG, "onSessionOpenFailed~~~");
            if (e != null) {
                Log.e(LOGTAG, "" + e.getMessage());
            }
        }

        private void handleScopeError() {

            // An empty scope list is passed, so no extra consent items are asked for; a received
            // token moves on to requestMe, and a failure shows a consent alert.
            ArrayList<String> scopes = new ArrayList<>();

            Session.getCurrentSession().updateScopes(LoginActivity.this, scopes, new AccessTokenCallback() {
                @Override
                public void onAccessTokenReceived(com.kakao.auth.authorization.accesstoken.AccessToken accessToken) {
                    requestMe();
                }

                @Override
                public void onAccessTokenFailure(ErrorResult errorResult) {
                    AlertMessageBox(-99, "카카오톡 동의를 해주셔야 서비스 이용이 가능합니다.");
                }
            });
        }

        private void requestMe(){
            if (Utils.ISLOG) Log.e(LOGTAG, "requestMe start!!!");
            // No property keys are requested; onSuccess uses only the id, nickname and profile
            // image path from MeV2Response.
            ArrayList<String> keys = new ArrayList<>();
            UserManagement.getInstance().me(keys, new MeV2ResponseCallback() {
                @Override
                public void onFailure(ErrorResult errorResult) {
                    super.onFailure(errorResult);
                    if (Utils.ISLOG) {
                        Log.e(LOGTAG, "onFailure getErrorCode" + errorResult.getErrorCode());
                        Log.e(LOGTAG, "onFailure getErrorMessage" + errorResult.getErrorMessage());
                    }
                    // A failed profile request stops the chain with an alert, and socialLogin is
                    // not called.
                    AlertMessageBox(R.string.login_notConnectedKakao, "");
                }

                @Override
                public void onSessionClosed(ErrorResult errorResult) {
                    if (Utils.ISLOG) Log.e(LOGTAG, "onSessionClosed!!!!!");
                    AlertMessageBox(R.string.config_logoutDone, "");
                }

                @Override
                public void onSuccess(MeV2Response result) {
                    if (Utils.ISLOG) {
                        Log.e(LOGTAG, "result.getKakaoAccount() = " + result.getKakaoAccount());
                        Log.e(LOGTAG, "result.getNickname() = " + result.getNickname());
                        Log.e(LOGTAG, "result.getProfileImagePath() = " + result.getProfileImagePath());
                        Log.e(LOGTAG, "result.getId() = " + result.getId());
                        Log.e(LOGTAG, "result.getThumbnailImagePath() = " + result.getThumbnailImagePath());
                    }
                    // Derives login credentials from the numeric Kakao id: for id 12345 the server
                    // id is 12345.kakao and pw is 12345, and regChnlGbn "4" is the value sent for
                    // this route.
                    final long id = result.getId();
                    final String sId =id+".kakao";
                    final String pw = ""+id;
                    final String nickname = result.getNickname();
                    String profileUrl = result.getProfileImagePath();
                    result.getThumbnailImagePath();

                    // With a profile URL, Glide loads it as a Bitmap and both the success and the
                    // failure branch call socialLogin; without a URL the login goes ahead at once
                    // with an empty file_path.
                    if (profileUrl != null && !"".equals(profileUrl)){
                        Glide.with( LoginActivity.this )
                                .asBitmap()
                                .load(profileUrl)
                                .into( new CustomTarget<Bitmap>( ) {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        // 이미지 로딩 성공 시 호출
                                        final String filePath = Utils.bitmapToFile(LoginActivity.this, resource, "temp");
                                        AutoCastMap paramMap = new AutoCastMap();
                                        paramMap.put("id", sId);
                                        paramMap.put("pw", pw);
                                        paramMap.put("nickName", nickname);
                                        paramMap.put("memberGb", "kakao");
                                        paramMap.put("regChnlGbn", "4");
                                        paramMap.put("file_path", filePath);
                                        socialLogin(paramMap);
                                    }

                                    @Override
                                    public void onLoadFailed(Drawable errorDrawable) {
                                        // 이미지 로딩 실패 시 프로필 이미지 없이 진행
                                        AutoCastMap paramMap = new AutoCastMap();
                                        paramMap.put("id", sId);
                                        paramMap.put("pw", pw);
                                        paramMap.put("nickName", nickname);
                                        paramMap.put("memberGb", "kakao");
                                        paramMap.put("regChnlGbn", "4");
                                        paramMap.put("file_path", "");
                                        socialLogin(paramMap);
                                    }

                                    @Override
                                    public void onLoadCleared(Drawable placeholder) {
                                        // 로딩 이미지 clear 상태가 됬을 때 호출
                                    }
                                } );
                    } else {
                        AutoCastMap paramMap = new AutoCastMap();
                        paramMap.put("id", sId);
                        paramMap.put("pw", pw);
                        paramMap.put("nickName", nickname);
                        paramMap.put("memberGb", "kakao");
                        paramMap.put("regChnlGbn", "4");
                        paramMap.put("file_path", "");
                        socialLogin(paramMap);
                    }
                }
            });
        }
    }

    /* 페이스북 유저정보 리턴 */
    private void facebookRequestMe(AccessToken accessToken){

        // Runs an asynchronous Graph me request with the fields set below; the callback builds the
        // credentials and hands them to socialLogin.
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {

                try {
                    // The dialog starts inside the callback rather than before executeAsync; the
                    // catch below stops it again, so a parse error does not leave it showing.
                    startProgressDialog();
                    Log.e("result", object.toString());

                    // Same scheme as Kakao: Graph id 678 becomes 678.fb with pw 678, and
                    // regChnlGbn "2" is sent for this route.
                    String id = object.getString("id")+".fb";
                    final String pw = object.getString("id");
                    final String name = object.getString("name");
                    String email = object.optString("email"); // 이메일 권한을 거부하면 없다
                    // picture.data.url is present because the fields parameter asks for
                    // picture.type(large); if any level is missing, getJSONObject throws and the
                    // catch shows comm_request_fail.
                    String profile = object.getJSONObject("picture").getJSONObject("data").getString("url");

                    if (Utils.ISLOG){
                        Log.e(LOGTAG, "id = "+id);
                        Log.e(LOGTAG, "pw = "+pw);
                        Log.e(LOGTAG, "name = "+name);
                        Log.e(LOGTAG, "email = "+email);
                        Log.e(LOGTAG, "profile = "+profile);
                    }

                    if (profile != null && !"".equals(profile)){
                        Glide.with( LoginActivity.this )
                                .asBitmap()
                                .load(profile)
                                .into( new CustomTarget<Bitmap>( ) {
                                    @Override
                                    public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                        // 이미지 로딩 성공 시 호출
                                        final String filePath = Utils.bitmapToFile(LoginActivity.this, resource, "temp");
                                        AutoCastMap paramMap = new AutoCastMap();
                                        paramMap.put("id", id);
                                        paramMap.put("pw", pw);
                                        paramMap.put("nickName", name);
                                        paramMap.put("memberGb", "facebook");
                                        paramMap.put("regChnlGbn", "2");
                                        paramMap.put("file_path", filePath);
                                        socialLogin(paramMap);
                                    }

                                    @Override
                                    public void onLoadFailed(Drawable errorDrawable) {
                                        // 이미지 로딩 실패 시 프로필 이미지 없이 진행
                                        AutoCastMap paramMap = new AutoCastMap();
                                        paramMap.put("id", id);
                                        paramMap.put("pw", pw);
                                        paramMap.put("nickName", name);
                                        paramMap.put("memberGb", "facebook");
                                        paramMap.put("regChnlGbn", "2");
                                        paramMap.put("file_path", "");
                                        socialLogin(paramMap);
                                    }

                                    @Override
                                    public void onLoadCleared(Drawable placeholder) {
                                        // 로딩 이미지 clear 상태가 됬을 때 호출
                                    }
                                } );
                    } else {
                        AutoCastMap paramMap = new AutoCastMap();
                        paramMap.put("id", id);
                        paramMap.put("pw", pw);
                        paramMap.put("nickName", name);
                        paramMap.put("memberGb", "facebook");
                        paramMap.put("regChnlGbn", "2");
                        paramMap.put("file_path", "");
                        socialLogin(paramMap);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                    stopProgressDialog();
                    AlertMessageBox(R.string.comm_request_fail, "");
                }
            }
        });
        Bundle parameters = new Bundle();
        // Only these fields come back from the me request; gender and birthday are requested but
        // the callback does not read them.
        parameters.putString("fields", "id,name,email,gender,birthday,picture.type(large)");
        request.setParameters(parameters);
        request.executeAsync();

    }

    /**
     * Logs, for each signing certificate of this package, the Base64 of its SHA digest; in
     * MessageDigest "SHA" means SHA-1, and Base64.DEFAULT adds a trailing newline. Any failure is
     * only logged.
     */
    public void getHashKey(){
        try {
            PackageInfo info = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String keyHash = new String(Base64.encode(md.digest(), Base64.DEFAULT));
                Log.d(LOGTAG, "keyHash = " + keyHash);
            }
        } catch (Exception e) {
            Log.e("name not found", e.toString());
        }
    }

    /**
     * Requests external storage read and write through TedPermission before either social login
     * starts; gb picks the route, and any value other than kakao or facebook does nothing after
     * the grant.
     */
    private void checkPermission(final String gb){
        TedPermission.with(this)
                .setPermissionListener(new PermissionListener() {
                    @Override
                    public void onPermissionGranted() {
                        if ("kakao".equals(gb)){
                            //카카오로그인 스타트
                            Session.getCurrentSession().open(AuthType.KAKAO_TALK, LoginActivity.this);
                        }else if ("facebook".equals(gb)){
                            // Clicking the hidden LoginButton starts the Facebook SDK login, whose
                            // result comes back through onActivityResult to callbackManager.
                            Login_facebook_real.performClick();
                        }
                    }

                    @Override
                    public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                        // A denial finishes the whole login activity, not just the social route,
                        // so email login is also closed.
                        finish();
                    }
                })
                .setDeniedMessage(R.string.permission_notAllowMsg)
                .setPermissions( Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE )
                .check();

    }

}
