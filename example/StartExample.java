/*
 * Starts a StubServer on a free port, points the app at it through the tvfood.server system
 * property, then drives Intro and MainActivity inside Robolectric. Requests answer on worker
 * threads, so the main looper is advanced in 20 ms steps with real sleeps between them, until the
 * list fills or a fixed time passes. The window is then laid out at a fixed pixel size and drawn
 * into a bitmap. The server is stopped in finally even when a step throws.
 */
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.renrilia.android.tvfood.Intro;
import com.renrilia.android.tvfood.MainActivity;
import com.renrilia.android.tvfood.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command's example (README), not a test: does the host's part. It starts the server
 * stand-in, launches Intro under Robolectric, follows it to MainActivity, prints the restaurants
 * its first tab shows and saves a screenshot to target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartExample {

    @Test
    public void start() throws Exception {
        // Port 0 lets the system choose a free port; address() then gives the base URL the app
        // must use.
        StubServer server = StubServer.start(0);
        // Set before any activity is built, because HttpConnection reads this property on each
        // request.
        System.setProperty("tvfood.server", server.address());
        try {
            Intro intro = Robolectric.buildActivity(Intro.class).setup().get();
            // Robolectric records Intro's startActivity instead of launching it, so the recorded
            // Intent is replayed by hand to build MainActivity.
            Intent next = shadowOf(intro).getNextStartedActivity();
            MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            RecyclerView list = main.findViewById(R.id.menu1_recyclerView);
            // Polls at most 150 rounds of 20 ms (about 3 s) and stops as soon as the adapter holds
            // two items; if it never does, the run simply continues.
            for (int i = 0; i < 150 && list.getAdapter().getItemCount() < 2; i++) run(20);
            run(1500); // lets the images arrive
            View screen = main.getWindow().getDecorView();
            // Measuring with EXACTLY and laying out fixes the window at 1080 by 1920 pixels, so
            // the rows get real positions and the bitmap below gets that size.
            screen.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            screen.layout(0, 0, 1080, 1920);
            System.out.println("Restaurants on the main screen (" + server.address() + "):");
            // Only the rows the RecyclerView has currently attached are visited; rows without a
            // shopTitle view are skipped.
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView title = list.getChildAt(i).findViewById(R.id.shopTitle);
                TextView address = list.getChildAt(i).findViewById(R.id.address);
                if (title != null) System.out.println("  " + title.getText() + " - " + address.getText());
            }
            save(main, screen);
        } finally {
            server.stop();
        }
    }

    /**
     * Each round advances the looper clock 20 ms, then sleeps 20 ms so worker threads can post
     * results; millis is rounded up to whole rounds, so 30 gives 2 rounds and 0 gives none.
     */
    private static void run(long millis) throws InterruptedException {
        for (long t = 0; t < millis; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /**
     * Needs the layout above first: with a zero width or height createBitmap throws. The target
     * directory must already exist, or FileOutputStream fails; the quality value is ignored for
     * lossless PNG.
     */
    private static void save(Activity activity, View screen) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/main-screen.png");
    }
}
