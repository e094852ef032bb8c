/*
 * Binds the SkinListItem entries of one page into list rows and loads each preview image from a
 * URL made of the base skin address plus the item's url. Rows are reused when Android hands back a
 * recycled view. setItemBmp lets a bitmap arrive later for an item, and it is applied only when
 * the item belongs to this adapter's page and row range. The items list is the same object given
 * to the ArrayAdapter superclass, so clearItems empties the adapter's data as well.
 */
package welvovex.widgets;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.wrapp.android.webimage.WebImageView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

// List View
class SkinDownloadListAdapter extends ArrayAdapter<SkinListItem> {
    private Context context;
    private ArrayList<SkinListItem> items;
    private int height;
    private int page;
    private final static String LOGTAG = "Awesome";
    
	public SkinDownloadListAdapter(Context context, int textViewResourceId, ArrayList<SkinListItem> items, int page, int height) {
		super(context, textViewResourceId, items);
		this.context = context;
		this.items = items;
		this.page = page;
		this.height = height;
	}

	public void setItemBmp(SkinListItem item) {
		// Results for another page's adapter are dropped, e.g. item.page 2 is ignored when
		// this.page is 1. A pos of 10 is also ignored when the list holds 10 items, because pos
		// must be below size.
		if(item.page == this.page && item.pos < items.size()) {
			items.get(item.pos).pic = item.pic;
			notifyDataSetChanged();
		}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewGroup v = (ViewGroup)convertView;
		// A null convertView means a new row. It is inflated and its inner layout is given the
		// height passed to the constructor; recycled rows already have that height.
		if (v == null) {
            LayoutInflater vi = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            v = (ViewGroup) vi.inflate(R.layout.xa_skin_list_item, null);
            LinearLayout ll = (LinearLayout)v.findViewById(R.id.listSkinLayout);
			FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, height);
			ll.setLayoutParams(layoutParams);
		} else {
	        WebImageView iv = (WebImageView)v.findViewById(R.id.listPreviewImage);  
	        // Clearing the bitmap on a recycled row stops the previous item's preview from showing
	        // while the new URL loads.
	        iv.setImageBitmap(null);
		}
        SkinListItem o = items.get(position);
        if (o != null) {
            WebImageView iv = (WebImageView)v.findViewById(R.id.listPreviewImage);
            try {
				// A malformed URL only prints the trace and leaves the image empty; the text
				// fields below are still filled.
				iv.setImageUrl(new URL(Constants.BASE_SKIN_URL + o.url), true);
			} catch (MalformedURLException e) {
				e.printStackTrace();
			}
            TextView tv = (TextView) v.findViewById(R.id.bottomtext);
            RatingBar rating = (RatingBar) v.findViewById(R.id.skinRating);
            tv.setText(o.name);
            rating.setRating(o.rating);
            TextView dlText = (TextView) v.findViewById(R.id.downloads);
            // The download count is shown in parentheses, e.g. 42 becomes "(42)".
            dlText.setText("("+o.downloads+")");
            TextView skinnerText = (TextView) v.findViewById(R.id.skinner);
            skinnerText.setText(o.skinner);
        }
        return v;
	}
	
	public void clearItems() {
		// This clears the list shared with the superclass without calling notifyDataSetChanged, so
		// the caller must notify for the list to redraw.
		this.items.clear();
	}
}
