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
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import java.util.ArrayList;

/**
 * Mushroom detail screen. The ViewFlipper holds at most two pages at once. Each swipe inflates a
 * new page at index 1, animates to it, then recycles and removes the old page at index 0, so the
 * visible page is always at index 0 afterwards.
 */
public class AtlasDetail extends Activity implements SimpleGestureFilter.SimpleGestureListener{
	private SimpleGestureFilter detector;
	ViewFlipper flipper;
	Boolean RecipeEnabled = false;
	int LayoutID = R.layout.atlas_detail;
    
    // Animation for moving to next page
    private Animation inFromRightAnimation(){
    	// Slides the new page in from one parent width to the right (+1.0) to its resting position
    	// (0) over 500 ms.
    	Animation inFromRight = new TranslateAnimation(
		    	Animation.RELATIVE_TO_PARENT,	+1.0f, 
				Animation.RELATIVE_TO_PARENT, 	0.0f,
				Animation.RELATIVE_TO_PARENT, 	0.0f,
				Animation.RELATIVE_TO_PARENT, 	0.0f);
    	inFromRight.setDuration(500);
		inFromRight.setInterpolator(new AccelerateInterpolator());
		return inFromRight;
	}
	
    
    // Animation for moving to next page
	private Animation outToLeftAnimation(){
    	// Slides the current page from its resting position to one width off the left (-1.0);
    	// pairs with inFromRight.
    	Animation outtoLeft = new TranslateAnimation(
		    	Animation.RELATIVE_TO_PARENT, 	0.0f,
				Animation.RELATIVE_TO_PARENT, 	-1.0f,
				Animation.RELATIVE_TO_PARENT, 	0.0f,
				Animation.RELATIVE_TO_PARENT, 	0.0f);
    	outtoLeft.setDuration(500);
		outtoLeft.setInterpolator(new AccelerateInterpolator());
		return outtoLeft;
	}
	

