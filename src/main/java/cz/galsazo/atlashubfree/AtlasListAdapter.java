/*
 * Supplies the mushroom list rows: the list calls getCount, then getView per visible position,
 * which reuses a recycled row when given one, fills both names and looks up the first thumbnail
 * name as a drawable.
 */
package cz.galsazo.atlashubfree;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

/*
 * Datovy adapter pro List hub
 */
public class AtlasListAdapter extends BaseAdapter {
	private Activity context = null;
	/**
	 * Positions index straight into this list, so getItemId just returns the position.
	 */
	private ArrayList<Mushroom> data = null;
	
	public AtlasListAdapter(Activity aContext, ArrayList<Mushroom> aData) {
		context=aContext;
		data=aData;
    }
	
	public int getCount() {
		return data.size();
	}
	
	public Object getItem(int index) {
		return data.get(index);
	}
	
	public long getItemId(int position) {
		return position;
	}
	
	/*
	 * Nasteveni jedne polozky listu
	 */
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		// Inflates only without a recycled row, so every field below must be reset on reuse.
		if (convertView == null) {
			LayoutInflater inflater = context.getLayoutInflater();
			v = inflater.inflate(R.layout.atlas_list_item, null);
		}
		Mushroom m = data.get(position);
		TextView title = (TextView)v.findViewById(R.id.atlas_list_item_title);
	    TextView subtitle = (TextView)v.findViewById(R.id.atlas_list_item_subtitle);
		title.setText(m.Name);
		subtitle.setText(m.NameLatin);

		// Thumbnail
		ImageView image = (ImageView)v.findViewById(R.id.atlas_list_item_image);
		Boolean imageFound = false;
		if (m.Thumbnails.get(0)!=null) {
			int imageID = context.getResources().getIdentifier(m.Thumbnails.get(0), "drawable", context.getPackageName());
			if (imageID!=0) {
				image.setImageResource(imageID);
				imageFound = true;
			}
		}
		if (!imageFound) {
			// A null name or no matching drawable (getIdentifier gives 0) clears the image, so a
			// reused row never shows the previous picture.
			image.setImageBitmap(null);
		}
		
		return v;
	}
	
}
