// Stand-in for the Facebook SDK's Graph request (a sign-in service that is not served here): the "me" request answers
// the token's user from StandInSettings (id, name, email, picture.data.url), only the fields asked, on the main looper.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {
    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    private Bundle parameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> callback.onCompleted(me(), new GraphResponse()));
    }

    private JSONObject me() {
        try {
            JSONObject all = new JSONObject()
                    .put("id", accessToken.getUserId())
                    .put("name", StandInSettings.NAME)
                    .put("email", StandInSettings.EMAIL)
                    .put("picture", new JSONObject().put("data", new JSONObject().put("url", StandInSettings.photoUrl())));
            // With no "fields" parameter this stub answers every field, unlike the Graph API,
            // whose "me" gives only id and name by default.
            String fields = parameters.getString("fields");
            if (fields == null) {
                return all;
            }
            JSONObject asked = new JSONObject();
            for (String field : fields.split(",")) {
                // Size modifiers are dropped, so every picture size asked gets the same photo URL.
                String name = field.trim().replaceAll("\\..*", ""); // "picture.type(large)" asks for "picture"
                if (all.has(name)) {
                    asked.put(name, all.get(name));
                }
            }
            return asked;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }
}
