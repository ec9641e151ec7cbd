package com.renrilia.android.tvfood;

import android.app.ProgressDialog;
import android.os.Message;

import androidx.appcompat.app.AppCompatActivity;

import com.renrilia.android.tvfood.common.CommAlertMessageBox;
import com.renrilia.android.tvfood.common.MyHandelerInterface;
import com.renrilia.android.tvfood.common.MyHandler;
import com.renrilia.android.tvfood.common.ViewMapper;

/**
 * Base of every activity: the handler the worker threads report to, the progress dialog and the
 * alert and confirm boxes.
 */
public class BaseActivity extends AppCompatActivity implements MyHandelerInterface {

    public String LOGTAG = getClass().getSimpleName();
    public MyHandler mHandler = new MyHandler(this);
    // 작업 스레드가 남기는 오류/서버 메시지
    public String globalMsg = "";

    private ProgressDialog progressDialog;

    /**
     * With isMapping true the @DeclareView fields of this activity are bound to the layout's views.
     */
    public void setContentView(int layoutResID, boolean isMapping) {
        setContentView(layoutResID);
        if (isMapping) ViewMapper.mapLayout(this, findViewById(android.R.id.content));
    }

    @Override
    public void handleMessage(Message msg) {
    }

    public void startProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
        }
        if (!progressDialog.isShowing()) progressDialog.show();
    }

    public void stopProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) progressDialog.dismiss();
    }

    // resId -99 이면 msg 를 그대로 보여준다
    public void AlertMessageBox(int resId, String msg) {
        AlertMessageBox(resId, msg, null);
    }

    public void AlertMessageBox(int resId, String msg, CommAlertMessageBox.PositiveClickListener listener) {
        CommAlertMessageBox.alert(this, resId == -99 ? msg : getString(resId), listener);
    }

    public void ConfirmMessageBox(int resId, String msg, CommAlertMessageBox.ConfirmClickListener listener) {
        ConfirmMessageBox(resId, msg, listener, getString(android.R.string.ok), getString(R.string.comm_cnacel));
    }

    public void ConfirmMessageBox(int resId, String msg, CommAlertMessageBox.ConfirmClickListener listener, String positiveText, String negativeText) {
        CommAlertMessageBox.confirm(this, resId == -99 ? msg : getString(resId), listener, positiveText, negativeText);
    }
}
