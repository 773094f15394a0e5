package cz.galsazo.atlashubfree;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AtlasTest {
    @Test
    public void startsFromLauncher() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("cz.galsazo.atlashubfree");
        Atlas atlas = Robolectric.buildActivity(Atlas.class, launch).setup().get();
        assertEquals(11, Data.getInstance().getData().size());
        assertEquals("Top jedlé", ((Button) atlas.findViewById(R.id.Atlas_Button_TopJedle)).getText().toString());
    }
}
