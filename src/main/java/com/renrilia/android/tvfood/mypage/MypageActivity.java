/*
 * Shows the user's profile page: a collapsing header with a profile photo and nickname, above two
 * tabs (bookmarks and reviews) backed by a ViewPager of fragments. Tapping the photo or the edit
 * icon lets the user pick an image from a gallery activity or take one with the camera. The chosen
 * file is resized on a worker thread and then uploaded with the current nickname in a multipart
 * POST. Each step reports back through mHandler messages, so the order is: pick or capture,
 * REDUCED_FINISH, setSave, then HTTP_SUCCESS_setSave or EXCEPTION. Editing the nickname goes
 * straight to setSave with no file. The file_path and reduced_file_path fields carry the image
 * between these steps and are cleared once the upload succeeds.
 */
package com.renrilia.android.tvfood.mypage;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.renrilia.android.tvfood.BaseActivity;
import com.renrilia.android.tvfood.R;
import com.renrilia.android.tvfood.common.AppPreferences;
import com.renrilia.android.tvfood.common.Constants;
import com.renrilia.android.tvfood.common.DeclareView;
import com.renrilia.android.tvfood.util.HttpConnection;
import com.renrilia.android.tvfood.util.Utils;
import com.mikhaellopez.circularimageview.CircularImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MypageActivity extends BaseActivity {
    @DeclareView(id = R.id.mypageTab)
    TabLayout mypageTab;
    @DeclareView(id = R.id.mypagePager)
    ViewPager mypagePager;
    @DeclareView(id = R.id.toolbar_arrowLayout)
    ConstraintLayout toolbar_arrowLayout;
    @DeclareView(id = R.id.mypageAppBar)
    AppBarLayout mypageAppBar;
    @DeclareView(id = R.id.profileImage)
    CircularImageView profileImage;
    @DeclareView(id = R.id.profileEdit)
    ImageView profileEdit;
    @DeclareView(id = R.id.nickNameView)
    TextView nickNameView;

    /**
     * Path relative to the server base, passed to HttpConnection as the endpoint that saves both
     * the profile image and the nickname.
     */
    private String action_page1 = "cust/TV1020.action";

    /**
     * Message codes for handleMessage. They must stay distinct from each other, because one switch
     * dispatches results from both worker threads.
     */
    private final int HTTP_SUCCESS_setSave = 1;
    private final int EXCEPTION = -1;

    final int REDUCED_FINISH = 8;
    final int REDUCED_EXCEPTION = 9;

    /**
     * Request codes for startActivityForResult, used by onActivityResult to tell a gallery pick
     * from a camera capture.
     */
    final int CHOOSE_GALLERY = 100;
    final int TAKE_CAMERA = 200;

    /**
     * Absolute path of the picked or captured source image. An empty string means none; it is kept
     * across recreation through onSaveInstanceState.
     */
    private String file_path = "";
    /**
     * Path of the resized copy that setSave uploads. An empty string means the save sends the
     * nickname only.
     */
    private String reduced_file_path = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mypage,true);
        Utils.setStatusBarColor(MypageActivity.this, findViewById(R.id.fake_statusbar_view), Color.TRANSPARENT);

        toolbar_arrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //접히고 나눠지는 타이틀바 위해서서
        mypageAppBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            boolean isShow = true;
            int scrollRange = -1;

            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // The total scroll range is read once, on the first offset callback, when the
                // layout has been measured.
                if (scrollRange == -1) {
                    scrollRange = appBarLayout.getTotalScrollRange();
                }
                // verticalOffset runs from 0 (expanded) down to minus the range, so the sum is 0
                // only when fully collapsed. For example, with a range of 300, an offset of -300
                // gives 0.
                if (scrollRange + verticalOffset == 0) {
                    //접쳐졌을때 하고싶은 짓
                    isShow = true;

                } else if (isShow) {
                    //펴졌을때 하고싶은 짓
                    isShow = false;
                }
            }
        });


        //탭 설정하기
        mypageTab.addTab(mypageTab.newTab().setText(R.string.mypage_bookmarkTitle));
        mypageTab.addTab(mypageTab.newTab().setText(R.string.mypage_reviewTitle));
        mypageTab.setTabGravity(TabLayout.GRAVITY_FILL);

        //pager 어뎁터 설정하기
        final PagerAdapter adapter = new PagerAdapter(getSupportFragmentManager(), mypageTab.getTabCount());
        mypagePager.setAdapter(adapter);
        // The limit equals the page count (2), so both fragments are created at once and neither
        // is destroyed when the user switches tabs.
        mypagePager.setOffscreenPageLimit(adapter.getCount());  //fragment 가 처음에 다 - 미리 로딩하게 하도록
        // Keeps the selected tab in step with swipes. The tab listener below handles the other
        // direction, from tab taps to the pager.
        mypagePager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(mypageTab));

        //탭선택 연결
        mypageTab.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mypagePager.setCurrentItem(tab.getPosition());

            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (Utils.ISLOG) Log.e(LOGTAG, "onTabUnselected = " + tab.getPosition());

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        mypagePager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                    // Each page change re-expands the header, so the profile area shows again
                    // after a tab switch.
                    mypageAppBar.setExpanded(true, true);


            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Glide is asked to load only when a stored URL exists; otherwise the layout's default
        // image stays.
        if(!"".equals(AppPreferences.getProfileImage())) Glide.with(this).load(AppPreferences.getProfileImage()).into(profileImage);
        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSelectGalleryAndCameraDialog();
            }
        });
        profileEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSelectGalleryAndCameraDialog();
            }
        });


        nickNameView.setText(AppPreferences.getNickName());
        nickNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNickNameInputDialog();
            }
        });


        // Restores the source path when the activity was recreated, for example while the camera
        // app was in front, so the TAKE_CAMERA result can still find the captured file.
        if (savedInstanceState != null) {
            file_path = savedInstanceState.getString("file_path");
            if (Utils.ISLOG) Log.e(LOGTAG, "savedInstanceState ~");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        if (Utils.ISLOG) Log.e(LOGTAG, "onSaveInstanceState ~");
        if (Utils.ISLOG) Log.e(LOGTAG, "file_path =  " + file_path);
        // This runs before onDestroy, so the path is saved before fileDelete clears it.
        savedInstanceState.putString("file_path", file_path);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes any leftover resized copy and clears both paths when the screen goes away.
        fileDelete();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == CHOOSE_GALLERY && resultCode == RESULT_OK){
            // The gallery activity returns its file in the "single_path" extra; a missing extra is
            // treated as empty and reported to the user.
            file_path = data.getStringExtra("single_path") == null ? "" : data.getStringExtra("single_path");
            if ("".equals(file_path)) {
                AlertMessageBox(-99, "NO image file. Pleas, Try again!");
            } else {
                getReducedImage();
            }
        }else if( requestCode ==   TAKE_CAMERA && resultCode == RESULT_OK){
            // No extra is read for the camera. The image was written to file_path, which
            // getCameraImage set before launching the capture.
            getReducedImage();
        }
    }


    @Override
    public void handleMessage(Message msg) {

        try{

            // The progress dialog is stopped for every message. REDUCED_FINISH then starts a new
            // one through setSave, so the dialog stays visible across the resize and the upload.
            stopProgressDialog();

            switch (msg.what) {

                case EXCEPTION:
                    AlertMessageBox(-99, globalMsg);
                    break;
                case HTTP_SUCCESS_setSave:
                    String custImgUrl = (String) msg.obj;
                    // An empty URL from the server leaves the stored and displayed photo
                    // unchanged. The nickname is still saved.
                    if(!"".equals(custImgUrl)){
                        AppPreferences.setProfileImage(custImgUrl);
                        Glide.with(this).load(custImgUrl).into(profileImage);
                    }
                    AppPreferences.setNickName(nickNameView.getText().toString());
                    // Deletes the uploaded reduced copy and clears both paths, so a later
                    // nickname-only save sends no file.
                    fileDelete();
                    break;
                case REDUCED_FINISH:
                    // The resize succeeded, so the reduced file is uploaded now.
                    setSave();
                    break;
                case REDUCED_EXCEPTION:
                    AlertMessageBox(R.string.comm_reducedFailMsg, "");
                    break;
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Posts the nickname, and the reduced image if one exists, on a new thread. The result comes
     * back as HTTP_SUCCESS_setSave carrying custImgUrl, or as EXCEPTION after globalMsg is set.
     */
    private void setSave() {
        startProgressDialog();

        Thread mThread = new Thread() {
            @Override
            public void run() {
                try {

                    HashMap<String, String> webParam = new HashMap<String, String>();
                    // These parameters are sent with fixed values on every save; only nickNm comes
                    // from the screen.
                    webParam.put("modiGbn", "1");
                    webParam.put("nickNm", nickNameView.getText().toString());
                    webParam.put("lcInfoUseYn", "Y");
                    webParam.put("pwd", "");
                    if (Utils.ISLOG) Log.e(LOGTAG, "webParam : " + webParam);

                    List<File> uploadFile = new ArrayList<File>();
                    List<String> nameFile = new ArrayList<String>();

                    // The file part named "file" is added only when a reduced image is pending, so
                    // nickname-only edits send an empty file list.
                    if (!"".equals(reduced_file_path)) {
                        uploadFile.add(new File(reduced_file_path));
                        nameFile.add("file");
                    }


                    String jsonVal = HttpConnection.getMultiPartPostStream(action_page1, uploadFile, nameFile, webParam);
                    JSONObject json = new JSONObject(jsonVal);

                    Log.e(LOGTAG, "jsonVal = " + jsonVal);
                    // The result code is compared without regard to case. Any other code sends the
                    // server's message text to the alert.
                    if (json.getString(Constants.JSON_RESULT_CODE).equalsIgnoreCase(Constants.JSON_RESULT_OK)) {

                        JSONObject resultObj = json.getJSONObject(Constants.JSON_RESULT);
                        String custImgUrl = resultObj.getString("custImgUrl");
                        mHandler.sendMessage(mHandler.obtainMessage(HTTP_SUCCESS_setSave,custImgUrl));

                    } else {
                        // globalMsg is set before the message is sent, because the handler reads
                        // it when showing the EXCEPTION alert.
                        globalMsg = json.getString(Constants.JSON_RESULT_MESSAGE);
                        mHandler.sendEmptyMessage(EXCEPTION);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Some exceptions have no message, so a fixed text is used to keep the alert
                    // from showing null.
                    if (e.getMessage() == null) {
                        globalMsg = "NULL Exception";
                    } else {
                        globalMsg = e.getMessage();
                    }
                    mHandler.sendEmptyMessage(EXCEPTION);
                }
            }
        };
        mThread.start();
    }


    /**
     * Builds one fresh fragment per page. The count comes from the tab count given at
     * construction, which is 2 here.
     */
    public class PagerAdapter extends FragmentStatePagerAdapter {
        String LOGTAG = this.getClass().getSimpleName();

        int mNumOfTabs;
        public PagerAdapter(FragmentManager fm, int NumOfTabs) {
            super(fm);
            this.mNumOfTabs = NumOfTabs;
        }

        @Override
        public int getItemPosition(Object object) {
            if (Utils.ISLOG) Log.e(LOGTAG, "getItemPosition = " +object.getClass().getSimpleName());
            return super.getItemPosition(object);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return MybookmarkFragment.newInstance(); //북마크
                case 1:
                    return MyReviewFragment.newInstance(); //리뷰
                default:
                    // Only positions 0 and 1 exist. A larger count would make the pager receive
                    // null.
                    return null;
            }

        }


        @Override
        public int getCount() {
            return mNumOfTabs;
        }
    }

    /**
     * Appends a count to the first tab's title; for example, a cnt of 3 gives the bookmark title
     * followed by "(3)". Index 0 matches the order the tabs were added in onCreate.
     */
    public void setBookmarkTitle(int cnt){
        String msg = getString(R.string.mypage_bookmarkTitle)+ "("+cnt+")";
        mypageTab.getTabAt(0).setText(msg);
    }

    /**
     * Same as setBookmarkTitle, for the second (review) tab at index 1.
     */
    public void setReviewTitle(int cnt){
        String msg = getString(R.string.mypage_reviewTitle)+ "("+cnt+")";
        mypageTab.getTabAt(1).setText(msg);
    }


    /**
     * Creates the destination file first and records its path in file_path, then hands the camera
     * a FileProvider content URI so it writes the full-size photo there.
     */
    private void getCameraImage() {
        try {
            String state = Environment.getExternalStorageState();
            // If external storage is not mounted, the thrown message is what the user sees in the
            // alert below.
            if(!state.equals(Environment.MEDIA_MOUNTED)){
                throw new Exception("SD Card is not mounted.  It is " + state + ".");
            }
            Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            File photoFile = Utils.createImageFile(this);
            file_path = photoFile.getAbsolutePath();
            // The authority is the package name plus ".fileprovider". getUriForFile throws if no
            // provider with that authority is configured; that error is caught below and shown.
            Uri photoUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName()+".fileprovider", photoFile);
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
            startActivityForResult(cameraIntent, TAKE_CAMERA);
        } catch (Exception ex) {
            ex.printStackTrace();
            AlertMessageBox(-99, ex.getMessage());
        }
    }

    /**
     * Only TAKE_CAMERA is handled, so any other code does nothing. The camera opens only after all
     * three permissions are granted; a denial is only logged, apart from the library's denied
     * message.
     */
    private void checkPermission(final int selectCode) {
        if(selectCode == TAKE_CAMERA) {
            TedPermission.with(this)
                    .setPermissionListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            Log.e(LOGTAG, "퍼미션 허용!!");
                            getCameraImage();
                        }

                        @Override
                        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                            Log.e(LOGTAG, "퍼미션 거절!!");
                        }
                    })
                    .setDeniedMessage(R.string.permission_notAllowMsg )
                    .setPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE )
                    .check();
        }
    }

    private void getSelectGalleryAndCameraDialog() {

        String galleryMode = getString(R.string.comm_galleryPicture);
        String cameraMode = getString(R.string.comm_takePicture);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        final String[] items = {galleryMode, cameraMode};
        builder.title(R.string.comm_pictureTitle);
        builder.items(items);
        builder.itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                // The choice is matched by item text, not by index, against the two localized
                // labels.
                if (galleryMode.equals(text.toString())) {
                    // 폴더 선택 갤러리를 이용할시
                    Intent intent = new Intent(Constants.ACTION_PICK);
                    intent.putExtra("mode","image");
                    startActivityForResult(intent,CHOOSE_GALLERY);

                } else if (cameraMode.equals(text.toString())){
                    checkPermission(TAKE_CAMERA);
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }


    /**
     * Runs the resize off the main thread. The result comes back as REDUCED_FINISH, which triggers
     * the upload, or as REDUCED_EXCEPTION. If there is no source file, the user is alerted at once
     * and no thread starts.
     */
    public void getReducedImage() {
        if (!"".equals(file_path)) {
            startProgressDialog();
            Thread mThread = new Thread() {
                @Override
                public void run() {

                    try {
                        // The file name is the text after the last slash; for example,
                        // "/a/b/IMG_1.jpg" gives "IMG_1.jpg".
                        String fileName = file_path.substring(file_path.lastIndexOf("/")+1);
                        reduced_file_path = Utils.getReducedBitmapFromFile(file_path, fileName, Utils.imageResize, Utils.imageResize);
                        // An empty result from Utils counts as a failed resize.
                        if (!"".equals(reduced_file_path)) {
                            mHandler.sendEmptyMessage(REDUCED_FINISH);
                        } else {

                            mHandler.sendEmptyMessage(REDUCED_EXCEPTION);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        // Ends the progress dialog and shows the reduction error.
                        mHandler.sendEmptyMessage(REDUCED_EXCEPTION);
                    }
                }
            };
            mThread.start();
        } else {
            AlertMessageBox(R.string.comm_noFileMsg,"");
        }
    }

    /**
     * Deletes only the reduced copy; the source file is only forgotten. Paths containing "gif"
     * anywhere, and a reduced path equal to the source (Utils returns the source when it cannot
     * reduce it), are kept on disk, but the fields are cleared either way.
     */
    private void fileDelete(){
        try{
            // The source path is copied before the field is cleared, so the comparison below can
            // still tell whether the reduced path points at the source itself.
            String source = file_path;
            file_path = "";
            if(!"".equals(reduced_file_path)){
                if(!reduced_file_path.contains("gif") && !reduced_file_path.equals(source)){
                    File file = new File(reduced_file_path);
                    if (file.delete()) {
                        if (Utils.ISLOG) Log.e(LOGTAG, "reduced_file_path Delete!! : " + reduced_file_path);
                    }
                }
                reduced_file_path = "";
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * The dialog is prefilled with the stored nickname. A non-empty entry is shown at once and
     * saved. The stored preference changes only after the server confirms, so after a failure the
     * view can differ from what is stored.
     */
    private void onNickNameInputDialog() {
        String confirm = getString(R.string.comm_edit);
        String cancel = getString(R.string.comm_close);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.mypage_nickNameChgTitle);
        builder.input("",AppPreferences.getNickName(), new MaterialDialog.InputCallback() {
            @Override
            public void onInput(@NonNull MaterialDialog dialog, CharSequence input) {
                if("".equals(input.toString())){
                    // An empty nickname is rejected without a request; the alert reuses the
                    // dialog's title string.
                    AlertMessageBox(R.string.mypage_nickNameChgTitle, "");
                }else{
                    nickNameView.setText(input);
                    // setSave reads the name back from nickNameView, so the view must be updated
                    // first.
                    setSave();
                }

            }
        });
        builder.show();
    }


}
