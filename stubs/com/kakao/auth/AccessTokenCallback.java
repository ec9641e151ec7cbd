// Stand-in for the Kakao SDK's access token callback (a sign-in service that is not served here).
package com.kakao.auth;

import com.kakao.auth.authorization.accesstoken.AccessToken;
import com.kakao.network.ErrorResult;

public interface AccessTokenCallback {
    void onAccessTokenReceived(AccessToken accessToken);

    void onAccessTokenFailure(ErrorResult errorResult);
}
