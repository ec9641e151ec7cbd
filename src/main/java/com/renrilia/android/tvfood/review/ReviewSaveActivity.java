/*
 * Lets the user score a place in four categories, write review text, optionally attach one photo,
 * and post everything as one multipart request. onCreate fills the form from intent extras, so an
 * existing review can be edited, and wires the rating bars to setScoreTotal, which keeps the shown
 * average current. A photo goes from the chooser dialog to the gallery picker or the permission
 * check and camera, then through onActivityResult to getReducedImage. Both background workers
 * report back through mHandler with the codes below, and handleMessage acts on them on the UI
 * thread. onDestroy removes the reduced copy made for upload.
 */
package com.renrilia.android.tvfood.review;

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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.TedPermission;
import com.renrilia.android.tvfood.BaseActivity;
import com.renrilia.android.tvfood.R;
import com.renrilia.android.tvfood.common.CommAlertMessageBox;
import com.renrilia.android.tvfood.common.Constants;
import com.renrilia.android.tvfood.common.DeclareView;
import com.renrilia.android.tvfood.util.HttpConnection;
import com.renrilia.android.tvfood.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class ReviewSaveActivity extends BaseActivity {

    /**
     * Message codes for handleMessage; the save worker sends these two, and the image-reduction
     * worker sends the two below.
     */
    private final int HTTP_SUCCESS_setSave = 1;
    private final int EXCEPTION = -1;
    final int REDUCED_FINISH = 8;
    final int REDUCED_EXCEPTION = 9;

    @DeclareView(id=R.id.toolbar_arrowLayout)       ConstraintLayout toolbar_arrowLayout;
    @DeclareView(id=R.id.toolbar_title)             TextView         toolbar_title;

    @DeclareView(id=R.id.avgView)                   TextView avgView;
    @DeclareView(id=R.id.avgStarRating)             RatingBar avgStarRating;
    @DeclareView(id=R.id.tasteStarRating)           RatingBar tasteStarRating;
    @DeclareView(id=R.id.serviceStarRating)         RatingBar serviceStarRating;
    @DeclareView(id=R.id.moodStarRating)            RatingBar moodStarRating;
    @DeclareView(id=R.id.priceStarRating)           RatingBar priceStarRating;
    @DeclareView(id=R.id.reviewContent)             EditText  reviewContent;
    @DeclareView(id=R.id.reviewPhotoAddBt)          ImageView reviewPhotoAddBt;
    @DeclareView(id=R.id.saveBt)                    TextView  saveBt;

    /**
     * Request codes passed to startActivityForResult and matched again in onActivityResult.
     */
    final int CHOOSE_GALLERY = 100;
    final int TAKE_CAMERA = 200;

    /**
     * Relative endpoint given to HttpConnection for the multipart save.
     */
    private String action_page1 = "community/TV1075.action";

    /**
     * Each score is kept on a 0 to 10 scale, twice the star count, so 3.5 stars is stored as 7.0
     * and sent to the server in that form.
     */
    private float scoreTaste   = 0;
    private float scoreService = 0;
    private float scoreMood    = 0;
    private float scorePrice   = 0;
    /**
     * Plain average of the four scores, recomputed only by setScoreTotal.
     */
    private double scoreTotal  = 0;

    /**
     * file_path is the source image, either the gallery pick or the camera output file.
     * reduced_file_path is the only file that is uploaded, and an empty value means no photo is
     * attached.
     */
    private String file_path = "";
    private String reduced_file_path = "";

    /**
     * Sent unchanged with the save. Without extras, mTrxGbn is "1" and the other two are empty
     * strings.
     */
    private String mTrxGbn = "1";
    private String mBrCd = "";
    private String mCmtSeqNo = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_review_save, true);
        Utils.setStatusBarOnlyColor(this, Color.WHITE);

        Intent intent = getIntent();
        // Every extra is read as a string and replaced by a default when it is absent. A score
        // string that is not a number throws NumberFormatException out of onCreate.
        mTrxGbn          = intent.getStringExtra("trxGbn")  == null ? "1"   : intent.getStringExtra("trxGbn");
        mBrCd            = intent.getStringExtra("brCd")    == null ? ""    : intent.getStringExtra("brCd");
        String mBrNm     = intent.getStringExtra("brNm")    == null ? ""    : intent.getStringExtra("brNm");
        mCmtSeqNo        = intent.getStringExtra("cmtSeqNo")== null ? ""    : intent.getStringExtra("cmtSeqNo");
        scoreTaste       = intent.getStringExtra("tt")      == null ? 0     : Float.parseFloat(intent.getStringExtra("tt"));
        scoreService     = intent.getStringExtra("sv")      == null ? 0     : Float.parseFloat(intent.getStringExtra("sv"));
        scoreMood        = intent.getStringExtra("md")      == null ? 0     : Float.parseFloat(intent.getStringExtra("md"));
        scorePrice       = intent.getStringExtra("pc")      == null ? 0     : Float.parseFloat(intent.getStringExtra("pc"));
        String mCmtCtnt  = intent.getStringExtra("cmtCtnt") == null ? ""    : intent.getStringExtra("cmtCtnt");
        String mCmtImgUrl= intent.getStringExtra("cmtImgUrl")==null ? ""    : intent.getStringExtra("cmtImgUrl");

        toolbar_title.setText(mBrNm);
        toolbar_arrowLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // An existing image URL is only shown in the add button. reduced_file_path stays empty, so
        // saving without picking a new photo sends no file part.
        if(!"".equals(mCmtCtnt)) reviewContent.setText(mCmtCtnt);
        if(!"".equals(mCmtImgUrl)) {
            Glide.with(this).load(mCmtImgUrl).into(reviewPhotoAddBt);
        }

        //이미지 선택 버튼
        reviewPhotoAddBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getSelectGalleryAndCameraDialog();
            }
        });

        // Only file_path is restored. The camera result is handled from file_path alone, and the
        // activity may be recreated while the camera app is in front.
        if (savedInstanceState != null) {
            file_path      = savedInstanceState.getString("file_path");

            if(Utils.ISLOG)Log.e(LOGTAG,"savedInstanceState ~");
        }

        // The initial rating is set before the listener is attached, so it does not trigger
        // setScoreTotal; the single call at the end of onCreate covers it. For example, an extra
        // "7" shows 3.5 stars.
        tasteStarRating.setRating(scoreTaste/2);
        tasteStarRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                Log.e(LOGTAG, "rating = " + rating);
                // Converts stars back to the 0 to 10 scale: 4.5 stars becomes 9.0.
                scoreTaste = rating*2;
                setScoreTotal();
            }
        });

        serviceStarRating.setRating(scoreService/2);
        serviceStarRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                scoreService = rating*2;
                setScoreTotal();
            }
        });

        moodStarRating.setRating(scoreMood/2);
        moodStarRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                scoreMood = rating*2;
                setScoreTotal();
            }
        });

        priceStarRating.setRating(scorePrice/2);
        priceStarRating.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                scorePrice = rating*2;
                setScoreTotal();
            }
        });

        saveBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Every category needs a score of at least 1, meaning at least half a star. After
                // that, the text must not be blank once trimmed, although the untrimmed text is
                // what gets sent.
                if(scoreTaste < 1 || scoreService < 1 || scoreMood < 1 || scorePrice < 1) {
                    AlertMessageBox(R.string.review_emptyRating, "");
                } else if("".equals(reviewContent.getText().toString().trim())) {
                    AlertMessageBox(R.string.review_emptyComment, "");
                } else {
                    setSave();
                }
            }
        });

        setScoreTotal();
    }

    /**
     * Saves file_path so the camera output location survives recreation; it pairs with the restore
     * in onCreate.
     */
    public void onSaveInstanceState(Bundle savedInstanceState) {

        super.onSaveInstanceState(savedInstanceState);

        if(Utils.ISLOG)Log.e(LOGTAG,"onSaveInstanceState ~");
        if(Utils.ISLOG)Log.e(LOGTAG,"file_path =  "+file_path);

        savedInstanceState.putString("file_path", file_path);
    }

    @Override
    protected void onDestroy(){
        super.onDestroy();
        // Removes the reduced upload copy when the screen goes away, whether or not it was saved.
        fileDelete();
    }

    /*******************************************
     * 결과 수신
     *******************************************/
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A gallery result carries its path in the "single_path" extra, and data is used without a
        // null check. A camera result carries nothing because getCameraImage already set file_path
        // to the output file.
        if(requestCode == CHOOSE_GALLERY && resultCode == RESULT_OK){

            file_path = data.getStringExtra("single_path") == null ? "" : data.getStringExtra("single_path");
            if("".equals(file_path)) AlertMessageBox(-99, "NO image file. Pleas, Try again!");
            else getReducedImage();

        } else if(requestCode == TAKE_CAMERA && resultCode == RESULT_OK){

            getReducedImage();
        }
    }

    @Override
    public void handleMessage(Message msg) {
        try {
            // Dismisses the progress dialog for every code, because both workers open it before
            // starting.
            stopProgressDialog();

            switch(msg.what){

                case EXCEPTION:
                    AlertMessageBox(-99, globalMsg);
                    break;

                case HTTP_SUCCESS_setSave:
                    // After the user confirms the success message, returns RESULT_OK with an empty
                    // intent to the caller and closes the screen.
                    AlertMessageBox(-99, globalMsg, new CommAlertMessageBox.PositiveClickListener() {
                        @Override
                        public void clickListener() {
                            Intent intent = new Intent();
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    });
                    break;
                case REDUCED_FINISH:
                    // The reduced file is a local path, so it is loaded as a file URI and replaces
                    // whatever image the button showed.
                    Glide.with(this).load("file://"+reduced_file_path).into(reviewPhotoAddBt);
                    break;
                case REDUCED_EXCEPTION:
                    AlertMessageBox(R.string.comm_reducedFailMsg, "");
                    break;

            }
        } catch(Exception e) { e.printStackTrace(); }
    }

    /**
     * Builds the form fields and posts them on a new thread. With scores 7, 8, 6 and 9, brScr is
     * sent as "7.5" and ttScr as "7.0".
     */
    private void setSave(){

        startProgressDialog();

        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    HashMap<String, String> webParam = new HashMap<String, String>();

                    webParam.put("trxGbn", mTrxGbn);
                    webParam.put("brCd", mBrCd);
                    webParam.put("cmtSeqNo", mCmtSeqNo);
                    webParam.put("cmtCtnt", reviewContent.getText().toString());
                    webParam.put("brScr", ""+scoreTotal);
                    webParam.put("ttScr", ""+scoreTaste);
                    webParam.put("svScr", ""+scoreService);
                    webParam.put("mdScr", ""+scoreMood);
                    webParam.put("pcScr", ""+scorePrice);

                    if(Utils.ISLOG)Log.e(LOGTAG,"webParam : "+webParam);

                    List<File> file_list = new ArrayList<>();
                    List<String> file_param_list = new ArrayList<>();

                    // The photo is attached under the field name "file" only when a reduced image
                    // exists.
                    if(!"".equals(reduced_file_path)) {
                        file_list.add(new File(reduced_file_path));
                        file_param_list.add("file");
                    }

                    String result = HttpConnection.getMultiPartPostStream(action_page1, file_list, file_param_list, webParam);

                    JSONObject jsonObj = new JSONObject(result);

                    // The result code is compared without regard to case. On success,
                    // getJSONObject still throws if the result object is missing, which sends
                    // control to the catch block and the EXCEPTION path.
                    if (jsonObj.getString(Constants.JSON_RESULT_CODE).equalsIgnoreCase(Constants.JSON_RESULT_OK)) {

                        jsonObj.getJSONObject(Constants.JSON_RESULT);

                        globalMsg = "등록되었습니다.";
                        mHandler.sendEmptyMessage(HTTP_SUCCESS_setSave);
                    } else {
                        // fail
                        globalMsg  = jsonObj.getString(Constants.JSON_RESULT_MESSAGE);
                        mHandler.sendEmptyMessage(EXCEPTION);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // globalMsg carries the text for handleMessage; an exception without a message
                    // is shown as "NULL Exception".
                    globalMsg = e.getMessage() == null ? "NULL Exception" : e.getMessage();
                    mHandler.sendEmptyMessage(EXCEPTION);
                }
            }
        };

        thread.start();
    }

    /**
     * Any failure here, including unmounted storage, ends in an alert showing the exception
     * message instead of launching the camera.
     */
    private void getCameraImage(){
        try {
            String state = Environment.getExternalStorageState();
            if (!state.equals(Environment.MEDIA_MOUNTED))
                throw new Exception("SD Card is not mounted.  It is " + state + ".");

            Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

            File imgFile = Utils.createImageFile(this);
            // The path is stored before the camera starts, because the camera writes into this
            // file and onActivityResult reduces it from file_path.
            file_path = imgFile.getAbsolutePath();
            // The authority must match a FileProvider declared under the app's package name plus
            // ".fileprovider", or getUriForFile throws and the alert is shown.
            Uri imgUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".fileprovider", imgFile);
            camera.putExtra(MediaStore.EXTRA_OUTPUT, imgUri);

            startActivityForResult(camera, TAKE_CAMERA);

        } catch(Exception e){
            e.printStackTrace();
            AlertMessageBox(-99, e.getMessage());
        }
    }

    // ####################################################################
    // 권한 허용 팝업 후 카메라 실행
    // ####################################################################
    private void checkPermission(int request){

        // Only TAKE_CAMERA is handled; any other request code does nothing. Denial is only logged
        // here, and TedPermission shows the denied message itself.
        if(request == TAKE_CAMERA) {
            TedPermission.with(this)
                    .setPermissionListener(new PermissionListener() {
                        @Override
                        public void onPermissionGranted() {
                            Log.e(LOGTAG,"퍼미션 허용!!");
                            getCameraImage();
                        }
                        @Override
                        public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                            Log.e(LOGTAG,"퍼미션 거절!!");
                        }
                    })
                    .setDeniedMessage(R.string.permission_notAllowMsg)
                    .setPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
                    .check();
        }
    }

    /***********************************************************************************************
     * 갤러리 및 카메라 선택
     **********************************************************************************************/
    private void getSelectGalleryAndCameraDialog(){

        // The choice is made by comparing item text, not position, so the two labels must stay
        // different strings.
        final String galleryMode = getString(R.string.comm_galleryPicture);
        final String cameraMode  = getString(R.string.comm_takePicture);

        // define material dialog
        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);

        String [] pictureCharItems = {galleryMode, cameraMode};

        builder.title(R.string.comm_pictureTitle);
        builder.items(pictureCharItems);
        builder.itemsCallback(new MaterialDialog.ListCallback() {
            @Override
            public void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text) {
                // For list of items
                if(galleryMode.equals(text.toString())){
                    // Launches the picker action from Constants and asks for an image, which comes
                    // back under CHOOSE_GALLERY.
                    Intent i = new Intent(Constants.ACTION_PICK);
                    i.putExtra("mode", "image");
                    startActivityForResult(i, CHOOSE_GALLERY);
                } else if(cameraMode.equals(text.toString())){
                    checkPermission(TAKE_CAMERA);
                }
                dialog.dismiss();
            }
        });
        builder.show();
    }

    /**
     * Needs file_path to be set; an empty path shows the no-file alert and starts no worker.
     */
    public void getReducedImage(){

        if(!"".equals(file_path)){
            startProgressDialog();

            Thread thread = new Thread(){
                public void run() {
                    try {
                        // Takes the name after the last slash. A path without a slash gives
                        // lastIndexOf -1, so the whole string is used as the name.
                        String real_file_name = file_path.substring(file_path.lastIndexOf("/")+1);
                        // The reduced copy is uploaded. Utils returns the source path when it cannot
                        // reduce; an empty value or an exception here shows the failure alert.
                        reduced_file_path = Utils.getReducedBitmapFromFile(file_path, real_file_name, Utils.imageResize, Utils.imageResize);

                        // Either result reaches handleMessage, which closes the progress dialog
                        // opened above.
                        if(!"".equals(reduced_file_path)) mHandler.sendEmptyMessage(REDUCED_FINISH);
                        else mHandler.sendEmptyMessage(REDUCED_EXCEPTION);

                    } catch (Exception e) {
                        e.printStackTrace();
                        mHandler.sendEmptyMessage(REDUCED_EXCEPTION);
                    }
                }
            };
            thread.start();
        } else {
            AlertMessageBox(R.string.comm_noFileMsg, "");
        }
    }

    private void fileDelete(){

        try{
            // The picked file itself stays on disk: Utils hands its path back for a gif or a
            // picture it can't decode.
            boolean isCopy = !reduced_file_path.equals(file_path);
            file_path = "";
            if(!"".equals(reduced_file_path)){

                // A path containing "gif" anywhere, even in a folder name, is never deleted.
                if(isCopy && !reduced_file_path.contains("gif")) {
                    File file = new File(reduced_file_path);
                    if(file.delete()) if(Utils.ISLOG)Log.e(LOGTAG,"reduced_file_path Delete!! : "+reduced_file_path);
                }
                reduced_file_path = "";
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Example: scores 7, 8, 6 and 8 give 29 / 4 = 7.25. This is formatted as "7.3" and shown as
     * 3.65 stars, so the stars follow the rounded text rather than the raw average.
     */
    private void setScoreTotal(){
        scoreTotal = (scoreTaste + scoreService + scoreMood + scorePrice) / 4;

        // 고정 로케일: 소수점이 쉼표가 되면 parseFloat 가 실패함
        String avgScore = String.format(Locale.US, "%.1f", scoreTotal);
        avgView.setText(avgScore);
        avgStarRating.setRating(Float.parseFloat(avgScore)/2);
    }
}
