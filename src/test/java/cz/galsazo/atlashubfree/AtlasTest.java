/*
 * Robolectric tests of the main menu screen as started from the launcher. They check that it loads
 * all 11 mushrooms and that its banner rotates the built-in banners on each resume until BannerXml
 * has fetched its feed. The banner test serves the feed and its images over HTTP on the loopback
 * address, at the port named in R.string.BannerXmlUrl, reading files under stubs/banners by
 * request path.
 */
package cz.galsazo.atlashubfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageButton;

import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AtlasTest {
    static Intent launchIntent() {
        // The launcher intent makes Atlas start as it does from the home screen.
        return RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("cz.galsazo.atlashubfree");
    }

    @Test
    public void startsFromLauncher() {
        Atlas atlas = Robolectric.buildActivity(Atlas.class, launchIntent()).setup().get();
        assertEquals(11, Data.getInstance().getData().size());
        assertEquals("Top jedlé", ((Button) atlas.findViewById(R.id.Atlas_Button_TopJedle)).getText().toString());
    }

    /** The link that a tap on the banner opens. */
    private static Uri tapBanner(Atlas atlas) {
        // A tap starts an ACTION_VIEW on the link of the banner currently shown.
        atlas.findViewById(R.id.Atlas_Button_Banner).performClick();
        return shadowOf(atlas).getNextStartedActivity().getData();
    }

    @Test
    public void bannerRotatesBuiltInOnesUntilTheStandInServesItsOwn() throws Exception {
        // No server: the built-in banners, a new one on each resume, linking to the website
        ActivityController<Atlas> controller = Robolectric.buildActivity(Atlas.class, launchIntent()).setup();
        Atlas atlas = controller.get();
        ImageButton banner = (ImageButton) atlas.findViewById(R.id.Atlas_Button_Banner);
        Drawable first = banner.getDrawable();
        // Pause and resume move on to the other built-in banner. Both built-in banners link to the
        // website, so one tap checks either of them.
        controller.pause().resume();
        assertNotSame(first, banner.getDrawable());
        assertEquals(Uri.parse(atlas.getString(R.string.iCartelWebsite)), tapBanner(atlas));

        // The stand-in banner server on the address that the app names
        Uri feed = Uri.parse(atlas.getString(R.string.BannerXmlUrl));
        // The server binds the feed URL's port on loopback, so the feed's host must reach this
        // machine for the downloads to arrive.
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), feed.getPort()), 0);
        server.createContext("/", exchange -> {
            byte[] body = Files.readAllBytes(Paths.get("stubs/banners", exchange.getRequestURI().getPath()));
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            controller = Robolectric.buildActivity(Atlas.class, launchIntent()).setup();
            atlas = controller.get();
            Uri link = tapBanner(atlas);
            // The downloads come in two rounds, the list and then the images. Each pass waits 50
            // ms and idles the main looper so that finished downloads are handled, giving up after
            // 100 passes, about 5 seconds.
            for (int i = 0; i < 100 && link.toString().equals(atlas.getString(R.string.iCartelWebsite)); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
                link = tapBanner(atlas);
            }
            // Once the images arrive, the first feed banner is shown, because current is reset to
            // -1 and then stepped to 0.
            assertEquals(Uri.parse("https://www.example.com/banner/1"), link);
            controller.pause().resume();
            assertEquals(Uri.parse("https://www.example.com/banner/2"), tapBanner(atlas));
            controller.pause().resume();
            // The second resume is back on the first link, so exactly two feed banners were
            // readable.
            assertEquals(Uri.parse("https://www.example.com/banner/1"), tapBanner(atlas));
        } finally {
            // The server is stopped in finally so the port is freed even when an assertion fails.
            server.stop(0);
        }
    }
}
