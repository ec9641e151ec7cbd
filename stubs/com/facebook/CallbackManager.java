// Stand-in for the Facebook SDK's callback manager (a sign-in service that is not served here): the stand-in signs in
// without a screen of its own, so no activity result is its.
package com.facebook;

import android.content.Intent;

public interface CallbackManager {
    boolean onActivityResult(int requestCode, int resultCode, Intent data);

    class Factory {
        public static CallbackManager create() {
            return (requestCode, resultCode, data) -> false;
        }
    }
}
