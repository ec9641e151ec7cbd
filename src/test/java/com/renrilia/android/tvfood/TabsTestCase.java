package com.renrilia.android.tvfood;

import android.app.Dialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.renrilia.android.tvfood.filter.FilterBroadcastListActivity;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.time.Duration;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.robolectric.Shadows.shadowOf;

/** Helpers for the main screen's tabs and their filter screens. */
public abstract class TabsTestCase extends AppTestCase {
    protected ActivityController<MainActivity> mainController;
    private HttpServer refusing;

    @After
    public void stopRefusing() {
        if (refusing != null) refusing.stop(0);
    }

    protected MainActivity openMain() {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        return mainController.get();
    }

    /** Taps a bottom navigation tab and returns the fragment then shown. */
    protected static Fragment tab(MainActivity main, int menuId) {
        main.findViewById(menuId).performClick();
        idle(100);
        return main.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    /** The device's location providers: GPS as given, the network on. */
    protected static ShadowLocationManager location(MainActivity main, boolean gps) {
        ShadowLocationManager lm = shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE));
        lm.setProviderEnabled(LocationManager.GPS_PROVIDER, gps);
        lm.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        return lm;
    }

    protected static Location at(double lat, double lng) {
        Location l = new Location(LocationManager.NETWORK_PROVIDER);
        l.setLatitude(lat);
        l.setLongitude(lng);
        l.setTime(System.currentTimeMillis());
        return l;
    }

    protected static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The row at pos as the list's own adapter shows it. */
    @SuppressWarnings("unchecked")
    protected static View row(RecyclerView list, int pos) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> a = list.getAdapter();
        RecyclerView.ViewHolder h = a.createViewHolder(list, a.getItemViewType(pos));
        a.bindViewHolder(h, pos);
        return h.itemView;
    }

    protected static int count(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    /** Flings the list to its end and lets it come to rest there. */
    protected static void scrollToEnd(RecyclerView list) {
        do {
            idle(100);
            list.smoothScrollBy(0, 100000);
            idle(3000);
        } while (list.canScrollVertically(1));
    }

    /** Taps the entry of the list dialog (material-dialogs) now showing. */
    protected static void pick(String entry) {
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog d = (MaterialDialog) ShadowDialog.getLatestDialog();
        android.support.v7.widget.RecyclerView rv = d.getRecyclerView();
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 20000);
        rv.findViewHolderForAdapterPosition(d.getItems().indexOf(entry)).itemView.performClick();
        idle(100);
    }

    /** Taps the sigungu box until its list (loaded after the sido) opens instead of the "choose a sido" alert. */
    protected static void openSigungu(View sigunguView) {
        waitFor(() -> {
            sigunguView.performClick();
            Dialog d = ShadowDialog.getLatestDialog();
            if (d instanceof MaterialDialog) return true;
            d.dismiss();
            return false;
        });
    }

    /** Picks broadcast rows on the broadcast filter (row 0 is "all") and saves. */
    protected static FilterBroadcastListActivity chooseBroadcasts(int... rows) {
        FilterBroadcastListActivity f = Robolectric.buildActivity(FilterBroadcastListActivity.class).setup().get();
        RecyclerView list = f.findViewById(R.id.broadcastList);
        waitFor(() -> count(list) == 9);
        for (int r : rows) {
            row(list, r).findViewById(R.id.broadcast).performClick();
            idle(20);
        }
        f.findViewById(R.id.saveBt).performClick();
        return f;
    }

    /** From now on every request is refused with this message (the stand-in never refuses the list actions). */
    protected void refuseFromNow(String message) throws IOException {
        byte[] answer = ("{\"resCd\":\"E999\",\"resMsg\":\"" + message + "\",\"result\":{}}").getBytes(UTF_8);
        refusing = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        refusing.createContext("/", ex -> {
            ex.getRequestBody().readAllBytes();
            ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
            ex.sendResponseHeaders(200, answer.length);
            ex.getResponseBody().write(answer);
            ex.close();
        });
        refusing.start();
        System.setProperty("tvfood.server", "http://localhost:" + refusing.getAddress().getPort() + "/");
    }
}
