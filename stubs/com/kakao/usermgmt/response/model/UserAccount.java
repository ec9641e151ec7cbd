// Stand-in for the Kakao SDK's account details (a sign-in service that is not served here).
package com.kakao.usermgmt.response.model;

public class UserAccount {
    private final String email;

    public UserAccount(String email) {
        this.email = email;
    }

    @Override
    public String toString() {
        return "UserAccount{email='" + email + "'}";
    }
}
