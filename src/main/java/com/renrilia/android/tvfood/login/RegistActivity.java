/*
 * Runs the email sign-up screen. It checks the form and agreement boxes, lets the user attach an
 * optional profile picture, and posts everything to the server. A picture's path goes into
 * file_path, either from the gallery result or from the file made before the camera starts.
 * getReducedImage then shrinks it on a worker thread into reduced_file_path, and setSave uploads
 * that file with the form fields on another worker thread. Both threads report back only through
 * mHandler message codes. handleMessage stops the progress dialog and then shows an error, shows
 * the picture, or stores the new member in AppPreferences and finishes with RESULT_OK.
 */
package com.renrilia.android.tvfood.login;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.renrilia.android.tvfood.BaseActivity;
import com.renrilia.android.tvfood.R;
import com.renrilia.android.tvfood.common.AppPreferences;
import com.renrilia.android.tvfood.common.Constants;
import com.renrilia.android.tvfood.common.DeclareView;
import com.renrilia.android.tvfood.common.WebViewActivity;
import com.renrilia.android.tvfood.util.AutoCastMap;
import com.renrilia.android.tvfood.util.HttpConnection;
import com.renrilia.android.tvfood.util.Utils;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * @Class Name : RegistActivity.java
 * com.renrilia.android.tvfood.login
 * 회원가입수행 화면
 */

public class RegistActivity extends BaseActivity {

	@DeclareView(id=R.id.toolbar)
	Toolbar toolbar;
	@DeclareView(id=R.id.toolbar_arrowLayout)
	ConstraintLayout toolbar_arrowLayout;
	@DeclareView(id=R.id.toolbar_title)
	TextView toolbar_title;
	@DeclareView(id=R.id.profileImage)
	CircularImageView profileImage;
	@DeclareView(id=R.id.profileEdit)
	ImageView profileEdit;
	@DeclareView(id=R.id.idEdit)
	EditText idEdit;
	@DeclareView(id=R.id.nickNameEdit)
	EditText nickNameEdit;
	@DeclareView(id=R.id.birthdayEdit)
	EditText birthdayEdit;
	@DeclareView(id=R.id.passwordEdit)
	EditText passwordEdit;
	@DeclareView(id=R.id.passwordConfirmEdit)
	EditText passwordConfirmEdit;

	@DeclareView(id=R.id.agree_checkBox1)
	AppCompatCheckBox agree_checkBox1;
	@DeclareView(id=R.id.agree_checkBox2)
	AppCompatCheckBox agree_checkBox2;
	@DeclareView(id=R.id.agree_checkBox3)
	AppCompatCheckBox agree_checkBox3;
	@DeclareView(id=R.id.agree_checkView1Bt)
	TextView agree_checkView1Bt;
	@DeclareView(id=R.id.agree_checkView2Bt)
	TextView agree_checkView2Bt;
	@DeclareView(id=R.id.saveBt)
	TextView saveBt;

	/**
	 * Relative action path passed to HttpConnection.getMultiPartPostStream for the sign-up
	 * request.
	 */
	private String action_page1 = "cust/TV1010.action"; // 회원가입 수행

	/**
	 * Message codes sent to mHandler by the worker threads and dispatched in handleMessage; each
	 * must stay distinct from the others.
	 */
	private final int HTTP_SUCCESS_setSave = 1;							// 회원가입 저장 성공
	private final int EXCEPTION = -1;									// exception

	final int REDUCED_FINISH = 8;										// Reduced 이미지경로 set 완료
	final int REDUCED_EXCEPTION = 9;									// Reduced 이미지생성 메시지

	/**
	 * Request codes that let onActivityResult tell a gallery pick from a camera shot.
	 */
	final int CHOOSE_GALLERY = 100;										// 갤러리 선택 리턴
	final int TAKE_CAMERA = 200;										// 카메라 사진촬영 리턴
	/**
	 * Absolute path of the chosen or captured picture, or empty when there is none. It is kept in
	 * the instance state so a camera result can still find its file after the activity is
	 * recreated.
	 */
	private String file_path = "";										// 파일 이미지 경로
	/**
	 * Output of Utils.getReducedBitmapFromFile. It is not saved in the bundle, so it is empty
	 * after recreation until reduction runs again.
	 */
	private String reduced_file_path = "";								// Reduced 파일 이미지 경로


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The annotated view fields are used right after this call, so listeners can only be
		// attached after it.
		setContentView(R.layout.activity_regist, true);

