package cz.galsazo.atlashubfree;

import android.content.Context;
import android.os.AsyncTask;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

public class FileDownloader extends AsyncTask<Void, Void, Void> {
    private static final boolean LOG = false;

    private Context context;
    private HashMap<String, String> filesToDownload;
    private HashMap<String, String> filesDownloaded;
    private FileDownloaderListener listener;

    public FileDownloader(Context context, FileDownloaderListener listener, HashMap<String, String> filesToDownload) {
        super();

        this.context = context;
        this.listener = listener;
        this.filesToDownload = filesToDownload;
        this.filesDownloaded = new HashMap<>();
    }

    @Override
    protected Void doInBackground(Void... params) {
        // Each source URL maps to its target file name. Failures are skipped so the other files
        // still download.
        for (Map.Entry<String, String> entry : this.filesToDownload.entrySet()) {
            String sourcePath = entry.getKey();
            String targetPath = entry.getValue();

            // Only successful downloads are reported. The listener sees a subset of the request,
            // and an empty map if all fail.
            if (downloadFile(sourcePath, targetPath)) filesDownloaded.put(sourcePath, targetPath);
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void val) {
        // Runs on the UI thread after the background work ends; with no listener the result is
        // dropped.
        if (listener != null) listener.downloadingFinished(filesDownloaded);
    }

    private boolean downloadFile(String source, String destination) {
        // A null source or target counts as a failed download.
        if (source == null || destination == null) return false;

        InputStream input = null;
        FileOutputStream output = null;
        try {
            // Get url of source file
            URL url = new URL(source);
            // Create a connection to the server
            URLConnection connection = url.openConnection();
            // Start connection
            connection.connect();

            // Source stream and target file
            input = connection.getInputStream();
            // Target names are file names in the app's private storage and overwrite any existing
            // file.
            output = context.openFileOutput(destination, Context.MODE_PRIVATE);

            // Read file by chunks and store it on device
            byte[] data = new byte[1024];
            int count;

            // Copies 1024-byte chunks until the stream reports no more data.
            while ((count = input.read(data)) > 0)
                output.write(data, 0, count);

            // Close stream
            input.close();
            output.close();
            return true;
        } catch (MalformedURLException e) {
            // Bad file name, download failed
        } catch (FileNotFoundException e) {
            // File does not exist, download failed
        } catch (Exception e) {
            // Any other error, download failed
        } finally {
            // Closes the streams that an error left open; closing again after success is harmless.
            try { if (input != null) input.close(); } catch (IOException e) { }
            try { if (output != null) output.close(); } catch (IOException e) { }
        }

        // Any exception ends up here as a failed download. A partly written target file may
        // remain.
        return false;
    }

    interface FileDownloaderListener {
        public void downloadingFinished(HashMap<String, String> filesDownloaded);
    }
}
