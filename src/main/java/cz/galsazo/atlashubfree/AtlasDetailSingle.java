/*
 * Shows the detail page of one mushroom. onCreate takes the selected mushroom from the Data
 * singleton and hands the content view to populateView, which fills in the names, a main photo, up
 * to three thumbnails, an HTML text built from the description sections, and up to four property
 * symbols. Every touch first passes through a SimpleGestureFilter. A left or right swipe moves the
 * Data selection forward or back, frees the four image buttons' bitmaps with recycleView, and then
 * refills the same view. Tapping an image that has a full-size drawable opens FullscreenImage with
 * that drawable's resource id.
 */
package cz.galsazo.atlashubfree;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class AtlasDetailSingle extends Activity implements SimpleGestureFilter.SimpleGestureListener {
	
	/**
	 * Created at the end of onCreate. dispatchTouchEvent uses it without a check, so it must exist
	 * before any touch arrives.
	 */
	private SimpleGestureFilter detector;
	
	/**
	 * Only the recipe symbol in populateView reads this flag. While it is false, that symbol is
	 * never placed.
	 */
	Boolean RecipeEnabled = false;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {    
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.atlas_detail);
        
        // The title view may be missing from the window, so it is looked up and null-checked. If
        // it exists, its parent takes the title bar background colour.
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
        
        // Fill the information
        Data data = Data.getInstance();
        // The selection may be null. populateView then shows an empty frame and clears the symbols
        // and text.
        Mushroom m = data.getSelectedMushroom();
        
        View v = findViewById(android.R.id.content);
        // The view is filled before the gesture filter exists, so no swipe can repopulate it while
        // it is half built.
        populateView(v, m);
        
        detector = new SimpleGestureFilter(this,this);
    }    
    
    @Override
    public void onDestroy()
    {
    	super.onDestroy();
    	
    	View v = findViewById(android.R.id.content);
    	// Frees the bitmaps the image buttons decoded for themselves. The buttons are cleared
    	// first, so none is left drawing a recycled bitmap.
    	recycleView(v);
    }
    
    /**
     * Refills an already inflated detail view in place, and works for both the first fill and
     * later swipes. A null view does nothing.
     */
    public void populateView(View view, Mushroom m)
    {    
        if (view != null)
        {
        	Display display = getWindowManager().getDefaultDisplay();
        	Integer height = display.getHeight();
            
            // -- Nastaveni tela behem nacitani
            RelativeLayout body = (RelativeLayout)view.findViewById(R.id.AtlasDetail_Body);
            // The body is at least the display height minus 80 pixels. On an 800-pixel-high
            // display that is 720.
            body.setMinimumHeight(height - 80);
            
            // With no mushroom, the photo shows the empty frame and the thumbnails are hidden,
            // because every lookup id stays 0. The symbols and the text are cleared, but the two
            // name fields keep their previous text.
            if (m == null)
            {
            	setPhotoButton(view, R.id.AtlasDetail_Photo, m, 0);
            	setThumbnailButton(view, R.id.AtlasDetail_Image1, m, 1);
            	setThumbnailButton(view, R.id.AtlasDetail_Image2, m, 2);
            	setThumbnailButton(view, R.id.AtlasDetail_Image3, m, 3);
            	
                ImageView v1 = (ImageView)view.findViewById(R.id.AtlasDetail_Symbol1);
                v1.setImageBitmap(null);
                ImageView v2 = (ImageView)view.findViewById(R.id.AtlasDetail_Symbol2);
                v2.setImageBitmap(null);
                ImageView v3 = (ImageView)view.findViewById(R.id.AtlasDetail_Symbol3);
                v3.setImageBitmap(null);
                ImageView v4 = (ImageView)view.findViewById(R.id.AtlasDetail_Symbol4);
                v4.setImageBitmap(null);
    	        
                TextView tvText = (TextView)view.findViewById(R.id.AtlasDetail_Text);
                tvText.setText("");
            }
            else
            {
	            // Nazev houby
	            TextView tvName = (TextView)view.findViewById(R.id.AtlasDetail_Name);
	            if (m.Name != null && tvName != null) tvName.setText(m.Name);
	            // Latinsky nazev houby
	            TextView tvLatin = (TextView)view.findViewById(R.id.AtlasDetail_NameLatin);
	            if (m.NameLatin != null && tvLatin != null) tvLatin.setText(m.NameLatin);
	            
	            // Obrazek hluby
	            setPhotoButton(view, R.id.AtlasDetail_Photo, m, 0);
	            setThumbnailButton(view, R.id.AtlasDetail_Image1, m, 1);
	            setThumbnailButton(view, R.id.AtlasDetail_Image2, m, 2);
	            setThumbnailButton(view, R.id.AtlasDetail_Image3, m, 3);
	            
	    		// Sections whose text is null, empty or "none" add nothing (see
	    		// createTextSection). Each section that is added ends in two line breaks, which
	    		// keeps the blocks apart.
	    		String str = "";
				str += m.Description + "<br><br>";
	    		str += createTextSection(getString(R.string.AtlasDetail_Label_Cap), m.Cap);
	            str += createTextSection(getString(R.string.AtlasDetail_Label_Stem), m.Stem);
	            str += createTextSection(getString(R.string.AtlasDetail_Label_Gills), m.Gills);
	            str += createTextSection(getString(R.string.AtlasDetail_Label_When), m.When);
	            str += createTextSection(getString(R.string.AtlasDetail_Label_Where), m.Where);
	            str += createTextSection(getString(R.string.AtlasDetail_Label_Eatibility), m.Eatability);
	            str += createTextSection(getString(R.string.AtlasDetail_Label_Exchange), m.Exchange);
	            
	            TextView tvText = (TextView)view.findViewById(R.id.AtlasDetail_Text);
	            tvText.setText(Html.fromHtml(str));
	            
	            // Symboly
	            Boolean Eatable = m.properties.get("Jedla").booleanValue();
	            Boolean Poisonous = m.properties.get("Jedovata").booleanValue();
	            Boolean Healthy = m.properties.get("Lecive").booleanValue();
	            Boolean Rare = m.properties.get("Vzacna").booleanValue();
	            Boolean Recipe = m.properties.get("Recept").booleanValue();
	            
	            ImageView vEat = (ImageView)view.findViewById(R.id.AtlasDetail_Symbol1);
	            
	            // Edible takes precedence over poisonous. A mushroom with neither flag gets the
	            // inedible symbol.
	            if (Eatable == true) {vEat.setImageResource(R.drawable.uii_ikona_symbol_jedla); } 
	            else if (Poisonous == true) {vEat.setImageResource(R.drawable.uii_ikona_symbol_jedovata); }
	            else if (Eatable == false && Poisonous == false) {vEat.setImageResource(R.drawable.uii_ikona_symbol_nejedla); }
	            else {vEat.setImageBitmap(null);}
	            
	            ImageView v2 = (ImageView)view.findViewById(R.id.AtlasDetail_Symbol2);
	            ImageView v3 = (ImageView)view.findViewById(R.id.AtlasDetail_Symbol3);
	            ImageView v4 = (ImageView)view.findViewById(R.id.AtlasDetail_Symbol4);
	            
	            // Clears the three slots first, so symbols from the previously shown mushroom do
	            // not linger after a swipe.
	            v2.setImageBitmap(null);
	            v3.setImageBitmap(null);
	            v4.setImageBitmap(null);
	
	            // Healthy, rare and recipe fill the slots in that order, each taking the next free
	            // one. Example: not healthy, rare, recipe enabled gives rare in slot 2 and recipe
	            // in slot 3.
	            if (Healthy == true) v2.setImageResource(R.drawable.uii_ikona_symbol_zdrava);
	            if (Rare == true) 
	            {
	            	if (Healthy) v3.setImageResource(R.drawable.uii_ikona_symbol_vzacna);
	            	else v2.setImageResource(R.drawable.uii_ikona_symbol_vzacna);
	            }
	            // The recipe's slot depends on how many earlier symbols are set: both set gives
	            // slot 4, neither gives slot 2, exactly one gives slot 3.
	            if (RecipeEnabled && (Recipe == true))
	            {
	            	if (Healthy && Rare) v4.setImageResource(R.drawable.uii_ikona_symbol_recept);
	            	else if (!Healthy && !Rare) v2.setImageResource(R.drawable.uii_ikona_symbol_recept);
	            	else v3.setImageResource(R.drawable.uii_ikona_symbol_recept);
	            }
            }
        }
    }
    
    /**
     * Returns "" when the text is null, empty or "none" in any letter case. Otherwise the label is
     * bold, followed by the text. Example: label "Cap" and text "brown" give "<b>Cap:</b>
     * brown<br><br>".
     */
    public String createTextSection(String label, String text)
    {
    	if (text == null || text.equalsIgnoreCase("none") || text.equals("")) return "";
    	return "<b>" + label + ":</b> " + text + "<br><br>";
    }
    
    /**
     * Fills the main photo from the name at imageIndex in Images and falls back to the same index
     * in Thumbnails. Images is read without a bounds check, so a non-null mushroom must have an
     * entry at imageIndex. Only a full-size image makes the photo tappable and shows the
     * magnifier.
     */
    public void setPhotoButton(View view, int buttonID, Mushroom m, int imageIndex)
    {
    	if (buttonID == 0 || view == null) return;
    	
    	ImageButton imageButton = (ImageButton)view.findViewById(buttonID);
    	
    	int imageID = 0;
    	Boolean highresFound = true;

        if (m != null)
        {
        	String imageName = m.Images.get(imageIndex);
			// getIdentifier returns 0 when no drawable has that name. The thumbnail fallback
			// relies on that.
			imageID = getResources().getIdentifier(imageName, "drawable", getPackageName());
			if (imageID == 0)
			{
				// Fall back to the thumbnail when no full-size image exists
				highresFound = false;
				String thumbName = m.Thumbnails.get(imageIndex);
				imageID = getResources().getIdentifier(thumbName, "drawable", getPackageName());
			}
        }
        
        if (imageID != 0)
		{
			// Each button decodes its own bitmap, apart from the shared resource cache, so that
			// recycleView frees only what this button shows.
			imageButton.setImageBitmap(BitmapFactory.decodeResource(getResources(), imageID));
			imageButton.setVisibility(View.VISIBLE);

	        // The anonymous listener needs a final copy of the id it opens.
	        final int finalImageID = imageID;
	        
	        if (highresFound)
	        {
	        	ImageView lupa = (ImageView)view.findViewById(R.id.AtlasDetail_Lupa);
	        	// Restores the image that a photo without any image cleared.
	        	lupa.setImageResource(R.drawable.uii_lupa);
	        	lupa.setVisibility(View.VISIBLE);
	        	// Opens FullscreenImage and passes the drawable id as the "ImageResourceID" extra.
	        	imageButton.setOnClickListener(new View.OnClickListener() {  
		            @Override
		            public void onClick(View v) {
		            	Intent newActivity;
		            	
		            	newActivity = new Intent(AtlasDetailSingle.this, FullscreenImage.class);
		            	
		            	newActivity.putExtra("ImageResourceID", finalImageID);
		            	
		                startActivity(newActivity);
		            }
		        });
	        }
	    	else
			{
	        	// A thumbnail stands in for the photo. Nothing larger exists to open, so the tap
	        	// is disabled. The magnifier becomes INVISIBLE, which keeps its layout space,
	        	// unlike GONE in the no-image case.
	        	imageButton.setOnClickListener(null);
	        	ImageView lupa = (ImageView)view.findViewById(R.id.AtlasDetail_Lupa);
	        	lupa.setVisibility(View.INVISIBLE);
			}
		}
		else
		{
			// Decoded into a bitmap instead of being set as a resource. That way the drawable is a
			// BitmapDrawable with its own bitmap, which recycleView can cast and recycle.
			imageButton.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.uii_empty_frame));
			// Drops the previous mushroom's listener, so tapping the frame opens nothing.
			imageButton.setOnClickListener(null);
			Log.i("Atlas Detail","Image not found");
			ImageView lupa = (ImageView)view.findViewById(R.id.AtlasDetail_Lupa);
        	lupa.setImageDrawable(null);
        	lupa.setVisibility(View.GONE);
		}
	}
    
    /**
     * Fills one thumbnail slot. Both ids come from getImageID, which checks the bounds, so lists
     * shorter than imageIndex simply yield 0.
     */
    public void setThumbnailButton(View view, int buttonID, Mushroom m, int imageIndex)
    {
    	if (buttonID == 0 || view == null) return;
    	
    	ImageButton imageButton = (ImageButton)view.findViewById(buttonID);
    	
    	int thumbID = 0;
    	int imageID = 0;

        if (m != null)
        {
        	thumbID = getImageID(m.Thumbnails, imageIndex);
        	imageID = getImageID(m.Images, imageIndex);
        }
        
        // With no thumbnail but a full-size image, the full image is shown in the slot. Example:
        // Thumbnails has one entry and Images has three; at index 2 the thumbnail id is 0, so the
        // image id is used.
        if (thumbID == 0 && imageID != 0) thumbID = imageID;
        
        if (thumbID != 0)
		{
        	imageButton.setImageBitmap(BitmapFactory.decodeResource(getResources(), thumbID));
        	imageButton.setVisibility(View.VISIBLE);

	        final int finalImageID = imageID;
	        
	        // Only a full-size image makes the thumbnail open the fullscreen view. Otherwise any
	        // old listener is removed.
	        if (imageID != 0)
	        {
	        	imageButton.setOnClickListener(new View.OnClickListener() {  
		            @Override
		            public void onClick(View v) {
		            	Intent newActivity;
		            	
		            	newActivity = new Intent(AtlasDetailSingle.this, FullscreenImage.class);
		            	
		            	newActivity.putExtra("ImageResourceID", finalImageID);
		            	
		                startActivity(newActivity);
		            }
		        });
	        }
	    	else
			{
	        	imageButton.setOnClickListener(null);
			}
		}
		else
		{
			// The drawable is cleared as well as hidden. recycleView then finds null here and
			// skips the slot.
			imageButton.setImageDrawable(null);
			imageButton.setVisibility(View.GONE);
		}
	}
    
    /**
     * Returns 0 for a null list, an index at or beyond the size, a null name, or a name with no
     * drawable. Callers treat 0 as "no image".
     */
    public int getImageID(ArrayList<String> images, int imageIndex)
    {
    	int imageID = 0;
    	
    	if (images != null)
    	{
    		if (imageIndex < images.size())
    		{
				String imageName = images.get(imageIndex);
				if (imageName != null)
				{
					imageID = getResources().getIdentifier(imageName, "drawable", getPackageName());
				}
			}
		}
    	
    	return imageID;
    }
    
    /**
     * The gesture filter sees every touch before normal dispatch continues. Buttons still get
     * their taps while swipes are detected.
     */
    @Override
	public boolean dispatchTouchEvent(MotionEvent me)
	{
	   // Call onTouchEvent of SimpleGestureFilter class
	    this.detector.onTouchEvent(me);
         return super.dispatchTouchEvent(me);
	} 
    
	@Override
	public void onDoubleTap()
	{
	}

	/**
	 * Left goes to the next mushroom and right to the previous one. Other directions do nothing.
	 */
	@Override
	public void onSwipe(int direction)
	{
		 // Other directions do nothing.
		 switch (direction)
		 {
		 	case SimpleGestureFilter.SWIPE_LEFT:
		 		showNext();
		 		break;
		 	case SimpleGestureFilter.SWIPE_RIGHT:
		 		showPrevious();
		 		break;
		 }
	}
	
	/**
	 * Old bitmaps are recycled before the new ones are decoded, so two sets are not held at once.
	 * A null result from Data leaves the empty-frame layout.
	 */
	public void showNext()
	{
		Data data = Data.getInstance();
        Mushroom m = data.selectedNextMushroom();
        
        View v = findViewById(android.R.id.content);
        recycleView(v);
        populateView(v, m);
	}
	
	public void showPrevious()
	{
		Data data = Data.getInstance();
        Mushroom m = data.selectedPreviousMushroom();
        
        View v = findViewById(android.R.id.content);
        recycleView(v);
        populateView(v, m);
	}
	
	/**
	 * Walks the four image buttons in order: the photo, then the three thumbnails. Each drawable
	 * is cast to BitmapDrawable. The fill methods only ever set bitmaps or null, so that cast
	 * holds. Each button is cleared before its bitmap is recycled.
	 */
	public void recycleView(View view)
	{
		if (view != null)
		{
			for (int i = 0; i < 4; i++)
			{
				int buttonID = 0;
				
				switch (i)
				{
					case 0: 	buttonID = R.id.AtlasDetail_Photo; break;
					case 1: 	buttonID = R.id.AtlasDetail_Image1; break;
					case 2: 	buttonID = R.id.AtlasDetail_Image2; break;
					case 3:		buttonID = R.id.AtlasDetail_Image3; break;
				}
				
				ImageButton imageButton = (ImageButton)view.findViewById(buttonID);
				Drawable drawable = imageButton.getDrawable();
				if (drawable != null)
				{
					Bitmap bitmap = ((BitmapDrawable)drawable).getBitmap();
					imageButton.setImageBitmap(null);
					if (bitmap != null) bitmap.recycle();
				}
			}
			
			// Asks the runtime to collect right after the recycled bitmaps are released.
			System.gc();
		}
	}
}
