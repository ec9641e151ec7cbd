package com.renrilia.android.tvfood;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.renrilia.android.tvfood.common.AppPreferences;
import com.renrilia.android.tvfood.detail.RestaurantDetailActivity;

import java.util.UUID;

/**
 * Launcher: stores the app version and this device's number and type, then opens the main screen,
 * or the shared restaurant when started from a KakaoTalk link (brCd, lati, longti).
 */
public class Intro extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AppPreferences.setVersion(BuildConfig.VERSION_NAME);
        AppPreferences.setEquipType("A"); // A: Android
        // 기기번호: 처음 실행할 때 한 번 만들어 둔다 (로그인 시 서버 값과 비교)
        if ("".equals(AppPreferences.getEquipNo())) {
            AppPreferences.setEquipNo(UUID.randomUUID().toString());
        }

        Intent intent;
        Uri data = getIntent().getData();
        if (data != null && data.getQueryParameter("brCd") != null) {
            // 카카오톡 메시지의 가게 링크로 들어온 경우
            intent = new Intent(this, RestaurantDetailActivity.class);
            intent.putExtra("brCd", data.getQueryParameter("brCd"));
            intent.putExtra("lati", data.getQueryParameter("lati"));
            intent.putExtra("longti", data.getQueryParameter("longti"));
            intent.putExtra("from", "kakao");
        } else {
            intent = new Intent(this, MainActivity.class);
        }
        startActivity(intent);
        finish();
    }
}
