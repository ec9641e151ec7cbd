// Stand-in for the Facebook SDK's access token (a sign-in service that is not served here): names the signed-in user.
package com.facebook;

public class AccessToken {
    private final String userId;

    public AccessToken(String userId) {
        this.userId = userId;
    }

    public String getUserId() {
        return userId;
    }
}
