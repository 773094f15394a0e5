/*
 * Robolectric tests of the mushroom list, opened from each main menu button of a freshly built
 * Atlas. They check that each button lists only its own mushrooms, in file order and under its own
 * title, and how a row is drawn. They also check that the whole-atlas list gets a side index of
 * first letters, where a touch selects the first mushroom of the letter touched.
 */
package cz.galsazo.atlashubfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AtlasListTest {
    /** Taps a main menu button and opens the list that it starts, as the window shows it. */
    static AtlasList openList(Atlas atlas, int buttonId) {
        atlas.findViewById(buttonId).performClick();
        // windowFocusChanged(true) follows setup so that whatever the list does on gaining window
        // focus has run, as it does on a device once the window shows.
        return Robolectric.buildActivity(AtlasList.class, shadowOf(atlas).getNextStartedActivity())
                .setup().windowFocusChanged(true).get();
    }

    static List<String> names(AtlasList list) {
        ListAdapter adapter = ((ListView) list.findViewById(R.id.AtlasList_List)).getAdapter();
        List<String> names = new ArrayList<>();
        // Every adapter item is taken to be a Mushroom, and the names keep the adapter's order.
        for (int i = 0; i < adapter.getCount(); i++) names.add(((Mushroom) adapter.getItem(i)).Name);
        return names;
    }

    @Test
    public void eachFilterButtonListsOnlyItsMushrooms() {
        Atlas atlas = Robolectric.buildActivity(Atlas.class, AtlasTest.launchIntent()).setup().get();

        AtlasList list = openList(atlas, R.id.Atlas_Button_TopJedle);
        assertEquals("Top jedlé", list.getTitle().toString());
        // Filtered lists hide the side index but keep its space, since it is INVISIBLE.
        assertEquals(View.INVISIBLE, list.findViewById(R.id.AtlasList_SideIndex).getVisibility());
        assertEquals(Arrays.asList("Bedla vysoká", "Hřib smrkový", "Liška obecná"), names(list));
        ListView lv = (ListView) list.findViewById(R.id.AtlasList_List);
        // The row view is built straight from the adapter with no old view to recycle, so its
        // title, Latin name and thumbnail all come from row 1's mushroom.
        View row = lv.getAdapter().getView(1, null, lv);
        assertEquals("Hřib smrkový", ((TextView) row.findViewById(R.id.atlas_list_item_title)).getText().toString());
        assertEquals("Boletus edulis", ((TextView) row.findViewById(R.id.atlas_list_item_subtitle)).getText().toString());
        assertNotNull(((ImageView) row.findViewById(R.id.atlas_list_item_image)).getDrawable());

        assertEquals(Arrays.asList("Hřib satan", "Muchomůrka červená", "Muchomůrka zelená"),
                names(openList(atlas, R.id.Atlas_Button_TopJedovate)));
        assertEquals(Arrays.asList("Boltcovitka ucho Jidášovo", "Hlíva ústřičná", "Lesklokorka lesklá"),
                names(openList(atlas, R.id.Atlas_Button_Zdrave)));
        list = openList(atlas, R.id.Atlas_Button_Exoticke);
        assertEquals("Exotické", list.getTitle().toString());
        assertEquals(Arrays.asList("Boltcovitka ucho Jidášovo", "Květnatec Archerův"), names(list));
    }

    @Test
    public void wholeAtlasIndexScrollsToTheTouchedLetter() {
        Atlas atlas = Robolectric.buildActivity(Atlas.class, AtlasTest.launchIntent()).setup().get();
        // An earlier filter button is tapped first, and the whole atlas must still list all 11, so
        // the filter set by that tap must not carry over.
        atlas.findViewById(R.id.Atlas_Button_TopJedle).performClick();
        AtlasList list = openList(atlas, R.id.Atlas_Button_AtlasHub);

        assertEquals("Celý atlas", list.getTitle().toString());
        assertEquals(11, names(list).size());
        LinearLayout index = (LinearLayout) list.findViewById(R.id.AtlasList_SideIndex);
        assertEquals(View.VISIBLE, index.getVisibility());
        List<String> letters = new ArrayList<>();
        for (int i = 0; i < index.getChildCount(); i++) letters.add(((TextView) index.getChildAt(i)).getText().toString());
        // There are six letters, one per band of the index. Ch stands apart from H, as
        // getFirstLetter gives it, and letters with no mushroom are absent.
        assertEquals(Arrays.asList("B", "H", "Ch", "K", "L", "M"), letters);

        // A touch on the band of L selects its first mushroom, a drag up to B the first one
        ListView lv = (ListView) list.findViewById(R.id.AtlasList_List);
        int[] at = new int[2];
        index.getLocationInWindow(at);
        // Each letter owns an equal band of the index height. A touch 4.5 bands down hits the
        // middle of band 4, which is L. The first L mushroom, Lesklokorka lesklá, sits at position
        // 7, after Bedla, Boltcovitka, Hlíva, the two Hřib, Choroš and Květnatec.
        float band = index.getHeight() / 6f;
        long t = SystemClock.uptimeMillis();
        // The coordinates are window-relative, matching getLocationInWindow, and x lies 5 pixels
        // inside the index's left edge.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 4.5f * band, 0));
        // Idling runs any selection posted to the main thread before the selection is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(7, lv.getSelectedItemPosition());
        assertEquals("Lesklokorka lesklá", ((Mushroom) lv.getSelectedItem()).Name);
        // The drag passes through H at 1.5 bands and ends on B at 0.5 bands, whose first mushroom
        // is at position 0.
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, at[0] + 5, at[1] + 1.5f * band, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, at[0] + 5, at[1] + 0.5f * band, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, lv.getSelectedItemPosition());
    }
}
