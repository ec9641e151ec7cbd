/*
 * Drives the restaurant detail screen under Robolectric, checking what it shows and which intents
 * its buttons start, with the server the app's HttpConnection posts to. open builds the activity
 * from the three extras a list passes and returns only once the shop title is filled, so every
 * later assertion reads loaded data. click and clickPositive each make one tap and then take the
 * next started intent from the shadow's queue, so each call must follow its own tap. The bookmark
 * test also reads the server's wish list to show that the save reached it.
 */
package com.renrilia.android.tvfood.detail;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;

import com.renrilia.android.tvfood.AppTestCase;
import com.renrilia.android.tvfood.R;
import com.renrilia.android.tvfood.common.ImageViewPager;
import com.renrilia.android.tvfood.login.LoginActivity;
import com.renrilia.android.tvfood.review.ReviewActivity;
import com.renrilia.android.tvfood.util.HttpConnection;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.HashMap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class RestaurantDetailActivityTest extends AppTestCase {

    /** Opens the detail as the lists do and waits for shop/TV2020's answer. */
    public static RestaurantDetailActivity open(String brCd, String lati, String longti) {
        Intent intent = new Intent().putExtra("brCd", brCd).putExtra("lati", lati).putExtra("longti", longti);
        RestaurantDetailActivity detail = Robolectric.buildActivity(RestaurantDetailActivity.class, intent).setup().get();
        // The title text is the sign that the shop request has answered; without this wait the
        // text views would still be empty when read.
        waitFor(() -> text(detail.findViewById(android.R.id.content), R.id.shopTitle).length() > 0);
        return detail;
    }

    private static Intent click(android.app.Activity a, int id) {
        a.findViewById(id).performClick();
        // Robolectric queues started intents and this removes the oldest, so it returns null when
        // the tap started nothing.
        return shadowOf(a).getNextStartedActivity();
    }

    @Test
    public void detailShowsTheShopAndItsButtonsLeadOn() {
        RestaurantDetailActivity detail = open("BR0001", "37.3851", "127.1232");
        View page = detail.findViewById(android.R.id.content);
        assertEquals("서현 할매순대국", text(page, R.id.shopTitle));
        assertEquals("경기도 성남시 분당구 서현로 180", text(page, R.id.address));
        assertEquals("0.38km", text(page, R.id.distance));
        assertEquals("09:00~22:00", text(page, R.id.sales_time));
        assertEquals("연중무휴", text(page, R.id.holiday));
        assertEquals("한식", text(page, R.id.type));
        assertEquals("순대국 9,000원, 모듬순대 18,000원", text(page, R.id.menu));
        assertEquals("SBS 생활의 달인 19:00(2019.03.14)\nKBS1 6시 내고향 18:00(2018.11.02)", text(page, R.id.broadcating));
        // Read as the shown photo over the photo count: the first of two images.
        assertEquals("1 / 2", text(page, R.id.imageCnt));
        assertEquals("0", text(page, R.id.evaluationReview));
        LinearLayout adBox = detail.findViewById(R.id.adBox);
        assertTrue(adBox.getChildCount() == 1 && adBox.getChildAt(0) instanceof WebView);

        Intent map = click(detail, R.id.toolbar_mapBtLayout);
        assertEquals(RestauranMapActivity.class.getName(), map.getComponent().getClassName());
        // The three extras are joined with | so one comparison checks both the coordinates the
        // detail was opened with and the shop name it loaded.
        assertEquals("37.3851|127.1232|서현 할매순대국",
                map.getStringExtra("lati") + "|" + map.getStringExtra("longti") + "|" + map.getStringExtra("brNm"));

        Intent reviews = click(detail, R.id.reviewBt);
        assertEquals(ReviewActivity.class.getName(), reviews.getComponent().getClassName());
        assertEquals("BR0001", reviews.getStringExtra("brCd"));
        // Only the end of the path is compared, leaving the host part of the thumbnail URL
        // unchecked.
        assertTrue(reviews.getStringExtra("thmImgUrl").endsWith("/img/r1.png"));

        Intent share = click(detail, R.id.shareBtLayout);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("[TV맛집] 서현 할매순대국", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared link must carry the same brCd, lati and longti as the opening intent, in that
        // order.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("kakaolink?brCd=BR0001&lati=37.3851&longti=127.1232"));

        Intent images = click(detail, R.id.shopImage);
        assertEquals(ImageViewPager.class.getName(), images.getComponent().getClassName());

        RestaurantDetailActivity noPhoto = open("BR0004", "37.39", "127.11"); // the call needs only the phone number
        noPhoto.findViewById(R.id.toolbar_telephoneBtLayout).performClick();
        assertEquals("가게로 전화를 거시겠습니까?", dialogMessage());
        // The dial starts only from the dialog's positive button; the returned intent is the one
        // that tap fired.
        Intent dial = clickPositive(noPhoto);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:031-8016-2020", dial.getDataString());
    }

    @Test
    public void bookmarkAsksForLoginThenSavesOnceOnTheServer() throws Exception {
        RestaurantDetailActivity detail = open("BR0002", "37.36", "127.11");
        View page = detail.findViewById(android.R.id.content);
        // Before a login, the bookmark tap starts LoginActivity instead of saving.
        Intent login = click(detail, R.id.bookmarkBt);
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        logIn(login);

        detail.findViewById(R.id.bookmarkBt).performClick();
        assertEquals("맛집을 저장했습니다.", dialogMessage());
        assertEquals("1", text(page, R.id.bookmarkTitle));
        JSONObject wishes = new JSONObject(HttpConnection.getPostStream(new HashMap<>(), "community/TV1060.action"));
        assertEquals("BR0002", wishes.getJSONObject("result").getJSONArray("wishList").getJSONObject(0).getString("brCd"));

        // Dismisses the saved message; the intent this returns is not needed.
        clickPositive(detail);
        detail.findViewById(R.id.bookmarkBt).performClick();
        // A second tap on the same shop is refused with the already-bookmarked message.
        assertEquals("이미 즐겨찾기한 매장입니다.", dialogMessage());
    }

    private static Intent clickPositive(android.app.Activity a) {
        ok((AlertDialog) ShadowDialog.getLatestDialog());
        return shadowOf(a).getNextStartedActivity();
    }
}
