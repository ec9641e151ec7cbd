// Stand-in for the Kakao SDK's profile answer (a sign-in service that is not served here).
package com.kakao.usermgmt.response;

import com.kakao.usermgmt.response.model.UserAccount;

public class MeV2Response {
    private final long id;
    private final String nickname;
    private final String profileImagePath;
    private final String thumbnailImagePath;
    private final UserAccount kakaoAccount;

    public MeV2Response(long id, String nickname, String profileImagePath, String thumbnailImagePath, UserAccount kakaoAccount) {
        this.id = id;
        this.nickname = nickname;
        this.profileImagePath = profileImagePath;
        this.thumbnailImagePath = thumbnailImagePath;
        this.kakaoAccount = kakaoAccount;
    }

    public long getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProfileImagePath() {
        return profileImagePath;
    }

    public String getThumbnailImagePath() {
        return thumbnailImagePath;
    }

    public UserAccount getKakaoAccount() {
        return kakaoAccount;
    }
}
