// Stand-in for the Kakao SDK's access token (a sign-in service that is not served here): proof that the session is open.
package com.kakao.auth.authorization.accesstoken;

public class AccessToken {
}
