/*
 * Shows the about screen. The title comes from the launching intent's "ActivityLabel" extra, and
 * an HTML warning text is displayed. A logo button and an email button each open a Yes/No dialog
 * first; the No button takes no action. Yes on the logo opens the website URL from resources with
 * ACTION_VIEW. Yes on email opens an app chooser for a plain-text ACTION_SEND, with the recipient,
 * subject and body filled in from resources.
 */
package cz.galsazo.atlashubfree;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

public class AtlasInfo extends Activity {
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atlas_info);

        // The bundle is used without a null check, so this activity must be started with extras.
        // Without the "ActivityLabel" key, the default info label is used.
        Bundle extras = getIntent().getExtras();
        int titleId = extras.getInt("ActivityLabel", R.string.ActivityLabel_Info);
        setTitle(titleId);

        setTitleColor(getResources().getColor(R.color.TitleBar_TextColor));

        View titleView = getWindow().findViewById(android.R.id.title);
        if (titleView != null)
        {
            ViewParent parent = titleView.getParent();
            if (parent != null && (parent instanceof View))
            {
                View parentView = (View)parent;
                parentView.setBackgroundColor(getResources().getColor(R.color.TitleBar_BackgroundColor));
            }
        }

        TextView warning = (TextView)findViewById(R.id.AtlasInfo_Warning);        
        // The warning string is stored as HTML and rendered into styled text.
        warning.setText(Html.fromHtml(getString(R.string.AtlasInfo_Warning)));

        ImageButton webButton = (ImageButton)findViewById(R.id.AtlasInfo_Logo);

        // Kept for the dialog builders, because inside the listeners "this" is the listener, not
        // the activity.
        final AtlasInfo info = this;

        webButton.setOnClickListener(new View.OnClickListener() {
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
                            	// The address comes from a string resource. Whatever app handles
                            	// ACTION_VIEW for that URI opens it.
                            	Intent webIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.iCartelWebsite)));
                            	startActivity(webIntent);
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };

              AlertDialog.Builder builder = new AlertDialog.Builder(info);
              builder.setMessage(R.string.AtlasInfo_GoToWeb)
                  .setPositiveButton(R.string.Text_Yes, dialogClickListener)
                  .setNegativeButton(R.string.Text_No, dialogClickListener)
                  .show();
            }
        });
                
        Button emailButton = (Button)findViewById(R.id.AtlasInfo_Email);
        emailButton.setOnClickListener(new View.OnClickListener() {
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
                            	Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                            	// With the plain-text type set, the chooser offers apps that
                            	// accept text shares, not only email clients.
                            	emailIntent.setType("text/plain");                            	
                            	// EXTRA_EMAIL expects an array of addresses, even for a single
                            	// recipient.
                            	emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { getString(R.string.iCartelEmail) });
                            	emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.iCartelEmailSubject));
                            	emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, getString(R.string.iCartelEmailText));
                            	// The chooser asks the user each time which app to use. Its title
                            	// reuses the same string as the confirmation message.
                            	startActivity(Intent.createChooser(emailIntent, getString(R.string.AtlasInfo_SendEmail)));
                                break;

                            case DialogInterface.BUTTON_NEGATIVE:
                                //No button clicked
                                break;
                        }
                    }
                };

              AlertDialog.Builder builder = new AlertDialog.Builder(info);
              builder.setMessage(R.string.AtlasInfo_SendEmail)
                  .setPositiveButton(R.string.Text_Yes, dialogClickListener)
                  .setNegativeButton(R.string.Text_No, dialogClickListener)
                  .show();
            }
        });
        
    }
}
