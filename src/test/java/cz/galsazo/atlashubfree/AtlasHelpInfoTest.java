/*
 * Robolectric tests of the first-aid and info screens, each reached by tapping its main menu
 * button on a freshly built Atlas. Every call, link or mail sits behind a yes/no dialog; the tests
 * answer it and check the intent that was started, or that none was started after a no. The
 * first-aid screen depends on the telephony feature, which the tests switch on the package
 * manager's shadow. With telephony, three numbers can be dialled; without it, the numbers appear
 * as text and the call buttons are gone.
 */
package cz.galsazo.atlashubfree;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class AtlasHelpInfoTest {
    /** From the app's start: taps a main menu button and opens the screen that it starts. */
    private static <T extends Activity> T open(Class<T> screen, int buttonId) {
        Atlas atlas = Robolectric.buildActivity(Atlas.class, AtlasTest.launchIntent()).setup().get();
        atlas.findViewById(buttonId).performClick();
        // The intent that Atlas started is replayed, so the screen is built exactly as the button
        // asked.
        return Robolectric.buildActivity(screen, shadowOf(atlas).getNextStartedActivity()).setup().get();
    }

    /** Taps the view, answers the question, and returns what that started. */
    private static Intent answer(Activity activity, int viewId, int dialogButton) {
        activity.findViewById(viewId).performClick();
        // This takes the latest dialog shown anywhere, so the click above must have opened one, or
        // an older dialog would be answered.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(dialogButton).performClick();
        // Running the work posted to the main thread makes sure any activity start has happened
        // before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        // Null when the answer started nothing, which the asserts after a no rely on.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void helpWithTelephonyDialsEachNumberOnYes() {
        // The feature is set before the screen is built, since the second test shows that the
        // screen's layout depends on it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        AtlasHelp help = open(AtlasHelp.class, R.id.Atlas_Button_PrvniPomoc);
        assertEquals("První pomoc", help.getTitle().toString());
        assertEquals("Otrava houbami", text(help, R.id.AtlasHelp_TitleText));
        assertTrue(text(help, R.id.AtlasHelp_Text).contains("ihned vyhledejte lékaře"));
        assertEquals("Důležitá telefonní čísla:", text(help, R.id.AtlasHelp_TextPhoneNumbers));

        // Yes on each of the three buttons dials that button's own number; the action is checked
        // once, as ACTION_DIAL.
        assertEquals("tel:155", answer(help, R.id.AtlasHelp_EmergencyCall, DialogInterface.BUTTON_POSITIVE).getDataString());
        Intent dial = answer(help, R.id.AtlasHelp_ToxicologyCall1, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+420224919293", dial.getDataString());
        assertEquals("tel:+420224915402", answer(help, R.id.AtlasHelp_ToxicologyCall2, DialogInterface.BUTTON_POSITIVE).getDataString());
        assertNull(answer(help, R.id.AtlasHelp_EmergencyCall, DialogInterface.BUTTON_NEGATIVE));
    }

    @Test
    public void helpWithoutTelephonyShowsTheNumbersAsText() {
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        AtlasHelp help = open(AtlasHelp.class, R.id.Atlas_Button_PrvniPomoc);
        String numbers = text(help, R.id.AtlasHelp_TextPhoneNumbers);
        // In the text the digits are grouped with spaces, unlike in the tel: URIs dialled above.
        assertTrue(numbers.contains("155") && numbers.contains("224 919 293") && numbers.contains("224 915 402"));
        assertEquals(View.GONE, help.findViewById(R.id.AtlasHelp_EmergencyCall).getVisibility());
        assertEquals(View.GONE, help.findViewById(R.id.AtlasHelp_ToxicologyButtonsFrame).getVisibility());
    }

    @Test
    public void infoOpensTheWebsiteAndTheMailChooserOnYes() {
        AtlasInfo info = open(AtlasInfo.class, R.id.Atlas_Button_Info);
        assertEquals("Info", info.getTitle().toString());
        assertTrue(text(info, R.id.AtlasInfo_Warning).startsWith("Upozornění: Atlas slouží jen pro poučení."));

        // Yes on the logo opens the website with ACTION_VIEW.
        Intent web = answer(info, R.id.AtlasInfo_Logo, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals("https://www.example.com/", web.getDataString());
        assertNull(answer(info, R.id.AtlasInfo_Logo, DialogInterface.BUTTON_NEGATIVE));

        // Yes on the mail question wraps an ACTION_SEND in a chooser, so the user picks the mail
        // app; the address, subject and greeting travel as extras.
        Intent chooser = answer(info, R.id.AtlasInfo_Email, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("atlas@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Houbařský atlas", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Dobrý den,", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertNull(answer(info, R.id.AtlasInfo_Email, DialogInterface.BUTTON_NEGATIVE));
    }
}
