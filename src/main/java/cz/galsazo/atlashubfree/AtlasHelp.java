/*
 * Builds the help screen. The title comes from the launching intent's "ActivityLabel" extra, and
 * the help text is rendered from HTML. The phone number part depends on whether the device can
 * make calls. If it can, three buttons each open a Yes/No dialog, and Yes starts ACTION_DIAL with
 * a tel: URI. That opens the dialer with the number filled in and places no call itself. If it
 * cannot, the buttons are hidden and a fuller text listing the numbers is shown instead.
 */
package cz.galsazo.atlashubfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AtlasHelp extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.atlas_help);

    // Kontrola zda je povolen telefonni modul
    boolean hasTelephony = getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY);
    TelephonyManager manager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    boolean hasPhoneModule = manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE ;

    // The bundle is used without a null check, so this activity must be started with extras.
    // Without the "ActivityLabel" key, the default help label is used.
    Bundle extras = getIntent().getExtras();
    int titleId = extras.getInt("ActivityLabel", R.string.ActivityLabel_Help);
    setTitle(titleId);

    setTitleColor(getResources().getColor(R.color.TitleBar_TextColor));

    View titleView = getWindow().findViewById(android.R.id.title);
    if (titleView != null) {
    ViewParent parent = titleView.getParent();
    if (parent != null && (parent instanceof View)) {
    View parentView = (View) parent;
    parentView.setBackgroundColor(getResources().getColor(R.color.TitleBar_BackgroundColor));
    }
    }
    // Kept for the dialog builders, because inside the listeners "this" is the listener, not the
    // activity.
    final AtlasHelp help = this;

    // Hlavni popis
    TextView helpTitle = (TextView) findViewById(R.id.AtlasHelp_TitleText);
    helpTitle.setText(R.string.AtlasHelp_Title);
    String helpString = this.getString(R.string.AtlasHelp_Text);
    TextView helpText = (TextView) findViewById(R.id.AtlasHelp_Text);
    helpText.setText(Html.fromHtml(helpString));

    // Texty pro tlacitka volani

    Button callToxicology1Button = (Button)findViewById(R.id.AtlasHelp_ToxicologyCall1);
    // The button labels come from display string resources. The numbers actually dialed come from
    // separate resources, so the two must be kept in step.
    callToxicology1Button.setText(R.string.AtlasHelp_ToxicologyPhoneNumber1);

    Button callToxicology2Button = (Button)findViewById(R.id.AtlasHelp_ToxicologyCall2);
    callToxicology2Button.setText(R.string.AtlasHelp_ToxicologyPhoneNumber2);

    Button callEmergencyButton = (Button)findViewById(R.id.AtlasHelp_EmergencyCall);
    callEmergencyButton.setText(R.string.AtlasHelp_EmergencyService);
    // Only in this branch do the buttons get listeners. In the other branch they are hidden and
    // stay inert.
    if (hasPhoneModule && hasTelephony) {
        String s = this.getString(R.string.AtlasHelp_TextPhoneNumbersTitle);
        TextView textView = (TextView)findViewById(R.id.AtlasHelp_TextPhoneNumbers);
        textView.setText(Html.fromHtml(s));

        // Each tap builds a fresh listener and dialog. Only the positive button acts.
        callEmergencyButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                // The "tel:" scheme makes Uri.parse yield a URI that ACTION_DIAL
                                // opens in the dialer.
                                String number = "tel:" + getString(R.string.EmergencyPhoneNumber);
                                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(number));
                                startActivity(callIntent);
                                break;

                            // No simply lets the dialog close.
                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(help);
                builder.setMessage(R.string.AtlasHelp_CallEmergencyService).setPositiveButton(R.string.Text_Yes,
                    dialogClickListener).setNegativeButton(R.string.Text_No, dialogClickListener).show();
            }
        });

        // Same confirm-then-dial pattern as the emergency button, but with the toxicology message
        // and the first toxicology number.
        callToxicology1Button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                String number = "tel:" + getString(R.string.ToxicologyPhoneNumber1);
                                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(number));
                                startActivity(callIntent);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(help);
                builder.setMessage(R.string.AtlasHelp_CallToxicology).setPositiveButton(R.string.Text_Yes,
                    dialogClickListener).setNegativeButton(R.string.Text_No, dialogClickListener).show();
            }
        });
        // Shows the same confirmation message as the first toxicology button. Only the dialed
        // number differs.
        callToxicology2Button.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        switch (which){
                            case DialogInterface.BUTTON_POSITIVE:
                                String number = "tel:" + getString(R.string.ToxicologyPhoneNumber2);
                                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(number));
                                startActivity(callIntent);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(help);
                builder.setMessage(R.string.AtlasHelp_CallToxicology).setPositiveButton(R.string.Text_Yes,
                    dialogClickListener).setNegativeButton(R.string.Text_No, dialogClickListener).show();
            }
        });
    } else {
        // Seznam telefonnich cisel v texte
        String s = this.getString(R.string.AtlasHelp_TextPhoneNumbersFull);
        // Without telephony, this fuller text takes the place of the short title above the
        // buttons.
        TextView textView = (TextView)findViewById(R.id.AtlasHelp_TextPhoneNumbers);
        textView.setText(Html.fromHtml(s));

        // Skryti telefonni tlacitek a jejich popisku
        callEmergencyButton.setVisibility(View.GONE);
        // The two toxicology buttons are hidden together through their shared frame. The emergency
        // button is hidden on its own.
        RelativeLayout toxFrame = (RelativeLayout)findViewById(R.id.AtlasHelp_ToxicologyButtonsFrame);
        toxFrame.setVisibility(View.GONE);
    }
    }
}
