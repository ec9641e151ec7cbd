/*
 * Runs a settings screen whose rows open web pages, an external browser, a mail composer, the
 * login screen, a password-change dialog, logout and account deletion. Which rows show and what
 * the login row does are decided once in onCreate from the login flag and member type in
 * AppPreferences. Password change and member deletion both follow the same path: show a progress
 * dialog, post to a relative action path on a new thread, store the server message or exception
 * text in the inherited globalMsg field, and send one of three codes through mHandler.
 * handleMessage switches on those same codes, stops the progress dialog and shows the matching
 * alert.
 */
package com.renrilia.android.tvfood.config;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.facebook.login.LoginManager;
import com.renrilia.android.tvfood.BaseActivity;
import com.renrilia.android.tvfood.R;
import com.renrilia.android.tvfood.common.AppPreferences;
import com.renrilia.android.tvfood.common.CommAlertMessageBox;
import com.renrilia.android.tvfood.common.Constants;
import com.renrilia.android.tvfood.common.DeclareView;
import com.renrilia.android.tvfood.common.WebViewActivity;
import com.renrilia.android.tvfood.login.LoginActivity;
import com.renrilia.android.tvfood.util.HttpConnection;
import com.renrilia.android.tvfood.util.Utils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * The DeclareView fields hold a layout id each and are used in onCreate right after setContentView
 * with no lookup in this class, so they must be bound by the time that call returns.
 */
public class ConfigActivity extends BaseActivity {
	@DeclareView(id=R.id.config_loginText)					TextView config_loginText;
	@DeclareView(id=R.id.config_loginLayout)				ConstraintLayout config_loginLayout;
	@DeclareView(id=R.id.config_notiLayout)					ConstraintLayout config_notiLayout;
	@DeclareView(id=R.id.config_newsLayout)					ConstraintLayout config_newsLayout;
	@DeclareView(id=R.id.config_chgpwdLayout)				ConstraintLayout config_chgpwdLayout;
	@DeclareView(id=R.id.config_agreeLayout)				ConstraintLayout config_agreeLayout;
	@DeclareView(id=R.id.config_locationLayout)				ConstraintLayout config_locationLayout;
	@DeclareView(id=R.id.config_privacyLayout)				ConstraintLayout config_privacyLayout;
	@DeclareView(id=R.id.config_opinionLayout)				ConstraintLayout config_opinionLayout;
	@DeclareView(id=R.id.config_requestLayout)				ConstraintLayout config_requestLayout;
	@DeclareView(id=R.id.config_deleteLayout)				ConstraintLayout config_deleteLayout;
	
	@DeclareView(id = R.id.toolbar)							Toolbar       	toolbar;
	@DeclareView(id = R.id.toolbar_title)					TextView  		toolbar_title;
	@DeclareView(id = R.id.toolbar_arrowLayout)				ConstraintLayout 	toolbar_arrowLayout;

	@DeclareView(id = R.id.versionView)						TextView versionView;
	
