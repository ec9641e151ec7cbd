// Stand-in for the Facebook SDK's exception (a sign-in service that is not served here).
package com.facebook;

public class FacebookException extends RuntimeException {
}
