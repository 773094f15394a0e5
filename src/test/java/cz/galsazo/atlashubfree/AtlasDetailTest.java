/*
 * Robolectric tests of the two mushroom detail screens, reached from the app's start by opening
 * the top poisonous list, tapping a row and then building the activity that the tap started.
 * AtlasDetailSingle refills one page on each swipe, while AtlasDetail flips between pages in a
 * ViewFlipper. The tests check the texts, symbols and images shown. They also check that swipes
 * wrap through the listed mushrooms, that taps on images start FullscreenImage, and that a photo
 * still held in the cache is not shown recycled after the page is swiped away and back.
 */
package cz.galsazo.atlashubfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AtlasDetailTest {
    /** From the app's start: opens the top poisonous list and taps its row. */
    private static AtlasList listAndTap(int row) {
        Atlas atlas = Robolectric.buildActivity(Atlas.class, AtlasTest.launchIntent()).setup().get();
        AtlasList list = AtlasListTest.openList(atlas, R.id.Atlas_Button_TopJedovate);
        ListView lv = (ListView) list.findViewById(R.id.AtlasList_List);
        // A null view is passed, so the list's item click handler must work from the position and
        // id alone; the row's position doubles as its id.
        lv.performItemClick(null, row, row);
        return list;
    }

    /** The detail that a tap on the row opens. */
    private static AtlasDetailSingle openDetail(int row) {
        // The intent that the tapped list started is replayed unchanged, so the detail is built
        // exactly as the list asked.
        return Robolectric.buildActivity(AtlasDetailSingle.class,
                shadowOf(listAndTap(row)).getNextStartedActivity()).setup().get();
    }

    private static void swipe(Activity activity, float fromX, float toX) {
        // All three events share one down time, and y stays at 200, so the move is purely
        // horizontal. swipe(detail, 300, 20) covers 280 pixels to the left in 20 ms, well past the
        // 100-pixel distance and 100 px/s speed that SimpleGestureFilter requires.
        long t = SystemClock.uptimeMillis();
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
        // The midway move gives the gesture detector a sample between down and up, from which it
        // works out the fling velocity.
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, toX, 200, 0));
    }

    private static String text(View page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The drawable resource that an image view shows; 0 when cleared. */
    static int shown(View page, int id) {
        // The cast fails for anything but a BitmapDrawable. A cleared view yields 0; otherwise
        // Robolectric's shadow reports the resource id the drawable was created from.
        BitmapDrawable d = (BitmapDrawable) ((ImageView) page.findViewById(id)).getDrawable();
        return d == null || d.getBitmap() == null ? 0 : shadowOf(d).getCreatedFromResId();
    }

    /**
     * The photo's drawable. Holding it keeps the resource cache's entry, as a device keeps it until a
     * collection runs.
     */
    private static Object photo(View page) {
        return ((ImageView) page.findViewById(R.id.AtlasDetail_Photo)).getDrawable();
    }

    /** Whether the photo shown has a recycled bitmap, which a draw would crash on. */
    private static boolean photoRecycled(View page) {
        // This throws unless the photo is a BitmapDrawable with a bitmap, so it is only called on
        // a page that shows a photo.
        return ((BitmapDrawable) photo(page)).getBitmap().isRecycled();
    }

    /** The drawable id that a tap on the view starts FullscreenImage with. */
    private static int fullscreenImageOf(Activity activity, int viewId) {
        activity.findViewById(viewId).performClick();
        // Null when the click started nothing, so a tap that opens no activity fails on
        // getComponent rather than on the assertion.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(FullscreenImage.class.getName(), intent.getComponent().getClassName());
        // The default 0 is returned when the extra is missing; no Android resource id is 0.
        return intent.getIntExtra("ImageResourceID", 0);
    }

    @Test
    public void rowOpensItsDetailAndSwipesStepThroughTheListShown() {
        // Row 2 of the top poisonous list, which holds Hřib satan, Muchomůrka červená and
        // Muchomůrka zelená, is Muchomůrka zelená.
        AtlasDetailSingle detail = openDetail(2);
        View page = detail.findViewById(android.R.id.content);
        assertEquals("Muchomůrka zelená", text(page, R.id.AtlasDetail_Name));
        assertEquals("Amanita phalloides", text(page, R.id.AtlasDetail_NameLatin));
        String body = text(page, R.id.AtlasDetail_Text);
        assertTrue(body.startsWith("Nejnebezpečnější houba našich lesů."));
        assertTrue(body.contains("Klobouk: Olivově zelený, hladký."));
        assertTrue(body.contains("Možná záměna: Holubinka nazelenalá, pečárky."));
        assertEquals(R.drawable.uii_ikona_symbol_jedovata, shown(page, R.id.AtlasDetail_Symbol1));
        assertEquals(View.VISIBLE, page.findViewById(R.id.AtlasDetail_Image1).getVisibility());
        assertEquals(View.GONE, page.findViewById(R.id.AtlasDetail_Image2).getVisibility());

        // Held, as a device's resource cache holds a drawable until a collection
        Object cached = photo(page);
        // A swipe to the left steps to the next mushroom and wraps around, here from the last row,
        // zelená, to the first, Hřib satan.
        swipe(detail, 300, 20);
        assertEquals("Hřib satan", text(page, R.id.AtlasDetail_Name));
        assertEquals(R.drawable.uii_ikona_symbol_vzacna, shown(page, R.id.AtlasDetail_Symbol2));
        assertEquals(View.GONE, page.findViewById(R.id.AtlasDetail_Image1).getVisibility());
        // A swipe to the right steps back. From zelená, a second swipe right gives červená, so
        // both directions move through the same filtered list.
        swipe(detail, 20, 300);
        assertEquals("Muchomůrka zelená", text(page, R.id.AtlasDetail_Name));
        // Zelená's photo is shown again while the drawable held in cached keeps its resource cache
        // entry alive. Its bitmap must not have been recycled when the page was swiped away.
        assertFalse(photoRecycled(page));
        swipe(detail, 20, 300);
        assertEquals("Muchomůrka červená", text(page, R.id.AtlasDetail_Name));
    }

    @Test
    public void photoAndThumbnailOpenFullscreen() {
        AtlasDetailSingle detail = openDetail(2);
        // The magnifier shows when the mushroom has a full-size image.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.AtlasDetail_Lupa).getVisibility());
        // The first thumbnail opens the matching full-size image, the _3 photo, and not the
        // thumbnail resource itself.
        assertEquals(R.drawable.vvi_muchomurka_zelena__amanita_phalloides_3,
                fullscreenImageOf(detail, R.id.AtlasDetail_Image1));

        int photo = fullscreenImageOf(detail, R.id.AtlasDetail_Photo);
        assertEquals(R.drawable.vvi_muchomurka_zelena__amanita_phalloides, photo);
        // The intent is rebuilt by hand with the same extra, so only FullscreenImage's own
        // handling of ImageResourceID is checked here.
        Intent intent = new Intent(detail, FullscreenImage.class).putExtra("ImageResourceID", photo);
        FullscreenImage fullscreen = Robolectric.buildActivity(FullscreenImage.class, intent).setup().get();
        ImageView image = (ImageView) fullscreen.findViewById(R.id.FullscreenImage_ImageView);
        assertEquals(photo, shadowOf(image.getDrawable()).getCreatedFromResId());
        assertEquals("Fotografie", fullscreen.getTitle().toString());
    }

    /** The flipper holds one page, and that page is the one displayed. */
    private static void assertShown(ViewFlipper flipper) {
        // A count above 1 would mean that earlier flips left their pages in the flipper.
        assertEquals(1, flipper.getChildCount());
        assertEquals(flipper.getChildAt(0), flipper.getCurrentView());
        assertEquals(View.VISIBLE, flipper.getChildAt(0).getVisibility());
    }

    @Test
    public void flippingDetailShowsTheSelectedMushroomAndFlipsOnSwipes() {
        AtlasList list = listAndTap(0);
        // The intent carries no extras, yet the first page shows Hřib satan, which is row 0 of the
        // list tapped above.
        AtlasDetail detail = Robolectric.buildActivity(AtlasDetail.class, new Intent(list, AtlasDetail.class))
                .setup().get();
        ViewFlipper flipper = (ViewFlipper) detail.findViewById(R.id.AtlasDetail_Flipper);
        assertEquals("Hřib satan", text(flipper.getChildAt(0), R.id.AtlasDetail_Name));
        assertShown(flipper);
        // With a single image the text moves below the photo
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)
                flipper.getChildAt(0).findViewById(R.id.AtlasDetail_Text).getLayoutParams();
        // getRules() is indexed by the layout verb, and the BELOW entry holds the id of the anchor
        // view, here the photo.
        assertEquals(R.id.AtlasDetail_Photo, params.getRules()[RelativeLayout.BELOW]);

        // Held, as a device's resource cache holds a drawable until a collection
        Object cached = photo(flipper.getChildAt(0));
        // A swipe left goes to the next mushroom, červená. Two swipes right then go back to Hřib
        // satan and wrap around to the last one, zelená.
        swipe(detail, 300, 20);
        assertShown(flipper);
        assertEquals("Muchomůrka červená", text(flipper.getChildAt(0), R.id.AtlasDetail_Name));
        swipe(detail, 20, 300);
        assertFalse(photoRecycled(flipper.getChildAt(0)));
        swipe(detail, 20, 300);
        assertShown(flipper);
        assertEquals("Muchomůrka zelená", text(flipper.getChildAt(0), R.id.AtlasDetail_Name));
        // The photo tap follows the page now shown, not the page the screen opened on.
        assertEquals(R.drawable.vvi_muchomurka_zelena__amanita_phalloides,
                fullscreenImageOf(detail, R.id.AtlasDetail_Photo));
    }

    @Test
    public void symbolsSectionsAndPhotoFollowTheMushroom() {
        // Row 0's detail only supplies a page to fill; populateView below fills it from a mushroom
        // built by hand.
        AtlasDetailSingle detail = openDetail(0);
        View page = detail.findViewById(android.R.id.content);
        // Gills set to "NONE" and an empty Stem both leave their sections out of the text, as the
        // asserts below show. The full-size image name has no drawable, so only the thumbnail can
        // show.
        Mushroom m = new Mushroom();
        m.Name = "Zkouška";
        m.Images.add("vvi_neni");
        m.Thumbnails.add("vvt_hrib_satan");
        m.Gills = "NONE";
        m.Stem = "";
        m.Cap = "Hnědý";
        // All five flags are set, so the symbols depend only on the chosen values, with only
        // Lecive true.
        for (String flag : new String[] {"Jedla", "Jedovata", "Vzacna", "Recept"}) m.properties.put(flag, false);
        m.properties.put("Lecive", true);
        detail.populateView(page, m);
        // Not edible fills the first slot and healthy the second, while the third stays cleared,
        // so symbols fill from the left.
        assertEquals(R.drawable.uii_ikona_symbol_nejedla, shown(page, R.id.AtlasDetail_Symbol1));
        assertEquals(R.drawable.uii_ikona_symbol_zdrava, shown(page, R.id.AtlasDetail_Symbol2));
        assertEquals(0, shown(page, R.id.AtlasDetail_Symbol3));
        String body = text(page, R.id.AtlasDetail_Text);
        assertTrue(body.contains("Klobouk: Hnědý"));
        assertFalse(body.contains("Noha"));
        assertFalse(body.contains("Lupeny"));
        // No full-size image: the thumbnail shows, without the magnifier, and a tap opens nothing
        assertEquals(R.drawable.vvt_hrib_satan, shown(page, R.id.AtlasDetail_Photo));
        // INVISIBLE keeps the magnifier's space while a thumbnail is shown; with no image at all
        // it becomes GONE, as shown below.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.AtlasDetail_Lupa).getVisibility());
        page.findViewById(R.id.AtlasDetail_Photo).performClick();
        // Null means that a tap on a photo showing only a thumbnail started no activity.
        assertNull(shadowOf(detail).getNextStartedActivity());

        // Edible wins over poisonous; rare and recipe pack after healthy, the recipe stays hidden
        m.properties.put("Jedla", true);
        m.properties.put("Jedovata", true);
        m.properties.put("Vzacna", true);
        m.properties.put("Recept", true);
        m.Thumbnails.set(0, "vvt_neni");
        // The same page is refilled, so populateView must also reset what the first call set, such
        // as the magnifier and any symbol slot no longer used.
        detail.populateView(page, m);
        assertEquals(R.drawable.uii_ikona_symbol_jedla, shown(page, R.id.AtlasDetail_Symbol1));
        // Edible, healthy and rare fill three slots, and the recipe flag takes none, so Symbol4
        // stays cleared.
        assertEquals(R.drawable.uii_ikona_symbol_vzacna, shown(page, R.id.AtlasDetail_Symbol3));
        assertEquals(0, shown(page, R.id.AtlasDetail_Symbol4));
        // Neither image: the empty frame, and no magnifier
        assertEquals(R.drawable.uii_empty_frame, shown(page, R.id.AtlasDetail_Photo));
        assertEquals(View.GONE, page.findViewById(R.id.AtlasDetail_Lupa).getVisibility());
    }
}
