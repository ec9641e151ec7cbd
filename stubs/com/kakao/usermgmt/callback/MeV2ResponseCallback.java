// Stand-in for the Kakao SDK's profile request callback (a sign-in service that is not served here).
package com.kakao.usermgmt.callback;

import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;
import com.kakao.usermgmt.response.MeV2Response;

public abstract class MeV2ResponseCallback extends ResponseCallback<MeV2Response> {
    @Override
    public void onFailure(ErrorResult errorResult) {
    }

    public abstract void onSessionClosed(ErrorResult errorResult);
}
