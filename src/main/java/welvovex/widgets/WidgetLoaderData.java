/*
 * Bundles a slot count with an array of ids and stores the array reference as given.
 */
package welvovex.widgets;

public class WidgetLoaderData {
	public int slotCount; 
	public int[] ids;
	
	public WidgetLoaderData(int slotCount, int[] ids) {
		this.slotCount = slotCount;
		this.ids = ids;
	}

}
