// Stand-in for the Kakao SDK's sign-in kinds (a sign-in service that is not served here).
package com.kakao.auth;

public enum AuthType {
    KAKAO_TALK
}
