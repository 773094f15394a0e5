package cz.galsazo.atlashubfree;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Alphabetical mushroom list with a side letter index. Touching or dragging on the index scrolls
 * the list to the matching item.
 */
public class AtlasList extends Activity {
	/**
	 * Each entry is {letter, first list position, last list position}, as built by
	 * createIndexListFromMushrooms.
	 */
	private ArrayList<Object[]> indexList = null;
	private int indexListSize;
	private AtlasListAdapter adapter;
	private GestureDetector mGestureDetector;
	/**
	 * Shared with SideIndexGestureListener. Each touch on the index sets them, and each scroll
	 * then moves them by the scroll distance.
	 */
	private static float sideIndexY, sideIndexX;
	private int sideIndexHeight;
		
	@SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.atlas_list);
        
        Bundle extras = getIntent().getExtras();
		int activityLabel = extras.getInt("ActivityLabel",R.string.ActivityLabel_Atlas);
		this.setTitle(activityLabel);
		this.setTitleColor(getResources().getColor(R.color.TitleBar_TextColor));
		
		// Zmena barvy hlavicky okna
		View windowTitle = this.getWindow().findViewById(android.R.id.title);
		if (windowTitle != null) {
			ViewParent parent = windowTitle.getParent();
			if (parent != null && parent instanceof View) {
				View parentView = (View) parent;
				parentView.setBackgroundColor(getResources().getColor(R.color.TitleBar_BackgroundColor));
			}
		}	
				
		// List houbu
		ArrayList<Mushroom> data = Data.getInstance().getData();
		adapter = new AtlasListAdapter(this, data);
        ListView lv = (ListView)findViewById(R.id.AtlasList_List);
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Zobrazeni single detailu
				Mushroom m = (Mushroom)adapter.getItem(position);
				Data.getInstance().setSelectedMushroom(m);
				Intent intent = new Intent(AtlasList.this,AtlasDetailSingle.class);
		    	AtlasList.this.startActivity(intent);			
			}
		});
		
		// Side index lista
		LinearLayout sideIndex = (LinearLayout)findViewById(R.id.AtlasList_SideIndex);
		if (Data.getInstance().isFilterActive()) {
			// Pokud je aktivni filtr pro strom/lokalitu, tak se index nezobrazuje
			sideIndex.setVisibility(LinearLayout.INVISIBLE);
		} else {
			sideIndex.setVisibility(LinearLayout.VISIBLE);
			// Stays null while a filter is active, so onTouchEvent then returns false.
			mGestureDetector = new GestureDetector(this, new SideIndexGestureListener());
		}
	}
	
	/*
	 * Vytvorit indexListu pro SideIndex
	 */
	private ArrayList<Object[]> createIndexListFromMushrooms(ArrayList<Mushroom> mushrooms) {
		ArrayList<Object[]> tmpIndexList = new ArrayList<Object[]>();
		String tmpLetter = "";
		Object[] tmpIndexItem;
		int tmpPos = 0;
		
		// Assumes the data is sorted by first letter. A letter that comes back later gets a second
		// entry. Example: A, A, B gives {A,0,1} and {B,2,2}.
		for(int j=0; j<mushrooms.size(); j++) {
			String currentLetter = mushrooms.get(j).getFirstLetter();
			if(!currentLetter.equals(tmpLetter)) {
				// Nove pismeno
				tmpIndexItem = new Object[3];
				// Closes the run of the previous letter, which starts at tmpPos-1 and ends at j-1.
				tmpIndexItem[0] = tmpLetter;
				tmpIndexItem[1] = tmpPos-1;
				tmpIndexItem[2] = j-1;
				
				tmpLetter = currentLetter;
				tmpPos = j+1;
				
				tmpIndexList.add(tmpIndexItem);
			}
		}
		
		// Posledni pismeno
		tmpIndexItem = new Object[3];
		tmpIndexItem[0] = tmpLetter;
		tmpIndexItem[1] = tmpPos-1;
		// With empty data only {"", -1, -1} is added, and the removal below drops it, leaving an
		// empty index.
		tmpIndexItem[2] = mushrooms.size()-1;
		tmpIndexList.add(tmpIndexItem);
		
		// Odstranit nulty element indexu (nejake "")
		if (tmpIndexList != null && tmpIndexList.size() > 0)
			tmpIndexList.remove(0);
		
		return tmpIndexList;
	}

	/*
	 * Vytvoreni postraniho indexu - pouze jako TextView s pismeny
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		final float textSize = 14.0f;
		LinearLayout sideIndex = (LinearLayout)findViewById(R.id.AtlasList_SideIndex);
		// Heights are known only after layout, so the index is built here and not in onCreate. It
		// is rebuilt on every focus change.
		sideIndexHeight = sideIndex.getHeight();
		sideIndex.removeAllViews();
		indexList = createIndexListFromMushrooms(Data.getInstance().getData());
		indexListSize = indexList.size();
		
		// Maximalni pocet polozek hlavniho indexu, tak aby se vesly do sloupce
		int indexMaxSize = (int) FloatMath.floor(sideIndex.getHeight() / textSize);
		
		// Pokud seznam hub neni tak velky, aby se zobrazil index pod sebou, pouzije se jenom kazde druhe, ctvrte, osme...pismeno
		int tmpIndexListSize = indexListSize;
		// Halves until the letters fit. Example: 26 letters and a 280 px index give 20 slots, 26
		// becomes 13, and delta = 26/13 = 2, so every second letter is shown.
		while (tmpIndexListSize > indexMaxSize) {
			tmpIndexListSize /= 2;
		}
		
		// tmpIndexListSize je velikost finalniho indexu a zagl kolikrat je mensi nez puvodni index
		double delta = 1;
		if (tmpIndexListSize > 0)
			delta = indexListSize / tmpIndexListSize;
		
		// Vlastni generovani indexu
		// POZOR: generuje se nove TextView vzdycky po otoceni
		for (double i=1;i<=indexListSize;i+=delta) {
			// i counts from 1, so (int)i-1 is the zero-based entry.
			String tmpLetter = indexList.get((int)i-1)[0].toString();
		    TextView tmpTV = new TextView(this);
		    tmpTV.setText(tmpLetter);
		    tmpTV.setGravity(Gravity.RIGHT);
		    tmpTV.setTextSize(textSize);
		    // A weight of 1.0 spreads the letters evenly over the index height.
		    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0f);
		    tmpTV.setLayoutParams(params);
		    sideIndex.addView(tmpTV);
		} 
		
		// OnTouch event
		sideIndex.setOnTouchListener(new View.OnTouchListener() {  
			public boolean onTouch(View v, MotionEvent event) {  
				sideIndexX = event.getX();
				sideIndexY = event.getY();
				displayListItem();
				// Returning false leaves the event unconsumed, so it also reaches onTouchEvent and
				// the gesture detector.
				return false;
			}  
		});
	}

	/*
	 * Dotyk na listu, preda dal eventu do GestureDetectoru
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mGestureDetector != null) {
			return mGestureDetector.onTouchEvent(event);
		}
		return false;
	}

	/*
	 * Zobrazi prvek v listu podle polohy v side indexu
	 */
	public void displayListItem() {
		// Uses the full index size, not the thinned letters on screen. Example: 520 px and 26
		// entries give 20 px per entry, so y = 130 hits entry 6, whose band starts at 120 px.
		double pixelPerIndexItem = (double)sideIndexHeight / indexListSize;
		int itemPosition = (int)(sideIndexY / pixelPerIndexItem);
		int minPosition = (int)(itemPosition*pixelPerIndexItem);

		// Dotyk mimo rozsah indexu se ignoruje
		if (indexList == null || itemPosition < 0 || itemPosition >= indexList.size())
			return;

		// Protoze kazde pismeno muze mit zadano min a max pozici v listu, pocita se se zvetesenou lajtou podle toho
		Object[] indexItem = indexList.get(itemPosition);
		int indexMin = Integer.parseInt(indexItem[1].toString());
		// The offset inside the band is spread over the letter's list range. Entry {G,40,49} gives
		// 9 steps of about 2.2 px, so an offset of 10 px selects item 44. Max(1, ...) keeps a
		// one-item letter from dividing by zero.
		int indexDelta = Math.max(1,Integer.parseInt(indexItem[2].toString())-indexMin);
		double pixelPerSubitem = pixelPerIndexItem / indexDelta;
		int subitemPosition = (int)(indexMin + (sideIndexY - minPosition) / pixelPerSubitem);
		
		ListView listView = (ListView)findViewById(R.id.AtlasList_List);
		listView.setSelection(subitemPosition);
	}

	/*
	 * Zachytavac OnTouch eventu na side indexu
	 */
	class SideIndexGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
			// Touch souradnice na sideIndex
			sideIndexX = sideIndexX - distanceX;
			sideIndexY = sideIndexY - distanceY;
			// Drags past the top or left edge are ignored.
			if (sideIndexX >= 0 && sideIndexY >= 0) {
				displayListItem();
			}
			return super.onScroll(e1, e2, distanceX, distanceY);
		}
	}
	
}