    // Animation for moving to previous page
	private Animation inFromLeftAnimation(){
    	Animation inFromLeft = new TranslateAnimation(
		    	Animation.RELATIVE_TO_PARENT,	-1.0f, 
				Animation.RELATIVE_TO_PARENT, 	0.0f,
				Animation.RELATIVE_TO_PARENT, 	0.0f,
				Animation.RELATIVE_TO_PARENT, 	0.0f);
    	inFromLeft.setDuration(500);
    	inFromLeft.setInterpolator(new AccelerateInterpolator());
		return inFromLeft;
	}
	
    
    // Animation for moving to previous page
	private Animation outToRightAnimation(){
    	Animation outtoRight = new TranslateAnimation(
		    	Animation.RELATIVE_TO_PARENT,	0.0f, 
				Animation.RELATIVE_TO_PARENT, 	+1.0f,
				Animation.RELATIVE_TO_PARENT, 	0.0f,
				Animation.RELATIVE_TO_PARENT, 	0.0f);
    	outtoRight.setDuration(500);
    	outtoRight.setInterpolator(new AccelerateInterpolator());
		return outtoRight;
	}
    
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atlas_detail_flipper);
        flipper = (ViewFlipper) findViewById(R.id.AtlasDetail_Flipper);
        
        // Make sure to reset everything
        flipper.removeAllViews();
                
        setTitleColor(this.getResources().getColor(R.color.TitleBar_TextColor));
        View titleView = getWindow().findViewById(android.R.id.title);
        if (titleView != null) {
            ViewParent parent = titleView.getParent();
            if (parent != null && (parent instanceof View)) {
            	View parentView = (View)parent;
            	parentView.setBackgroundColor(this.getResources().getColor(R.color.TitleBar_BackgroundColor));
            }
        }
        
        // Initialize new gesture detector for swipes left+right
        detector = new SimpleGestureFilter(this,this);
        
        //Add new page
        flipper.addView(View.inflate(this, LayoutID, null));
        View v = flipper.getChildAt(0);
        Mushroom mushroom = Data.getInstance().getSelectedMushroom();
        populateView(v, mushroom);
    }
    
    
    public void populateView(View view, Mushroom mushroom)
    {
    	if (view != null) {
    		// Set the minimum body height according to the screen height
	    	Display display = getWindowManager().getDefaultDisplay(); 
	        Integer height = display.getHeight();  // deprecated
	        RelativeLayout body = (RelativeLayout)view.findViewById(R.id.AtlasDetail_Body);
	        // Sets the body to at least the screen height minus 80 px. For example, a 800 px
	        // display gives a 720 px minimum body height.
	        body.setMinimumHeight(height-80);
	        
	        // If no mushroom, then show empty images and remove the text
	        if (mushroom == null) {
		        // With a null mushroom no image is found, so the photo shows the empty frame and
		        // the thumbnails are hidden.
		        setPhotoButton(view, R.id.AtlasDetail_Photo, mushroom, 0);
		        setThumbnailButton(view, R.id.AtlasDetail_Image1, mushroom, 1);
		        setThumbnailButton(view, R.id.AtlasDetail_Image2, mushroom, 2);
		        setThumbnailButton(view, R.id.AtlasDetail_Image3, mushroom, 3);
		        
		        // Remove symbols
		        ImageView iv1 = (ImageView)view.findViewById(R.id.AtlasDetail_Symbol1);
			    iv1.setImageBitmap(null);
			    
			    ImageView iv2 = (ImageView)view.findViewById(R.id.AtlasDetail_Symbol2);
			    iv2.setImageBitmap(null);
			    
			    ImageView iv3 = (ImageView)view.findViewById(R.id.AtlasDetail_Symbol3);
			    iv3.setImageBitmap(null);
			    
			    ImageView iv4 = (ImageView)view.findViewById(R.id.AtlasDetail_Symbol4);
			    iv4.setImageBitmap(null);
			    
			    TextView tvText = (TextView)view.findViewById(R.id.AtlasDetail_Text);
			    tvText.setText("");
	        }
	        else
	        {	        	
		    	TextView tvName = (TextView)view.findViewById(R.id.AtlasDetail_Name);
		    	if (mushroom.Name != null && tvName != null) {
		    		tvName.setText(mushroom.Name);
		    	}
		    	
		    	TextView vLatin = (TextView)view.findViewById(R.id.AtlasDetail_NameLatin);
		    	if (mushroom.NameLatin != null && vLatin != null) {
		    		vLatin.setText(mushroom.NameLatin);
		    	}
		    	setPhotoButton(view, R.id.AtlasDetail_Photo, mushroom, 0);
		    	
		    	setThumbnailButton(view, R.id.AtlasDetail_Image1, mushroom, 1);
		    	setThumbnailButton(view, R.id.AtlasDetail_Image2, mushroom, 2);
		    	setThumbnailButton(view, R.id.AtlasDetail_Image3, mushroom, 3);
		    	
		    	String strTmp = "";		    	
		    	// A null Description is concatenated as the text "null", unlike the sections
		    	// below, which are skipped when empty.
		    	strTmp += mushroom.Description + "<br><br>";
		    	strTmp += createTextSection(this.getString(R.string.AtlasDetail_Label_Cap), mushroom.Cap);
		    	strTmp += createTextSection(this.getString(R.string.AtlasDetail_Label_Stem), mushroom.Stem);
		    	strTmp += createTextSection(this.getString(R.string.AtlasDetail_Label_Gills), mushroom.Gills);
		    	strTmp += createTextSection(this.getString(R.string.AtlasDetail_Label_When), mushroom.When);
		    	strTmp += createTextSection(this.getString(R.string.AtlasDetail_Label_Where), mushroom.Where);
		    	strTmp += createTextSection(this.getString(R.string.AtlasDetail_Label_Eatibility), mushroom.Eatability);
		    	strTmp += createTextSection(this.getString(R.string.AtlasDetail_Label_Exchange), mushroom.Exchange);
		
		    	// Add the text to the view
			    TextView tvText = (TextView)view.findViewById(R.id.AtlasDetail_Text);
			    tvText.setText(Html.fromHtml(strTmp));
			    // With a single image there are no thumbnails, so the text is moved below the
			    // photo and aligned with its left edge.
			    if (mushroom.Images.size() == 1) {
			    	RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)tvText.getLayoutParams();
			    	params.addRule(RelativeLayout.BELOW,R.id.AtlasDetail_Photo);
			    	params.addRule(RelativeLayout.ALIGN_LEFT,R.id.AtlasDetail_Photo);
			    }
			    
			    // Each property key must be present in the map, or the unboxing throws a
			    // NullPointerException.
			    Boolean Eatable = mushroom.properties.get("Jedla").booleanValue();
			    Boolean Poisonous = mushroom.properties.get("Jedovata").booleanValue();		    	
			    Boolean Healthy = mushroom.properties.get("Lecive").booleanValue();
			    Boolean Rare = mushroom.properties.get("Vzacna").booleanValue();
			    Boolean Recipe = mushroom.properties.get("Recept").booleanValue();
			    
			    // Images for edibility. Make sure that only one symbol will be shown here.
			    ImageView vEat = (ImageView)view.findViewById(R.id.AtlasDetail_Symbol1);
			    // Only one edibility symbol is shown, and edible wins over poisonous. The final
			    // else branch is never reached, because the earlier conditions cover every boolean
			    // combination.
			    if (Eatable == true){vEat.setImageResource(R.drawable.uii_ikona_symbol_jedla);}
			    else if (Poisonous == true){vEat.setImageResource(R.drawable.uii_ikona_symbol_jedovata);}
			    else if (Eatable == false && Poisonous == false){vEat.setImageResource(R.drawable.uii_ikona_symbol_nejedla);}
			    else {vEat.setImageBitmap(null);}
			    
			    ImageView vHealthy = (ImageView)view.findViewById(R.id.AtlasDetail_Symbol2);
			    ImageView vRare = (ImageView)view.findViewById(R.id.AtlasDetail_Symbol3);
			    ImageView vRecipe = (ImageView)view.findViewById(R.id.AtlasDetail_Symbol4);
			    
			    // Remove the symbols first
			    vHealthy.setImageBitmap(null);
			    vRare.setImageBitmap(null);
			    vRecipe.setImageBitmap(null);
			    
			    // Health and rare symbols.
			    if (Healthy == true){
			    	vHealthy.setImageResource(R.drawable.uii_ikona_symbol_zdrava);		    	
			    }
			    if (Rare == true){
			    	if (Healthy == true){
				    	vRare.setImageResource(R.drawable.uii_ikona_symbol_vzacna);
			    	}
			    	else {
			    		vHealthy.setImageResource(R.drawable.uii_ikona_symbol_vzacna);		    		
			    	}
			    }
			    
		    	// The recipe symbol goes in the first free slot: slot 3 when both others are used,
		    	// slot 1 when neither is, and slot 2 when exactly one is. RecipeEnabled starts as
		    	// false and is never set in this class.
		    	if (RecipeEnabled == true && Recipe == true){
		    		if (Healthy == true && Rare == true){
			    		vRecipe.setImageResource(R.drawable.uii_ikona_symbol_recept);		    	
			    	}
		    		else if (Healthy == false && Rare == false){
		    			vHealthy.setImageResource(R.drawable.uii_ikona_symbol_recept);		    	
			    	}
		    		else {
		    			vRare.setImageResource(R.drawable.uii_ikona_symbol_recept);		    	
			    	}		    		
		    	}
	        }
    	}
    }
    
    
    /**
     * Very simple function for creating text section for displaying in a TextView.
     * If the text is bad then an empty string is returned.
     * @param label		Section label.
     * @param text		Section text.
     * @return			HTML text of the section.
     */
    public String createTextSection(String label, String text)
    {
    	// Returns an empty string for null, empty, or "none" in any letter case, so the section
    	// and its label are left out entirely.
    	if (text != null && !text.equalsIgnoreCase("none") && !text.equals(""))
    		return "<b>" + label + ":</b> " + text +  "<br><br>";
    	else
    		return "";
    }
    
    /**
     * Sets the photo button ID with a new mushroom image. If no image present then
     * displays an empty frame image.
     * 
     * @param view			Parent view
     * @param buttonID		A button resource ID.
     * @param mushroom		A mushroom object.
     * @param imageIndex	Basically 0.
     */
    public void setPhotoButton(View view, int buttonID, Mushroom mushroom, int imageIndex)
    {
    	if (buttonID != 0 && view != null) {
    		ImageButton btn = (ImageButton)view.findViewById(buttonID);    	    	
    		
    		int ImageID = 0;
    		Boolean highresFound = true;
	    	// Look up the image only when a mushroom is given.
	    	if (mushroom != null)
	    	{
	    		// Try to get the high resolution image first. getIdentifier will return 0 if
	    		// the image is not found, so use that to detect which image we use.
	    		String imageName = mushroom.Images.get(imageIndex);
	        	// getIdentifier returns 0 when no drawable has that name.
	        	ImageID = this.getResources().getIdentifier(imageName, "drawable", this.getPackageName());	        	
	            // Falls back to the thumbnail at the same index. The fallback image is not
	            // zoomable, so the magnifier is hidden below.
	            if (ImageID == 0) {
	            	highresFound = false;
	            	String ThumbName = mushroom.Thumbnails.get(imageIndex);
	            	ImageID = this.getResources().getIdentifier(ThumbName, "drawable", this.getPackageName());
	            }	            
	    	}    	
	    	
			if (ImageID != 0) {
				// Each button decodes its own bitmap, apart from the shared resource cache, so
				// that recycleView frees only what this page shows.
				btn.setImageBitmap(BitmapFactory.decodeResource(getResources(), ImageID));
				// A final copy is needed so that the anonymous listener can capture the ID.
				final int finalImageID = ImageID;
				
				if (highresFound == true) {
					// Set the zoom glass visible
					ImageView vLupa = (ImageView)view.findViewById(R.id.AtlasDetail_Lupa);
					vLupa.setVisibility(View.VISIBLE);
					
					// OnClick to the high resolution image viewer
					btn.setOnClickListener(new View.OnClickListener() {
			    	  @Override
			    	  public void onClick(View v) {
			    		  Intent i = new Intent(AtlasDetail.this, FullscreenImage.class);
			    		  i.putExtra("ImageResourceID", finalImageID);
			    		  startActivity(i);
			    	  } });		            		
				}
				else
				{
					btn.setOnClickListener(null);
					
					// Clear the zoom glass
					ImageView vLupa = (ImageView)view.findViewById(R.id.AtlasDetail_Lupa);
					vLupa.setVisibility(View.INVISIBLE);
				}	            	
	        }
	        else
	        {
	        	btn.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.uii_empty_frame));
	        	Log.i("Atlas Detail","Image not found");
	        	
	        	// Clear the zoom glass
				ImageView vLupa = (ImageView)view.findViewById(R.id.AtlasDetail_Lupa);
				// On a missing image the magnifier is removed from layout (GONE) and not only
				// hidden, unlike the INVISIBLE used on the thumbnail fallback.
				vLupa.setImageDrawable(null);
				vLupa.setVisibility(View.GONE);
	        }
    	}
    }
    
    
    public void setThumbnailButton(View view, int buttonID, Mushroom mushroom, int imageIndex)
    {
    	if (buttonID != 0 && view != null) {
    		ImageButton btn = (ImageButton)view.findViewById(buttonID);    	    	
    		
    		int ThumbNailID = 0;
    		int ImageID = 0;
	    	
	    	// Look up the images only when a mushroom is given; otherwise the button is hidden.
	    	if (mushroom != null)
	    	{
	    		ThumbNailID = getImageID(mushroom.Thumbnails, imageIndex);
	    		ImageID = getImageID(mushroom.Images, imageIndex);
	    	}    	
	    	
	    	// Sanity check so that the button won't be empty.
	    	// If the high-res image ID is valid then use that otherwise.
	    	if (ThumbNailID == 0 && ImageID != 0){ThumbNailID = ImageID;}
	    	
			if (ThumbNailID != 0) {				
	            btn.setImageBitmap(BitmapFactory.decodeResource(getResources(), ThumbNailID));
	            if (ImageID != 0) {
	            	final int finalImageID = ImageID;
	            	btn.setOnClickListener(new View.OnClickListener() {
	            		@Override
	            		public void onClick(View v) {
	            			Intent i = new Intent(AtlasDetail.this, FullscreenImage.class);
	            			i.putExtra("ImageResourceID", finalImageID);
	            			startActivity(i);
	            		} });
	            }
	            else
	            	btn.setOnClickListener(null);
	        }
	        else
	        {
	        	// With neither image available, the button is removed from layout so that it
	        	// leaves no gap.
	        	btn.setImageDrawable(null);
	        	btn.setVisibility(View.GONE);
	    	}
    	}
    }
    
    
    public int getImageID(ArrayList<String> ImageList, int index)
    {
    	int ImageID = 0;
    	if (ImageList != null) {
            // We need also a sanity check that the image count is actually ok..
            if (index < ImageList.size())
            {
            	String strThumb = ImageList.get(index);
            	if (strThumb != null)
            		ImageID = this.getResources().getIdentifier(strThumb, "drawable", this.getPackageName());
            }
    	}
    	return ImageID;
    }
    
    
    /**
     * Override the dispatchTouchEvent to get all touches to the page
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent me){
      // Call onTouchEvent of SimpleGestureFilter class
      this.detector.onTouchEvent(me);
      // The detector sees every touch first, but the event is still dispatched normally so that
      // buttons and scrolling keep working.
      return super.dispatchTouchEvent(me);
    }
    
    @Override
    public void onDoubleTap() {
    }

    @Override
	public void onSwipe(int direction) {
		// A left swipe shows the next mushroom and a right swipe the previous one. Any other
		// direction value is ignored.
		switch (direction) {
			case SimpleGestureFilter.SWIPE_LEFT: showNext();
				break;
			case SimpleGestureFilter.SWIPE_RIGHT: showPrevious();
				break;
		}
	}
    
    
    // Show next page
    public void showNext()
    {
    	// Create a new view and insert it to the second position
    	flipper.addView(View.inflate(this, LayoutID, null), 1);
		// The new page is inserted at index 1, so flipper.showNext() always moves to it.
		View v = flipper.getChildAt(1);
		Mushroom mushroom = Data.getInstance().selectedNextMushroom();
		populateView(v, mushroom);
		
		flipper.setInAnimation(inFromRightAnimation());
		flipper.setOutAnimation(outToLeftAnimation());
		flipper.showNext();
		
		// Destroy the primary view as it is not needed anymore (just eats memory)
		View oldView = flipper.getChildAt(0);
		this.recycleView(oldView);
		flipper.removeViewAt(0);
    }
                                                
    // Show previous page                                               
    public void showPrevious() {
    	// Create a new view and insert it to the second position
    	flipper.addView(View.inflate(this, LayoutID, null), 1);
		View v = flipper.getChildAt(1);
		Mushroom mushroom = Data.getInstance().selectedPreviousMushroom();
		populateView(v, mushroom);

		// Previous uses mirrored animations, but it still moves the flipper forward to index 1,
		// because the new page is always inserted there.
		flipper.setInAnimation(inFromLeftAnimation());
		flipper.setOutAnimation(outToRightAnimation());
		flipper.showNext();
		
		// Destroy the primary view as it is not needed anymore (just eats memory)
		View oldView = flipper.getChildAt(0);
		this.recycleView(oldView);
		flipper.removeViewAt(0);
    }
    
    /**
     * Recycles the bitmaps of the photo and thumbnail buttons of the view.
     * Should be called before the view is removed.
     * 
     * @param v		The page view to recycle.
     */
    public void recycleView(View v)
    {
    	if (v != null) {
	    	// Clear the photo and thumbnail images
	        for (int i = 0; i < 4; i++) {
	        	int ID = 0;
	        	
	        	switch (i)
	        	{
	        		case 0: ID = R.id.AtlasDetail_Photo; break;
	        		case 1: ID = R.id.AtlasDetail_Image1; break;
	        		case 2: ID = R.id.AtlasDetail_Image2; break;
	        		case 3: ID = R.id.AtlasDetail_Image3; break;
	        	}
	        	
	        	ImageButton img = (ImageButton)v.findViewById(ID);
	        	// The cast assumes each button drawable is a BitmapDrawable. Any other drawable
	        	// type throws ClassCastException.
	        	Drawable d = img.getDrawable();
				if (d != null) {
					Bitmap tmp = ((BitmapDrawable)d).getBitmap();
					// The drawable is detached before recycling, so the view never draws a
					// recycled bitmap.
					img.setImageBitmap(null);		// Set a null bitmap to prevent drawing to a destroyed bitmap
					if (tmp != null) {
						tmp.recycle();				// Free all the memory that the tmp bitmap holds
					}
				}
	        }        
	
			// Ask the garbage collector to free memory.
			System.gc();
    	}
    }
	
}
