/*
 * Plain data for one row of the skin download list. pos and page let
 * SkinDownloadListAdapter.setItemBmp find the adapter and row that a late bitmap belongs to.
 */
package welvovex.widgets;

import android.graphics.Bitmap;

//List View
class SkinListItem {
	public SkinListItem(Bitmap pic, String name, int pos, int page, float rating, int downloads, String skinner, String url) {
		this.pic = pic;
		this.name = name;
		this.pos = pos;
		this.page = page;
		this.rating = rating;
		this.downloads = downloads;
		this.skinner = skinner;
		this.url = url;
	}
	public Bitmap pic;
	public String name;
	public int pos;
	public int page;
	public float rating;
	public int downloads;
	public String skinner;
	public String url;
}
