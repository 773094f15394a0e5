/*
 * Holds one shared, lazily created store with the mushrooms parsed from two XML resources, an
 * optional filter, and the currently selected mushroom. The filter maps property keys to Boolean
 * values, and a mushroom passes only if every entry matches its own property. Filtering is lazy:
 * load and any filter edit only set filterChanged, and the filtered list is rebuilt on the next
 * getData or setFilterActive(true) call while the filter is active. The previous/next selection
 * methods walk whichever list getData returns, wrapping around at both ends, so load must run
 * before they have anything to show.
 */
package cz.galsazo.atlashubfree;

import android.content.res.Resources;
import android.content.res.XmlResourceParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.ListIterator;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class Data {
    /**
     * Created on the first getInstance call and then returned to every caller.
     */
    private static Data instance;

    // DB data
    private ArrayList<Mushroom> mushrooms;

    // Filtered data
    private ArrayList<Mushroom> filteredMushrooms;
    /**
     * Values must be Boolean, because filterData casts each one before comparing it.
     */
    private HashMap<String, Object> filter;
    private Boolean filterActive;
    /**
     * Set by load and by every filter edit; filterData rebuilds filteredMushrooms only while this
     * is true.
     */
    private Boolean filterChanged;

    // Currently selected mushroom
    private Mushroom currentMushroom;

    /**
     * Fields are set in getInstance rather than here.
     */
    private Data() {
        super();
    }

    /**
     * Synchronized so that two threads calling at the same moment cannot each create their own
     * instance.
     */
    public static synchronized Data getInstance() {
        // Create instance if it does not exist
        if (instance == null) {
            instance = new Data();
            instance.mushrooms = new ArrayList<>();
            instance.filteredMushrooms = new ArrayList<>();
            instance.filter = new HashMap<>();
            instance.filterActive = false;
            instance.filterChanged = false;
            instance.currentMushroom = null;
        }

        return instance;
    }

    /**
     * Returns the internal list itself, not a copy, so the caller sees later reloads and rebuilds
     * of the filter.
     */
    public ArrayList<Mushroom> getData() {
        if (!this.filterActive) return this.mushrooms;

        this.filterData();

        return this.filteredMushrooms;
    }

    /**
     * Keeps a mushroom only if each filter key maps to the same value in its properties; an empty
     * filter keeps every mushroom. For example, with the filter {Jedla: true, Srpen: true}, a
     * mushroom edible in August stays and one missing the Srpen key is dropped.
     */
    public void filterData() {
        if (!this.filterChanged) return;
        // The flag is cleared first, so later calls skip the work until the filter or the data
        // changes again.
        this.filterChanged = false;

        // Clear previously filtered data
        this.filteredMushrooms.clear();

        // Na základě načteného filtru převylovat pole
        ListIterator<Mushroom> iterator = this.mushrooms.listIterator();
        while (iterator.hasNext()) {
            Mushroom h = iterator.next();

            // Vyfiltruj houbu?
            Boolean filtered = false;

            // Projdi vsechny filtry
            for (Map.Entry<String, Object> entry : this.filter.entrySet()) {
                String f_key = entry.getKey();
                Boolean f_value = (Boolean) entry.getValue();
                Boolean h_value = h.properties.get(f_key);
                // A property the mushroom lacks comes back as null, which never equals a Boolean
                // filter value, so that mushroom is dropped.
                if (h_value != f_value) filtered = true;
            }

            // Pridej do filtrovaneho pole
            if (!filtered) this.filteredMushrooms.add(h);
        }
    }

    /**
     * Parses houby1 and then houby2 into the one list, so the list order follows the files and
     * then the order of the entries within each file.
     */
    public ArrayList<Mushroom> load(Resources resources) {
        // Clear current data
        this.mushrooms.clear();
        // The filtered list holds the old objects, so it is rebuilt on the next filtering.
        this.filterChanged = true;

        // Load data from resource files
        this.loadResource(resources, R.xml.houby1);
        this.loadResource(resources, R.xml.houby2);

        return mushrooms;
    }

    /**
     * Each dict element becomes one Mushroom, which is appended to the shared list when its
     * closing tag is reached. Returns the whole shared list, not just this file's entries. On a
     * parse or read error the stack trace is printed and parsing stops, but mushrooms added before
     * the error stay in the list.
     */
    private ArrayList<Mushroom> loadResource(Resources resources, int xml)
    {
        // Load files and add to output array
        XmlResourceParser xpp = null;
        String lastTag = null;
        String lastName = null;

        // Init object which is going to be added to array
        Mushroom h = null;

        try {
            xpp = resources.getXml(xml);
            // Steps past the start of the document so the loop begins at the first real event.
            xpp.next();

            // Loop through all xml elements
            int eventType = xpp.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG:
                        lastTag = xpp.getName();
                        // Text met before the first dict, while h is null, is ignored.
                        if (lastTag.equals("dict")) h = new Mushroom();
                        break;
                    case XmlPullParser.END_TAG:
                        // Mushrooms are added only when a dict closes, so a dict still open when
                        // an error stops parsing is not added.
                        if (xpp.getName().equals("dict") && h != null) {
                            this.mushrooms.add(h);
                            h = null;
                        }
                        // Reset so text after a closing tag is not taken as belonging to that tag.
                        lastTag = null;
                        break;
                    case XmlPullParser.TEXT:
                        if (h != null) {
                            // Text under a key tag names the value that follows. Any other text is
                            // assigned by that name: plain fields are set, the numbered Image and
                            // Thumb keys append in file order, flag keys store true unless the
                            // text is exactly "0" (so "1" gives true), and unknown names are
                            // ignored.
                            if (lastTag.equals("key")) {
                                // Store name which we will need to know when adding content
                                lastName = xpp.getText();
                            } else {
                                // Add content to object attribute otherwise
                                if (lastName.equals("Name"))
                                    h.Name = xpp.getText();
                                else if (lastName.equals("Latin"))
                                    h.NameLatin = xpp.getText();
                                else if (lastName.equals("Image") || lastName.equals("Image1") || lastName.equals("Image2") || lastName.equals("Image3") || lastName.equals("Image4"))
                                    h.Images.add(xpp.getText());
                                else if (lastName.equals("Thumb") || lastName.equals("Thumb1") || lastName.equals("Thumb2") || lastName.equals("Thumb3") || lastName.equals("Thumb4"))
                                    h.Thumbnails.add(xpp.getText());
                                else if (lastName.equals("Charakter"))
                                    h.Description = xpp.getText();
                                else if (lastName.equals("Klobouk"))
                                    h.Cap = xpp.getText();
                                else if (lastName.equals("Rourky"))
                                    h.Gills = xpp.getText();
                                else if (lastName.equals("Noha"))
                                    h.Stem = xpp.getText();
                                else if (lastName.equals("Obdobi"))
                                    h.When = xpp.getText();
                                else if (lastName.equals("Vyskyt"))
                                    h.Where = xpp.getText();
                                else if (lastName.equals("Jedlost"))
                                    h.Eatability = xpp.getText();
                                else if (lastName.equals("Zamena"))
                                    h.Exchange = xpp.getText();
                                else if (lastName.equals("Razeni"))
                                    h.Category = xpp.getText();
                                else if (lastName.equals(h.keyTopEatable))
                                    h.properties.put(h.keyTopEatable, !xpp.getText().equals("0"));
                                else if (lastName.equals(h.keyTopPoisonous))
                                    h.properties.put(h.keyTopPoisonous, !xpp.getText().equals("0"));
                                else if (lastName.equals(h.keyExotic))
                                    h.properties.put(h.keyExotic, !xpp.getText().equals("0"));
                                else if (lastName.equals(h.keyHealthy))
                                    h.properties.put(h.keyHealthy, !xpp.getText().equals("0"));
                                else if (lastName.equals(h.keyEatable))
                                    h.properties.put(h.keyEatable, !xpp.getText().equals("0"));
                                else if (lastName.equals(h.keyPoisonous))
                                    h.properties.put(h.keyPoisonous, !xpp.getText().equals("0"));
                                else if (lastName.equals(h.keyRecipe))
                                    h.properties.put(h.keyRecipe, !xpp.getText().equals("0"));
                                else if (lastName.equals(h.keyRare))
                                    h.properties.put(h.keyRare, !xpp.getText().equals("0"));
                                else if (lastName.equals(h.keyJanuary))
                                    h.properties.put(h.keyJanuary, !xpp.getText().equals("0"));
                                else if (lastName.equals(h.keyFebruary))
                                    h.properties.put(h.keyFebruary, !xpp.getText().equals("0"));
                                else if (lastName.equals(h.keyMarch))
                                    h.properties.put(h.keyMarch, !xpp.getText().equals("0"));
                                else if (lastName.equals(h.keyApril))
                                    h.properties.put(h.keyApril, !xpp.getText().equals("0"));
                                else if (lastName.equals(h.keyMay))
                                    h.properties.put(h.keyMay, !xpp.getText().equals("0"));
                                else if (lastName.equals(h.keyJune))
                                    h.properties.put(h.keyJune, !xpp.getText().equals("0"));
                                else if (lastName.equals(h.keyJuly))
                                    h.properties.put(h.keyJuly, !xpp.getText().equals("0"));
                                else if (lastName.equals(h.keyAugust))
                                    h.properties.put(h.keyAugust, !xpp.getText().equals("0"));
                                else if (lastName.equals(h.keySeptember))
                                    h.properties.put(h.keySeptember, !xpp.getText().equals("0"));
                                else if (lastName.equals(h.keyOctober))
                                    h.properties.put(h.keyOctober, !xpp.getText().equals("0"));
                                else if (lastName.equals(h.keyNovember))
                                    h.properties.put(h.keyNovember, !xpp.getText().equals("0"));
                                else if (lastName.equals(h.keyDecember))
                                    h.properties.put(h.keyDecember, !xpp.getText().equals("0"));
                                // Cleared so that each key supplies at most one value.
                                lastName = null;
                            }
                        }
                        break;
                    case XmlPullParser.START_DOCUMENT:
                        break;
                }
                eventType = xpp.next();
            }
        } catch (XmlPullParserException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        } finally {
            // The parser is closed on success and on error alike.
            if (xpp != null) xpp.close();
        }

        return mushrooms;
    }

    public void setSelectedMushroom(Mushroom data) {
        this.currentMushroom = data;
    }

    public Mushroom getSelectedMushroom() {
        return this.currentMushroom;
    }

    /**
     * Moves back one place in the list getData returns, wrapping from the first item to the last.
     * With three items and the selection at index 0, the result is index 2. A null selection
     * counts as the first item, so the result is the last one. An empty list clears the selection
     * and returns null.
     */
    public Mushroom selectedPreviousMushroom() {
        ArrayList<Mushroom> houby = this.getData();

        if (houby.size() == 0) {
            this.currentMushroom = null;
        } else {
            if(this.currentMushroom == null) this.currentMushroom = houby.get(0);

            // Mushroom does not override equals, so this finds the same object. It gives -1 when
            // the selection was filtered out, and the wrap then lands on the last item.
            int index = houby.indexOf(this.currentMushroom);
            index--;
            if(index < 0) index = houby.size() - 1;
            this.currentMushroom = houby.get(index);
        }

        return this.currentMushroom;
    }

    /**
     * Moves forward with wrap-around: from the last of three items back to index 0. A null
     * selection counts as the first item, so the result is the second one, or the first if there
     * is only one. A selection that was filtered out gives -1, which becomes 0, the first item.
     */
    public Mushroom selectedNextMushroom() {
        ArrayList<Mushroom> houby = this.getData();

        if (houby.size() == 0) {
            this.currentMushroom = null;
        } else {
            if(this.currentMushroom == null) this.currentMushroom = houby.get(0);

            int index = houby.indexOf(this.currentMushroom);
            index++;
            if(index >= houby.size()) index = 0;
            this.currentMushroom = houby.get(index);
        }

        return this.currentMushroom;
    }

    public Boolean isFilterActive() {
        return this.filterActive;
    }

    /**
     * Turning the filter on rebuilds the list at once if it is out of date; turning it off keeps
     * filteredMushrooms as it is.
     */
    public void setFilterActive(Boolean filterState) {
        this.filterActive = filterState;

        if (this.filterActive) this.filterData();
    }

    /**
     * Replaces any earlier value for the key; the effect shows on the next rebuild.
     */
    public void addFilter(String key, Object value) {
        this.filter.put(key, value);
        this.filterChanged = true;
    }

    public Object getFilter(String key) {
        return this.filter.get(key);
    }

    public void removeFilter(String key) {
        this.filter.remove(key);
        this.filterChanged = true;
    }

    /**
     * With no entries, every mushroom passes the next rebuild.
     */
    public void clearFilter() {
        this.filter.clear();
        this.filterChanged = true;
    }
}
