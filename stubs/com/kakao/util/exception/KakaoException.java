// Stand-in for the Kakao SDK's exception (a sign-in service that is not served here).
package com.kakao.util.exception;

public class KakaoException extends RuntimeException {
}
