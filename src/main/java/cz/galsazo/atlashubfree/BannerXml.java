package cz.galsazo.atlashubfree;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.Xml;
import android.view.View;
import android.widget.ImageButton;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

import org.xmlpull.v1.XmlPullParser;

/**
 * Client of the banner feed. Downloads the banner list (XML) named by R.string.BannerXmlUrl, then
 * the images it names, into the app's private files. Until they have arrived, and when a download
 * fails, the two built-in banners rotate. A tap on the banner opens its link.
 */
public class BannerXml implements FileDownloader.FileDownloaderListener {
    private static final String LIST_FILE = "banners.xml";

    private Activity activity;
    private ImageButton button;
    private ArrayList<Drawable> banners = new ArrayList<>();
    private ArrayList<String> links = new ArrayList<>();
    /**
     * -1 makes the first showNextBanner call, (-1 + 1) % size, show index 0.
     */
    private int current = -1;

    // Banner list entries waiting for their images: private file names and their links
    private ArrayList<String> pendingFiles = new ArrayList<>();
    private ArrayList<String> pendingLinks = new ArrayList<>();

    @SuppressWarnings("deprecation")
    public BannerXml(Activity activity, ImageButton button) {
        this.activity = activity;
        this.button = button;

        // Built-in banners link to the website
        String website = activity.getString(R.string.iCartelWebsite);
        banners.add(activity.getResources().getDrawable(R.drawable.banner_320x50_icartel));
        links.add(website);
        banners.add(activity.getResources().getDrawable(R.drawable.banner_640x100_leshoubeles));
        links.add(website);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BannerXml.this.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(links.get(current))));
            }
        });

        HashMap<String, String> files = new HashMap<>();
        files.put(activity.getString(R.string.BannerXmlUrl), LIST_FILE);
        // The map runs from address to private file name. This listener also receives the later
        // image download.
        new FileDownloader(activity, this, files).execute();
    }

    public void showNextBanner() {
        // banners is never empty: it starts with two, and useImages replaces it only with a
        // non-empty list. With two banners, current runs 0, 1, 0.
        current = (current + 1) % banners.size();
        button.setImageDrawable(banners.get(current));
    }

    @Override
    public void downloadingFinished(HashMap<String, String> filesDownloaded) {
        // The two downloads are told apart by the list's file name among the values. A failed list
        // download ends in useImages, which has nothing pending and so keeps the built-in banners.
        if (filesDownloaded.containsValue(LIST_FILE)) downloadImages();
        else useImages(filesDownloaded);
    }

    /**
     * Reads the list, {@code <banner image="..." link="..."/>} entries whose image is relative to
     * the list's address, and starts downloading the images.
     */
    private void downloadImages() {
        HashMap<String, String> files = new HashMap<>();
        try {
            URL listUrl = new URL(activity.getString(R.string.BannerXmlUrl));
            InputStream input = activity.openFileInput(LIST_FILE);
            XmlPullParser xpp = Xml.newPullParser();
            xpp.setInput(input, null);
            for (int event = xpp.getEventType(); event != XmlPullParser.END_DOCUMENT; event = xpp.next()) {
                if (event != XmlPullParser.START_TAG || !xpp.getName().equals("banner")) continue;
                // Numbering by pendingFiles.size() gives each entry its own file: banner0.img,
                // banner1.img, and so on.
                String file = "banner" + pendingFiles.size() + ".img";
                // A relative image such as "img/a.png" replaces the last path segment of the
                // list's address. Entries with the same image address share one map key, so only
                // the later file name is downloaded.
                files.put(new URL(listUrl, xpp.getAttributeValue(null, "image")).toString(), file);
                pendingFiles.add(file);
                pendingLinks.add(xpp.getAttributeValue(null, "link"));
            }
            input.close();
        } catch (Exception e) {
            // A broken list leaves the built-in banners
            return;
        }
        // A list without banner entries starts no second download.
        if (!files.isEmpty()) new FileDownloader(activity, this, files).execute();
    }

    /** Replaces the built-in banners with those downloaded images that could be read, and shows the first. */
    private void useImages(HashMap<String, String> filesDownloaded) {
        ArrayList<Drawable> newBanners = new ArrayList<>();
        ArrayList<String> newLinks = new ArrayList<>();
        for (int i = 0; i < pendingFiles.size(); i++) {
            String file = pendingFiles.get(i);
            // Indexing by i keeps each image paired with its link. Entries whose file did not
            // arrive are skipped.
            if (!filesDownloaded.containsValue(file)) continue;
            Drawable d = Drawable.createFromPath(activity.getFileStreamPath(file).getPath());
            // createFromPath gives null for a file that is not a readable image.
            if (d == null) continue;
            newBanners.add(d);
            newLinks.add(pendingLinks.get(i));
        }
        if (newBanners.isEmpty()) return;

        // Both lists are replaced together, so banners and links stay the same length and aligned
        // by index.
        banners = newBanners;
        links = newLinks;
        current = -1;
        showNextBanner();
    }
}
