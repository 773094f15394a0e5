/*
 * Robolectric tests of Data, the singleton holding the mushrooms read from the app's resources.
 * They check the load order and the fields read, and that filter entries apply only while the
 * filter is switched on and must all match. They also check how previous and next step through the
 * mushrooms shown, wrapping around at both ends, and what happens when the selection lies outside
 * the list shown.
 */
package cz.galsazo.atlashubfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataTest {
    /**
     * One instance serves every test, so its state carries over from one test to the next.
     */
    private final Data data = Data.getInstance();

    @Before
    public void loadShippedData() {
        // Reloading and resetting the filter entries, the on switch and the selection makes each
        // test start from the shipped data, unfiltered.
        data.load(RuntimeEnvironment.getApplication().getResources());
        data.clearFilter();
        data.setFilterActive(false);
        data.setSelectedMushroom(null);
    }

    private List<String> shown() {
        List<String> names = new ArrayList<>();
        for (Mushroom m : data.getData()) names.add(m.Name);
        return names;
    }

    @Test
    public void loadReadsFieldsImagesAndFlagsInFileOrder() {
        assertEquals(Arrays.asList("Bedla vysoká", "Boltcovitka ucho Jidášovo", "Hlíva ústřičná", "Hřib satan",
                "Hřib smrkový", "Choroš šupinatý", "Květnatec Archerův", "Lesklokorka lesklá", "Liška obecná",
                "Muchomůrka červená", "Muchomůrka zelená"), shown());

        // Index 4 in file order is Hřib smrkový.
        Mushroom m = data.getData().get(4);
        assertEquals("Boletus edulis", m.NameLatin);
        assertEquals(Arrays.asList("vvi_hrib_smrkovy__boletus_edulis_1", "vvi_hrib_smrkovy__boletus_edulis_8"), m.Images);
        assertEquals(Arrays.asList("vvt_hrib_smrkovy__boletus_edulis_1", "vvt_hrib_smrkovy__boletus_edulis_8"), m.Thumbnails);
        assertEquals("Nejoblíbenější houba českých lesů.", m.Description);
        assertEquals("Hnědý, 8–20 cm.", m.Cap);
        assertEquals("Rourky bílé, později olivové.", m.Gills);
        assertEquals("Břichatá, se světlou síťkou.", m.Stem);
        assertEquals("Červen až říjen.", m.When);
        assertEquals("Smrkové i listnaté lesy.", m.Where);
        assertEquals("Jedlý, výborný.", m.Eatability);
        assertEquals("Hřib žlučník, který je hořký.", m.Exchange);
        assertEquals("Hřibovité", m.Category);
        assertEquals(Boolean.TRUE, m.properties.get("Top_jedle"));
        assertEquals(Boolean.FALSE, m.properties.get("Jedovata"));
        assertEquals("H", m.getFirstLetter());
        // Ch counts as a single letter, so Choroš gets a first letter of its own.
        assertEquals("Ch", data.getData().get(5).getFirstLetter());

        // An empty value leaves the field unset; loading again replaces the data
        assertNull(data.getData().get(2).Exchange);
        data.load(RuntimeEnvironment.getApplication().getResources());
        assertEquals(11, data.getData().size());
    }

    @Test
    public void filtersApplyOnlyWhileActiveAndCombine() {
        data.addFilter("Lecive", true);
        // The entry is stored but ignored until the filter is switched on.
        assertEquals(11, shown().size());
        data.setFilterActive(true);
        assertEquals(Arrays.asList("Boltcovitka ucho Jidášovo", "Hlíva ústřičná", "Lesklokorka lesklá"), shown());

        // Entries combine: healthy and exotic together leave only Boltcovitka, and after exotic is
        // swapped for not edible, Lesklokorka is the only healthy mushroom left.
        data.addFilter("Exoticke", true);
        assertEquals(Arrays.asList("Boltcovitka ucho Jidášovo"), shown());
        data.removeFilter("Exoticke");
        data.addFilter("Jedla", false);
        assertEquals(Arrays.asList("Lesklokorka lesklá"), shown());

        // Off shows everything and keeps the entries for the next time it is on
        data.setFilterActive(false);
        assertEquals(11, shown().size());
        data.setFilterActive(true);
        assertEquals(Arrays.asList("Lesklokorka lesklá"), shown());

        // The switch stays on, but with no entries all 11 mushrooms show.
        data.clearFilter();
        assertEquals(11, shown().size());

        // A reload while the filter is on shows the reloaded mushrooms
        data.addFilter("Lecive", true);
        assertEquals(3, shown().size());
        // After the reload, getData draws from the returned list rather than from the one loaded
        // before.
        ArrayList<Mushroom> reloaded = data.load(RuntimeEnvironment.getApplication().getResources());
        assertTrue(reloaded.contains(data.getData().get(0)));
    }

    @Test
    public void previousAndNextWrapWithinTheListShown() {
        // In file order, the list shown is Hřib satan, Muchomůrka červená, Muchomůrka zelená.
        data.addFilter("Top_jedovate", true);
        data.setFilterActive(true);

        // Nothing selected: steps from the first
        assertEquals("Muchomůrka červená", data.selectedNextMushroom().Name);
        // With no selection, next acts as if the first mushroom were selected and returns index 1.
        // After zelená it wraps around to Hřib satan, and previous then wraps back to zelená.
        assertEquals("Muchomůrka zelená", data.selectedNextMushroom().Name);
        assertEquals("Hřib satan", data.selectedNextMushroom().Name);
        assertEquals("Muchomůrka zelená", data.selectedPreviousMushroom().Name);
        // The selection is the very object in the list shown, not a copy.
        assertSame(data.getSelectedMushroom(), data.getData().get(2));

        // A selection outside the list shown: previous goes to the last, next to the first
        data.setSelectedMushroom(data.getData().get(0));
        // Hřib satan stays selected while the list changes to the two exotic mushrooms, so it now
        // lies outside the list shown.
        data.clearFilter();
        data.addFilter("Exoticke", true);
        assertEquals("Květnatec Archerův", data.selectedPreviousMushroom().Name);
        // A mushroom that appears in no list behaves the same way for next.
        data.setSelectedMushroom(new Mushroom());
        assertEquals("Boltcovitka ucho Jidášovo", data.selectedNextMushroom().Name);

        // Exotic and top edible share no mushroom, so the list is empty and next returns null.
        data.addFilter("Top_jedle", true);
        assertNull(data.selectedNextMushroom());
    }
}