	/**
	 * Relative action paths handed to HttpConnection.getPostStream, the first for the password
	 * change and the second for member deletion.
	 */
	private String action_page1 	= "cust/TV1021.action";
	private String action_page2 	= "cust/TV1029.action";
	
	
	/**
	 * Message codes shared by the worker threads and handleMessage; they must stay distinct, and
	 * EXCEPTION covers both a server refusal and a thrown exception.
	 */
	private final int HTTP_SUCCESS_setChangePW			=	1;
	private final int HTTP_SUCCESS_setMemberDelete		=	2;
	private final int EXCEPTION							= 	-1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_config, true);
		Utils.setStatusBarOnlyColor(this, Color.WHITE);

		toolbar_title.setText(R.string.config_title);
		toolbar_arrowLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Only the exact string "Y" counts as logged in; any other value, null included, takes the
		// login branch, and the constant-first equals keeps a null from throwing.
		if ("Y".equals(AppPreferences.getLogin())) {
			config_loginText.setText(R.string.config_logoutTitle);
			config_loginLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					logout();
				}
			});
		} else {
			config_loginText.setText(R.string.config_loginTitle);
			config_loginLayout.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// CLEAR_TOP plus finish removes this screen so that returning from login does
					// not land on a stale settings page.
					Intent intent = new Intent(ConfigActivity.this, LoginActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					finish();
				}
			});
		}

		config_notiLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent gointent = new Intent(ConfigActivity.this, WebViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				gointent.putExtra("url", "https://if.appservice.example/noti_list.jsp");
				gointent.putExtra("title", "공지/이벤트");
				startActivity(gointent);
			}
		});

		// Password change is offered only to logged-in members of type "email"; deletion needs
		// only the login flag.
		if ("email".equals(AppPreferences.getMemberGubun()) && "Y".equals(AppPreferences.getLogin())) {
			config_chgpwdLayout.setVisibility(View.VISIBLE);
		} else {
			config_chgpwdLayout.setVisibility(View.GONE);
		}
		if ("Y".equals(AppPreferences.getLogin())) {
			config_deleteLayout.setVisibility(View.VISIBLE);
		} else {
			config_deleteLayout.setVisibility(View.GONE);
		}
		
		// The listener is attached even when the row is GONE, since a gone view gets no clicks.
		config_chgpwdLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				changPwd();
			}
		});
		
		config_agreeLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent gointent = new Intent(ConfigActivity.this, WebViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				gointent.putExtra("url", "http://appservice.example/provision/TVfood_use_infomation.html");
				gointent.putExtra("title", getString(R.string.config_agreeTitle));
				startActivity(gointent);
			}
		});
		
		config_locationLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent gointent = new Intent(ConfigActivity.this, WebViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				gointent.putExtra("url", "http://appservice.example/provision/TVfood_location_use_infomation.html");
				gointent.putExtra("title", getString(R.string.config_locationTitle));
				startActivity(gointent);
			}
		});

		config_privacyLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent gointent = new Intent(ConfigActivity.this, WebViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				gointent.putExtra("url", "http://appservice.example/provision/TVfood_privacy_policy.html");
				gointent.putExtra("title", getString(R.string.config_privacyTitle));
				startActivity(gointent);
			}
		});

		config_opinionLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				enableEmail();
			}
		});
		versionView.setText(AppPreferences.getVersion());

		config_deleteLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Deletion runs only from the positive button; the negative button does nothing
				// and leaves the account untouched.
				ConfirmMessageBox(R.string.config_memberdelete_confirm, "",
						new CommAlertMessageBox.ConfirmClickListener() {
							@Override
							public void positiveclickListener() {
								setMemberDelete();
							}

							@Override
							public void negativeClickListener() {
							}
						});
			}
		});

		config_newsLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openBrowser("http://www.newsportal.example");
			}
		});
	}
	
	@Override
	public void handleMessage(Message msg) {
		try {
			// The progress dialog started by either request is stopped before any branch, so it
			// also closes for unknown codes.
			stopProgressDialog();

			switch (msg.what) {
			case EXCEPTION:
				// The first argument is -99 here rather than a string resource id, with the text
				// taken from globalMsg as set by the worker thread.
				AlertMessageBox(-99, globalMsg);
				break;
				
			case HTTP_SUCCESS_setChangePW:
				AlertMessageBox(-99, globalMsg);
				break;
				
			case HTTP_SUCCESS_setMemberDelete:

				// The completion text comes from a resource, which is why the deletion thread does
				// not set globalMsg on success.
				AlertMessageBox(R.string.config_memberdelete_complete,  "",new CommAlertMessageBox.PositiveClickListener() {
					@Override
					public void clickListener() {

						// Clears every stored member field and sets all yes/no flags to "N", so
						// the app treats the user as logged out from now on.
						AppPreferences.setLogin("N");
						AppPreferences.setMemberId("");
						AppPreferences.setCustomerNumber("");
						AppPreferences.setProfileImage("");
						AppPreferences.setNickName("");
						AppPreferences.setMemberGubun("");
						AppPreferences.setPushAgrYn("N");
						AppPreferences.setPush2AgrYn("N");
						AppPreferences.setLcInfoUseYn("N");

						// RESULT_OK tells a caller that started this screen for a result that the
						// account is gone.
						setResult(RESULT_OK);
						finish();
					}
				});

				break;
				
			default:
				break;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a plain-text send intent addressed to the support mailbox, with device model and app
	 * version appended to the body.
	 */
	private void enableEmail() {

		String subject 		= getResources().getString(R.string.email_title);// 제목

		String content 		= getResources().getString(R.string.email_message);// 내용


		String model 		= Build.MODEL;
		String version 		= AppPreferences.getVersion();

		String mobile 		= getResources().getString(R.string.email_mobile);
		String appVersion 	= getResources().getString(R.string.email_app_version);

		Intent intent 		= new Intent(Intent.ACTION_SEND);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setType("text/plain");

		// Prefer the Gmail app when it is installed
		ResolveInfo info = null;
		// Every activity that can handle the send intent is scanned; the loop does not stop early,
		// so the last match wins, and with no match the intent stays implicit and the system picks
		// the app.
		final Iterator<ResolveInfo> gmails = getApplicationContext().getPackageManager()
				.queryIntentActivities(intent, 0).iterator();
		while (gmails.hasNext()) {
			final ResolveInfo current = gmails.next();
			if (current.activityInfo.packageName.endsWith(".gm") || current.activityInfo.name.toLowerCase().contains("gmail")) {
				info = current;
			}
		}
		if (info != null) {
			intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
		}
		try {

			// With a model of "X1" and version "1.2.0", the body becomes the message text, then a
			// newline, the mobile label, " : X1", a newline, the app-version label, " : 1.2.0" and
			// two newlines.
			content = content + "\n" + mobile + " : " + model + "\n" + appVersion + " : " + version
					+ "\n\n";
		} catch (Exception e) {
			e.printStackTrace();
		}

		String[] email = { "support@appmaker.example" };

		intent.putExtra(Intent.EXTRA_EMAIL, email);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_TEXT, content);

		startActivity(intent);
	}
	
	private void changPwd() {
		
		// A title-less dialog stretched to the full window with a transparent background, so only
		// the popup layout's own drawing shows.
		final Dialog dialog = new Dialog(ConfigActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.popup_chage_password);
		
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		params.width = ViewGroup.LayoutParams.MATCH_PARENT;
		params.height = ViewGroup.LayoutParams.MATCH_PARENT;
		dialog.getWindow().setAttributes(params);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		
		final EditText currentPwd 	= dialog.findViewById(R.id.currentPwd);
		final EditText newPwd 	= dialog.findViewById(R.id.newPwd);
		final EditText newConfirmPwd 	= dialog.findViewById(R.id.newConfirmPwd);
		
		TextView pwdSaveBt = dialog.findViewById(R.id.pwdSaveBt);
		pwdSaveBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				// Inputs are trimmed first, so an entry of only spaces counts as empty.
				String sCurrentPwd = currentPwd.getText().toString().trim();
				String sNewPwd = newPwd.getText().toString().trim();
				String sNewConfirmPwd = newConfirmPwd.getText().toString().trim();

				if ( ("").equals(sCurrentPwd) || ("").equals(sNewPwd) || ("").equals(sNewConfirmPwd)) {// 빈값 체크
					AlertMessageBox(R.string.config_emptyMsg, "");
				} else {
					// Mismatch is checked before length: "abc12" typed twice passes the match test
					// but fails on length 5, which is below 6.
					if (!sNewPwd.equals(sNewConfirmPwd)) {
						AlertMessageBox(R.string.config_notCorrectMsg, "");
					} else if (sNewPwd.length() < 6) {
						AlertMessageBox(R.string.config_lengthCheckMsg, "");
					} else {
						// The request runs on its own thread, so the dialog closes before the
						// server answers; the outcome arrives later through handleMessage.
						setChangePW(sCurrentPwd, sNewPwd);
						// Only a submission that passes every check closes the dialog.
						dialog.dismiss();
					}
				}
			}
		});
		
		dialog.setCancelable(true);
		dialog.show();
	}
	
	private void setChangePW(final String sCurrentPwd, final String sNewPwd) {
		// The progress dialog must be shown before the thread starts, because handleMessage stops
		// it once the result code is sent.
		startProgressDialog();
		
		new Thread() {
			public void run() {
				String httpResult = "";
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					params.put("oldPwd", sCurrentPwd);
					params.put("newPwd", sNewPwd);

					// The response body is parsed as JSON; a malformed body or a missing key
					// throws and ends in the catch below.
					httpResult = HttpConnection.getPostStream(params, action_page1);

					JSONObject json = new JSONObject(httpResult);

					// The result code is compared case-insensitively, and the server message is
					// kept for both outcomes so handleMessage can show it.
					if (json.getString(Constants.JSON_RESULT_CODE).equalsIgnoreCase(
							Constants.JSON_RESULT_OK)) {
						globalMsg = json.getString(Constants.JSON_RESULT_MESSAGE);
						mHandler.sendEmptyMessage(HTTP_SUCCESS_setChangePW);
					} else {
						globalMsg = json.getString(Constants.JSON_RESULT_MESSAGE);
						mHandler.sendEmptyMessage(EXCEPTION);
					}
				} catch (Exception e) {
					e.printStackTrace();

					// An exception without a message would leave globalMsg null, so a fixed text
					// is shown instead.
					if (e.getMessage() == null)
						globalMsg = "NULL Exception";
					else
						globalMsg = e.getMessage();

					mHandler.sendEmptyMessage(EXCEPTION);
				}
			}
		}.start();
	}

	private void setMemberDelete() {

		startProgressDialog();

		new Thread() {
			public void run() {
				String httpResult = "";
				try {
					HashMap<String, String> params = new HashMap<String, String>();
					// No parameters are put in the map for deletion; the request carries only what
					// HttpConnection adds itself.
					httpResult = HttpConnection.getPostStream(params, action_page2);

					JSONObject json = new JSONObject(httpResult);

					if (json.getString(Constants.JSON_RESULT_CODE).equalsIgnoreCase(
							Constants.JSON_RESULT_OK)) {
						mHandler.sendEmptyMessage(HTTP_SUCCESS_setMemberDelete);
					} else {
						globalMsg = json.getString(Constants.JSON_RESULT_MESSAGE);
						mHandler.sendEmptyMessage(EXCEPTION);
					}
				} catch (Exception e) {
					e.printStackTrace();

					if (e.getMessage() == null)
						globalMsg = "NULL Exception";
					else
						globalMsg = e.getMessage();

					mHandler.sendEmptyMessage(EXCEPTION);
				}
			}
		}.start();
	}

	/**
	 * Only the login flag is reset here, and the other stored member fields stay in place, unlike
	 * after deletion; the screen closes once the alert is confirmed.
	 */
	private void logout() {
		LoginManager.getInstance().logOut();
		if ("facebook".equals(AppPreferences.getMemberGubun())) {
			LoginManager.getInstance().logOut();
		}
		AppPreferences.setLogin("N");
		AlertMessageBox(R.string.config_logoutDone, "", new CommAlertMessageBox.PositiveClickListener() {
			@Override
			public void clickListener() {
				finish();
			}
		});
	}

	private void openBrowser(String url) {
		// A null or empty url is ignored silently.
		if (TextUtils.isEmpty(url)) {
			return;
		}
		Intent intent;
		intent = new Intent(Intent.ACTION_VIEW);
		// On Honeycomb and later the browser starts in a fresh cleared task; older versions keep
		// it out of history and recents instead.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		} else {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY
					| Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		}
		intent.setData(Uri.parse(url));
		// When Utils names a browser package, the intent is pinned to it; otherwise the system
		// resolves any browsable handler.
		String packageName = Utils.getCallBrowserPackage(this);
		if (!TextUtils.isEmpty(packageName)) {
			intent.setPackage(packageName);
		}
		intent.addCategory(Intent.CATEGORY_BROWSABLE);
		// Clearing the selector makes sure the package, category and data above decide which
		// activity is resolved.
		intent.setSelector(null);
		intent.putExtra("create_new_tab", false);

		try {
			// If no activity can take the intent, startActivity throws and the settings screen
			// closes instead of showing an error.
			startActivity(intent);

		} catch (Exception e) {
			finish();
		}
	}
}
