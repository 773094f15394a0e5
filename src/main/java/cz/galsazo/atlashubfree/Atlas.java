/*
 * Builds the home screen: it tints the title bar, loads the shared Data singleton from the app
 * resources, and wires the menu buttons to other activities. The category buttons pass state to
 * AtlasList through Data rather than the intent: each sets the filter on Data before startActivity
 * and sends only a label resource ID as the "ActivityLabel" extra. The help and info buttons leave
 * the filter untouched. A BannerXml is built last in onCreate, and onResume, which runs after
 * onCreate, advances it to the next banner.
 */
package cz.galsazo.atlashubfree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewParent;
import android.widget.Button;
import android.widget.ImageButton;

public class Atlas extends Activity {
	/**
	 * Assigned only at the end of onCreate; onResume reads it without a null check, so creation
	 * must stay in onCreate.
	 */
	BannerXml bannerXml;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atlas);
        
        setTitleColor(this.getResources().getColor(R.color.TitleBar_TextColor));
        // The title view's parent gets the background colour; if the window has no title view or
        // its parent is not a View, only the text colour changes.
        View titleView = getWindow().findViewById(android.R.id.title);        
        if (titleView != null) {
            ViewParent parent = titleView.getParent();
            if (parent != null && (parent instanceof View)) {
            	View parentView = (View)parent;
            	parentView.setBackgroundColor(this.getResources().getColor(R.color.TitleBar_BackgroundColor));
            }
        }
        
        // Make sure the application data is loaded
        Data.getInstance().load(getResources());

        Button btn;
        
        // TopJedle button
        btn = (Button)findViewById(R.id.Atlas_Button_TopJedle);
        // A null background drops the platform's default button frame, so only the layout's own
        // content shows.
        btn.setBackgroundDrawable(null);
        btn.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				Intent I = new Intent(Atlas.this, AtlasList.class);
				// The extra is an int string resource ID, not the text itself, so the receiver
				// must resolve it.
				I.putExtra("ActivityLabel", R.string.ActivityLabel_TopJedle);
				
				// Clearing first keeps a filter from an earlier category from combining with this
				// one; the filter must be complete and active before startActivity so the list
				// sees it.
				Data.getInstance().clearFilter();
				Data.getInstance().addFilter("Top_jedle", true);				
				Data.getInstance().setFilterActive(true);
				
				startActivity(I);
			}
		});

        // TopJedovate button
        btn = (Button)findViewById(R.id.Atlas_Button_TopJedovate);
        btn.setBackgroundDrawable(null);
        btn.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				Intent I = new Intent(Atlas.this, AtlasList.class);
				I.putExtra("ActivityLabel", R.string.ActivityLabel_TopJedovate);

				Data.getInstance().clearFilter();
				Data.getInstance().addFilter("Top_jedovate", true);				
				Data.getInstance().setFilterActive(true);

				startActivity(I);
			}
		});
        
        // Zdrave button
        btn = (Button)findViewById(R.id.Atlas_Button_Zdrave);
        btn.setBackgroundDrawable(null);
        btn.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				Intent I = new Intent(Atlas.this, AtlasList.class);
				I.putExtra("ActivityLabel", R.string.ActivityLabel_Zdrave);

				Data.getInstance().clearFilter();
				Data.getInstance().addFilter("Lecive", true);
				Data.getInstance().setFilterActive(true);

				startActivity(I);
			}
		});
        
        // AtlasHub button
        btn = (Button)findViewById(R.id.Atlas_Button_AtlasHub);
        btn.setBackgroundDrawable(null);
        btn.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				Intent I = new Intent(Atlas.this, AtlasList.class);
				I.putExtra("ActivityLabel", R.string.ActivityLabel_Atlas);
				
				// The filter is switched off but not cleared; each category button clears it
				// before adding its own, so the stale entries do no harm there.
				Data.getInstance().setFilterActive(false);
				
				startActivity(I);
			}
		});
        
        // Exoticke button
        btn = (Button)findViewById(R.id.Atlas_Button_Exoticke);
        btn.setBackgroundDrawable(null);
        btn.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				Intent I = new Intent(Atlas.this, AtlasList.class);
				I.putExtra("ActivityLabel", R.string.ActivityLabel_Exoticke);

				Data.getInstance().clearFilter();
				Data.getInstance().addFilter("Exoticke", true);
				Data.getInstance().setFilterActive(true);

				startActivity(I);
			}
		});
        
        // FirstAid button
        btn = (Button)findViewById(R.id.Atlas_Button_PrvniPomoc);
        btn.setBackgroundDrawable(null);
        btn.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				// Help opens a different activity and leaves the Data filter as it was.
				Intent I = new Intent(Atlas.this, AtlasHelp.class);
				I.putExtra("ActivityLabel", R.string.ActivityLabel_Help);
				startActivity(I);
			}
		});

        
        // Info button
        btn = (Button)findViewById(R.id.Atlas_Button_Info);
        btn.setBackgroundDrawable(null);
        btn.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				Intent I = new Intent(Atlas.this, AtlasInfo.class);
				I.putExtra("ActivityLabel", R.string.ActivityLabel_Info);
				startActivity(I);
			}
		});        
        
        
        // AtlasHub left and right buttons
        btn = (Button)findViewById(R.id.Atlas_Button_AtlasHub_Left);
        // These two buttons only lose their background here; no click listener is set on them in
        // this class.
        btn.setBackgroundDrawable(null);    
        btn = (Button)findViewById(R.id.Atlas_Button_AtlasHub_Right);
        btn.setBackgroundDrawable(null);        
        
        // Banner
        ImageButton imgBtn = (ImageButton)findViewById(R.id.Atlas_Button_Banner);
        bannerXml = new BannerXml(this, imgBtn);
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();    	
    	// Called on every return to this screen as well as after onCreate, so the banner changes
    	// each time the screen comes back into view.
    	bannerXml.showNextBanner();
    }
}
