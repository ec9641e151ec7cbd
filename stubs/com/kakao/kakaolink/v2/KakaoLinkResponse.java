// Stand-in for the Kakao SDK's share answer (a sharing service that is not served here).
package com.kakao.kakaolink.v2;

public class KakaoLinkResponse {
}