		Utils.setStatusBarOnlyColor(this, Color.WHITE);

		toolbar_arrowLayout.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});

		toolbar_title.setText(R.string.regist_title);

		// The picture and its edit icon both open the same gallery-or-camera chooser.
		profileImage.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				getSelectGalleryAndCameraDialog();
			}
		});

		profileEdit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				getSelectGalleryAndCameraDialog();
			}
		});

		agree_checkView1Bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// CLEAR_TOP reuses a WebViewActivity already in the task and drops anything above
				// it.
				Intent intent = new Intent(RegistActivity.this, WebViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("url", Constants.URL_TERMS_SERVICE);
				intent.putExtra("title", getString(R.string.config_agreeTitle));
				startActivity(intent);
			}
		});

		agree_checkView2Bt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				Intent intent = new Intent(RegistActivity.this, WebViewActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				intent.putExtra("url", Constants.URL_TERMS_INDIVIDUAL);
				intent.putExtra("title", getString(R.string.config_privacyTitle));
				startActivity(intent);
			}
		});

		saveBt.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// 저장처리
				validation();
			}
		});

		// Only file_path is restored; reduced_file_path starts empty on a recreated screen.
		if(savedInstanceState != null) {
			file_path = savedInstanceState.getString("file_path");
			if(Utils.ISLOG) Log.e(LOGTAG, "savedInstanceState ~");
		}
	}

	@Override
	public void onSaveInstanceState(Bundle out) {
		super.onSaveInstanceState(out);
		if(Utils.ISLOG) Log.e(LOGTAG, "onSaveInstanceState ~");
		if(Utils.ISLOG) Log.e(LOGTAG, "file_path =  " + file_path);
		out.putString("file_path", file_path);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		fileDelete();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The picker returns its path in the "single_path" extra. A missing extra becomes empty
		// and shows an alert instead of starting reduction.
		if(requestCode == CHOOSE_GALLERY && resultCode == Activity.RESULT_OK) {
			// 갤러리에서 사진 선택 시 완료하고 리턴됨. 해당 사진에 대한 경로 추출
			file_path = (data.getStringExtra("single_path") == null ? "" : data.getStringExtra("single_path"));
			if("".equals(file_path)) {
				AlertMessageBox(-99, "NO image file. Pleas, Try again!");
			} else {
				getReducedImage();
			}
		} else if(requestCode == TAKE_CAMERA && resultCode == Activity.RESULT_OK) {
			// The camera writes into the file made in getCameraImage, so file_path already holds
			// its path and the returned intent is not read.
			getReducedImage();
		}
	}

	@Override
	public void handleMessage(Message msg) {
		try {
			// Every message first stops the progress dialog that setSave or getReducedImage
			// started.
			stopProgressDialog();

			switch(msg.what) {
				case EXCEPTION:
					AlertMessageBox(-99, globalMsg);
					break;

				case HTTP_SUCCESS_setSave:
					// Holds custNo and custImgUrl as put there by setSave.
					AutoCastMap castMap = (AutoCastMap)msg.obj;

					// 필요한 값들 저장
					AppPreferences.setMemberId(idEdit.getText().toString().trim());
					// The id and nickname come from the form fields, not the server. The three
					// agreement flags match the "Y" values sent in the request.
					AppPreferences.setCustomerNumber(castMap.getString("custNo"));
					AppPreferences.setProfileImage(castMap.getString("custImgUrl"));
					AppPreferences.setNickName(nickNameEdit.getText().toString().trim());
					AppPreferences.setMemberGubun("email");
					AppPreferences.setPushAgrYn("Y");
					AppPreferences.setPush2AgrYn("Y");
					AppPreferences.setLcInfoUseYn("Y");
					AppPreferences.setGuest("N");
					AppPreferences.setLogin("Y");

					// Clearing both paths here means that when onDestroy runs fileDelete, it finds
					// nothing to delete, so the reduced file stays on disk.
					file_path = "";
					reduced_file_path = "";

					setResult(RESULT_OK);
					finish();
					break;

				case REDUCED_FINISH:
					// 이미지생성 완료 후 뷰에 set
					Glide.with(this).load(reduced_file_path).into(profileImage);
					break;

				case REDUCED_EXCEPTION:
					AlertMessageBox(R.string.comm_reducedFailMsg, "");
					break;
			}
		} catch (Exception e) {
			// Failures while handling a message are only printed; the screen stays as it is.
			e.printStackTrace();
		}
	}

	private void setSave() {
		startProgressDialog();

		new Thread() {
			@Override
			public void run() {
				try {
					HashMap<String, String> webParam = new HashMap<>();
					webParam.put("custGbn", "2");
					webParam.put("pushNo", AppPreferences.getFcmToken());
					webParam.put("regChnlGbn", "1");
					webParam.put("nickNm", nickNameEdit.getText().toString().trim());
					webParam.put("birthDt", birthdayEdit.getText().toString().trim());
					webParam.put("id", idEdit.getText().toString().trim());
					webParam.put("pwd", passwordEdit.getText().toString().trim());
					webParam.put("pushAgrYn", "Y");
					webParam.put("push2AgrYn", "Y");
					webParam.put("lcInfoUseYn", "Y");

					if(Utils.ISLOG) {
						// 비밀번호는 로그에 남기지 않는다
						HashMap<String, String> logParam = new HashMap<>(webParam);
						logParam.remove("pwd");
						Log.e(LOGTAG, "webParam : " + logParam);
					}

					List<File> fileList = new ArrayList<>();
					List<String> fileNameList = new ArrayList<>();

					// The picture is optional. With no reduced path, the request carries no file
					// part; otherwise the file goes under the part name "file". The two lists are
					// matched by index.
					if(!"".equals(reduced_file_path)) {
						fileList.add(new File(reduced_file_path));
						fileNameList.add("file");
					}

					String jsonVal = HttpConnection.getMultiPartPostStream(action_page1, fileList, fileNameList, webParam);

					// json 파싱
					JSONObject jobj = new JSONObject(jsonVal);
					// The whole response is logged, whatever the logging flag.
					Log.e(LOGTAG, "jsonVal = " + jsonVal);
					// The result code is compared case-insensitively. On success, a missing
					// custNo, equipNo or custImgUrl makes getString throw, which ends in the catch
					// below and sends EXCEPTION.
					if(jobj.getString(Constants.JSON_RESULT_CODE).equalsIgnoreCase(Constants.JSON_RESULT_OK)) {
						AutoCastMap castMap = new AutoCastMap();
						JSONObject resobj = jobj.getJSONObject(Constants.JSON_RESULT);
						String custNo = resobj.getString("custNo");					// 사용자번호
						String equipNo = resobj.getString("equipNo");				// 단말고유번호
						String custImgUrl = resobj.getString("custImgUrl");			// 프로필 이미지 경로

						castMap.put("custNo", custNo);
						castMap.put("custImgUrl", custImgUrl);
						mHandler.sendMessage(mHandler.obtainMessage(HTTP_SUCCESS_setSave, castMap));
					} else {
						// globalMsg is the field that handleMessage shows for EXCEPTION; it is
						// written here on the worker thread before the message is sent.
						globalMsg = jobj.getString(Constants.JSON_RESULT_MESSAGE);
						mHandler.sendEmptyMessage(EXCEPTION);
					}
				} catch (Exception e ) {
					e.printStackTrace();
					// An exception with no message still gives the alert some text.
					if(e.getMessage() == null) {
						globalMsg = "NULL Exception";
					} else {
						globalMsg = e.getMessage();
					}

					mHandler.sendEmptyMessage(EXCEPTION);
				}
			}
		}.start();
	}

	/*
 	 * 카메라를 호출하여 촬영한 사진을 새로 만든 이미지 파일에 저장하는 부분
     */
	private void getCameraImage() {
		try {
			// External storage must be mounted; otherwise the thrown message reaches
			// AlertMessageBox in the catch and the camera is not started.
			String state = Environment.getExternalStorageState();
			if(!state.equals(Environment.MEDIA_MOUNTED)) {
				throw new Exception("SD Card is not mounted.  It is " + state + ".");
			}

			Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// 카메라 호출 전에 촬영 이미지를 저장할 파일을 만든다.
			File imgFile = Utils.createImageFile(RegistActivity.this);
			// file_path is set before the camera starts, so the TAKE_CAMERA result can reduce this
			// file.
			file_path = imgFile.getAbsolutePath();
			// The FileProvider authority is the package name plus ".fileprovider"; it has to match
			// the provider declared for the app, or getUriForFile throws.
			takePictureIntent.putExtra( MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(this, getApplicationContext().getPackageName()+".fileprovider", imgFile));
			startActivityForResult(takePictureIntent, TAKE_CAMERA);
		}catch(Exception e) {
			e.printStackTrace();
			AlertMessageBox(-99, e.getMessage());
		}
	}

	/**
	 * 퍼미션처리
	 */
	private void checkPermission(int requestCode) {
		// Only TAKE_CAMERA is handled; any other code does nothing.
		if(requestCode == TAKE_CAMERA) {
			TedPermission.with(this)
					.setPermissionListener(new PermissionListener() {
						@Override
						public void onPermissionGranted() {
							Log.e(LOGTAG, "퍼미션 허용!!");
							getCameraImage();
						}

						@Override
						public void onPermissionDenied(ArrayList<String> deniedPermissions) {
							// Denial only logs; TedPermission shows the denied message set below.
							Log.e(LOGTAG, "퍼미션 거절!!");
						}
					})
					.setDeniedMessage(R.string.permission_notAllowMsg)
					.setPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
					.check();
		}
	}

	/**
	 * 사진선택 다이얼로그
	 */
	private void getSelectGalleryAndCameraDialog() {
		final String galleryMode = getString(R.string.comm_galleryPicture);
		final String cameraMode = getString(R.string.comm_takePicture);

		MaterialDialog.Builder builder = new MaterialDialog.Builder(RegistActivity.this);
		String[] items = { galleryMode, cameraMode };
		builder.title(R.string.comm_pictureTitle);
		builder.items(items);
		builder.itemsCallback(new MaterialDialog.ListCallback() {
			@Override
			public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
				// The choice is matched by its label text rather than by the which index, so the
				// two labels must differ.
				if(galleryMode.equals(text.toString())) {
					// Opens the app's own picker action in image mode; its answer comes back as
					// "single_path" in onActivityResult.
					Intent intent = new Intent(Constants.ACTION_PICK);
					intent.putExtra("mode", "image");
					startActivityForResult(intent, CHOOSE_GALLERY);
				} else if(cameraMode.equals(text.toString())) {
					checkPermission(TAKE_CAMERA);
				}
				dialog.dismiss();
			}
		});
		builder.show();
	}

	/*
	 * 파일에서 이미지 경로를 지정하고 이 이미지를 정해진 dp 만큼 축소해서 새로운 파일에 저장한 후 경로를 받아오는 부분
     */
	public void getReducedImage() {
		// With no source file set, only the no-file alert is shown and no thread starts.
		if(!"".equals(file_path)) {
			// 쓰레드 돌리기
			startProgressDialog();
			new Thread() {
				@Override
				public void run() {
					try {
						// Takes the name after the last slash, so "/dir/sub/IMG_1.jpg" gives
						// "IMG_1.jpg".
						String f_name = file_path.substring(file_path.lastIndexOf("/") + 1);
						// The same Utils.imageResize limit is passed for width and height.
						reduced_file_path = Utils.getReducedBitmapFromFile(file_path, f_name, Utils.imageResize, Utils.imageResize);
						// An empty result means reduction failed; an exception here sends
						// REDUCED_EXCEPTION too, so the progress dialog stops and the error shows.
						if(!"".equals(reduced_file_path)) {
							mHandler.sendEmptyMessage(REDUCED_FINISH);
						} else {
							mHandler.sendEmptyMessage(REDUCED_EXCEPTION);
						}
					} catch (Exception e) {
						e.printStackTrace();
						mHandler.sendEmptyMessage(REDUCED_EXCEPTION);
					}

				}
			}.start();
		} else {
			AlertMessageBox(R.string.comm_noFileMsg, "");
		}
	}

	/**
	 * Any reduced path containing "gif" anywhere is never deleted, nor the picked file itself, whose
	 * path Utils hands back for a picture it can't decode. file_path is cleared here, but
	 * onSaveInstanceState has already stored it by the time onDestroy calls this.
	 */
	private void fileDelete() {
		try {
			// When reduction handed back the original path, isCopy is false. For example, if both
			// paths are "/x/p.jpg", nothing is deleted.
			boolean isCopy = !reduced_file_path.equals(file_path);
			file_path = "";
			if(!"".equals(reduced_file_path)) {
				// File.delete returns false on failure; the log line is written only when the
				// delete succeeds.
				if(isCopy && !reduced_file_path.contains("gif") && new File(reduced_file_path).delete()) {
					if(Utils.ISLOG) Log.e(LOGTAG, "reduced_file_path Delete!! : " + reduced_file_path);
				}

				reduced_file_path = "";
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 유효성체크
	 */
	public void validation() {
		// Counts the ticked boxes; all three are required.
		int totalCount = agree_checkBox1.isChecked() ? 1 : 0;
		totalCount += (agree_checkBox2.isChecked() ? 1 : 0);
		totalCount += (agree_checkBox3.isChecked() ? 1 : 0);

		// Checks run in order: agreements, email, nickname, birthday, then password. Only the
		// first failure is shown.
		if(totalCount != 3) {
			AlertMessageBox(R.string.regist_mustAgreeText, "");
		} else if("".equals(idEdit.getText().toString().trim()) || !(isValidEmailAddress(idEdit.getText().toString().trim()))) {
			AlertMessageBox(R.string.regist_wrongEmailMsg, "");
		} else if("".equals(nickNameEdit.getText().toString().trim())) {
			AlertMessageBox(R.string.regist_emptyNickname, "");
		} else if("".equals(birthdayEdit.getText().toString().trim()) || !(isValidFormat("yyyyMMdd", birthdayEdit.getText().toString().trim()))) {
			AlertMessageBox(R.string.regist_wrongBirthDayMsg, "");
		} else {
			String password = passwordEdit.getText().toString().trim();
			String confirm = passwordConfirmEdit.getText().toString().trim();
			if("".equals(password)) {
				AlertMessageBox(R.string.regist_emptyPasswordMsg, "");
			} else if(password.length() < 6) {
				AlertMessageBox(R.string.config_lengthCheckMsg, "");
			} else if(!password.equals(confirm)) {
				AlertMessageBox(R.string.config_notCorrectMsg, "");
			} else {
				setSave();
			}
		}
	}

	/*
	  	이메일 체크
	 */
	private boolean isValidEmailAddress(String email) {
		String ePattern = "^[\\w-]+(\\.[\\w-]+)*@([\\w-]+\\.)+[\\w-]{2,4}$";
		java.util.regex.Pattern p = java.util.regex.Pattern.compile(ePattern);
		java.util.regex.Matcher m = p.matcher(email);
		return m.matches();
	}

	/**
	 * @param format : yyyyMMdd
	 * @param value : birthday
	 * @return 형식에 맞는 날짜이면 true
	 */
	public boolean isValidFormat(String format, String value) {
		Date date = null;
		try {
			// SimpleDateFormat parses leniently, so day 30 of February rolls into March, and
			// trailing extra characters are ignored. Formatting the date back no longer equals the
			// input in either case, which resets date to null.
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			date = sdf.parse(value);
			if (!value.equals(sdf.format(date))) {
				date = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// A parse failure leaves date null, so the method returns false.
		return date != null;
	}
}
