/*
 * Holds one mushroom as filled in by Data.loadResource: text fields, image and thumbnail names in
 * file order, and a properties map of yes/no flags. The key constants act both as the XML key
 * names for those flags and as the keys used in properties and in Data's filter.
 */
package cz.galsazo.atlashubfree;

import java.util.ArrayList;
import java.util.HashMap;

public class Mushroom {
    String Name;
    String NameLatin;
    String Description;
    String Cap;
    String Eatability;
    String Gills;
    String Stem;
    String When;
    String Where;
    String Exchange;
    String Category;

    final String keyTopEatable = "Top_jedle";
    final String keyTopPoisonous = "Top_jedovate";
    final String keyExotic = "Exoticke";
    final String keyHealthy = "Lecive";
    final String keyEatable = "Jedla";
    final String keyPoisonous = "Jedovata";
    final String keyRecipe = "Recept";
    final String keyRare = "Vzacna";
    final String keyJanuary = "Leden";
    final String keyFebruary = "Unor";
    final String keyMarch = "Brezen";
    final String keyApril = "Duben";
    final String keyMay = "Kveten";
    final String keyJune = "Cerven";
    final String keyJuly = "Cervenec";
    final String keyAugust = "Srpen";
    final String keySeptember = "Zari";
    final String keyOctober = "Rijen";
    final String keyNovember = "Listopad";
    final String keyDecember = "Prosinec";

    ArrayList<String> Images;
    ArrayList<String> Thumbnails;
    HashMap<String, Boolean> properties;

    public Mushroom() {
        super();

        this.Images = new ArrayList<>();
        this.Thumbnails = new ArrayList<>();
        this.properties = new HashMap<>();
    }

    /**
     * Name must be non-null and at least two characters long. A leading "Ch", in any case, counts
     * as one letter: "Chorosˇ" gives "Ch", and "Hřib" gives "H".
     */
    public String getFirstLetter() {
        // Find first letter of mushroom name
        String firstLetter = this.Name.substring(0, 2);
        if (!firstLetter.equalsIgnoreCase("Ch")) firstLetter = this.Name.substring(0, 1);

        return firstLetter;
    }
}
