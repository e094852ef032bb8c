package welvovex.widgets;

/**
 * Class used by {@link AwesomeWidgetExpandableListAdapter}
 * @see AwesomeWidgetExpandableListAdapter
 * 
 * Contains the two pieces of data used to create the 'leafs', child node elements organised of the group container objects
 * 
 * Overrides {@link Object#toString()} to display the {@link #name} element
 */
class AwesomeWidgetInfo
{
	/**
	 * Identifier of the item
	 */
	public int id;
	/**
	 * Name of the item shown in the list
	 */
	public String name;
	
	/**
	 * Override of {@link Object#toString()}
	 * @return {@link #name}
	 */
	public String toString()
	{
		// The adapter uses this value as the text of each child row.
		return name;
	}
}
