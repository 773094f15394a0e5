package cz.galsazo.atlashubfree;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ImageView;

/**
 * Shows one mushroom photo over the whole screen; its drawable id comes in the "ImageResourceID"
 * extra.
 */
public class FullscreenImage extends Activity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fullscreen_image);

        ImageView image = (ImageView)findViewById(R.id.FullscreenImage_ImageView);
        // A missing extra gives 0 rather than a drawable id.
        image.setImageResource(getIntent().getIntExtra("ImageResourceID", 0));
    }
}
