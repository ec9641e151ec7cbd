// Stand-in for the Kakao SDK's message sharing (a sharing service that is not served here): hands the message to the
// device's share (ACTION_SEND, text/plain); a link with execution parameters becomes the app link
// "kakao" + APP_KEY + "://kakaolink?" + parameters, which opens the app again.
package com.kakao.kakaolink.v2;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;

import com.kakao.StandInSettings;
import com.kakao.message.template.ButtonObject;
import com.kakao.message.template.FeedTemplate;
import com.kakao.message.template.LinkObject;
import com.kakao.network.ErrorResult;
import com.kakao.network.callback.ResponseCallback;

import java.util.Map;

public class KakaoLinkService {
    private static final KakaoLinkService instance = new KakaoLinkService();

    public static KakaoLinkService getInstance() {
        return instance;
    }

    // serverCallbackArgs go to the app's server callback, which is not here
    public void sendDefault(Context context, FeedTemplate template, Map<String, String> serverCallbackArgs,
                            ResponseCallback<KakaoLinkResponse> callback) {
        StringBuilder text = new StringBuilder(template.content.description).append('\n').append(url(template.content.link));
        for (ButtonObject button : template.buttons) {
            text.append('\n').append(button.title).append(": ").append(url(button.link));
        }
        Intent intent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_SUBJECT, template.content.title)
                .putExtra(Intent.EXTRA_TEXT, text.toString());
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            callback.onFailure(new ErrorResult(-1, e.getMessage()));
            return;
        }
        callback.onSuccess(new KakaoLinkResponse());
    }

    private static String url(LinkObject link) {
        if (link.androidExecutionParams != null) {
            return "kakao" + StandInSettings.APP_KEY + "://kakaolink?" + link.androidExecutionParams;
        }
        return link.mobileWebUrl;
    }
}
