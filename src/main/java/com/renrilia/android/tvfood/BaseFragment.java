/*
 * Gives fragments the same handler and alert/confirm helpers as the activities, but every dialog
 * and string goes through the host activity captured in onAttach, so those helpers work only after
 * attach; before that mActivity is null. Progress is shown by toggling a view that the subclass
 * supplies rather than by a dialog.
 */
package com.renrilia.android.tvfood;

import android.app.Activity;
import android.content.Context;
import android.os.Message;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.renrilia.android.tvfood.common.CommAlertMessageBox;
import com.renrilia.android.tvfood.common.MyHandelerInterface;
import com.renrilia.android.tvfood.common.MyHandler;

/**
 * Base of the fragments: the same handler and message boxes as BaseActivity, the host activity,
 * and the layout's own progress view (pDialog) in place of a dialog.
 */
public class BaseFragment extends Fragment implements MyHandelerInterface {

    public String LOGTAG = getClass().getSimpleName();
    public MyHandler mHandler = new MyHandler(this);
    public String globalMsg = "";
    public Activity mActivity;

    private View pDialog;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host context must be an Activity; any other context makes this cast throw.
        mActivity = (Activity) context;
    }

    @Override
    public void handleMessage(Message msg) {
    }

    /**
     * Call after inflating the layout; the view is kept until replaced and used by both progress
     * methods.
     */
    public void setProgressDialog(View view) {
        pDialog = view;
    }

    // 진행 표시 뷰가 없으면 아무것도 하지 않는다
    public void startProgressDialog() {
        if (pDialog != null) pDialog.setVisibility(View.VISIBLE);
    }

    /**
     * GONE rather than INVISIBLE, so the hidden progress view takes no room in the layout.
     */
    public void stopProgressDialog() {
        if (pDialog != null) pDialog.setVisibility(View.GONE);
    }

    public void AlertMessageBox(int resId, String msg) {
        AlertMessageBox(resId, msg, null);
    }

    public void AlertMessageBox(int resId, String msg, CommAlertMessageBox.PositiveClickListener listener) {
        // With resId -99 msg is shown as is; with any other id the string resource is shown and
        // msg is ignored.
        CommAlertMessageBox.alert(mActivity, resId == -99 ? msg : mActivity.getString(resId), listener);
    }

    public void ConfirmMessageBox(int resId, String msg, CommAlertMessageBox.ConfirmClickListener listener) {
        // Default buttons are the system OK text and the app's cancel string.
        ConfirmMessageBox(resId, msg, listener, mActivity.getString(android.R.string.ok), mActivity.getString(R.string.comm_cnacel));
    }

    public void ConfirmMessageBox(int resId, String msg, CommAlertMessageBox.ConfirmClickListener listener, String positiveText, String negativeText) {
        CommAlertMessageBox.confirm(mActivity, resId == -99 ? msg : mActivity.getString(resId), listener, positiveText, negativeText);
    }
}
