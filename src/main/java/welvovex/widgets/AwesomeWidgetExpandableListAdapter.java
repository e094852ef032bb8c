package welvovex.widgets;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * Expandable list adapter over titled groups, each holding a list of AwesomeWidgetInfo children.
 * Observers are notified after each add or remove made through this class.
 */
public class AwesomeWidgetExpandableListAdapter implements ExpandableListAdapter 
{
	/**
	 * Contains all of the data about each dataset that has been registered with this
	 * adapter.  Add a Observer to be notified when the dataset is invalidated or not
	 * @see DataSetObservable
	 */
	private final DataSetObservable dataSetObservable = new DataSetObservable();
	/**
	 * Application context, used for {@link LayoutInflater}
	 */
	private final Context context;
	
	// Toggle Data Info Items
	private final List<Map.Entry<String,List<AwesomeWidgetInfo>>> objects;

	/**
	 * Resource Id of the main {@link View} for the <code>groupselector</code>, when closed
	 */
	private final Integer groupClosedView;
	/**
	 * Resource Id of the main {@link View} for the <code>groupselector</code>, when open/expanded
	 */
	private final Integer groupExpandedView;

	/**
	 * Resource Id of the main {@link View} for the <code>button</code> and <code>text</code>
	 */
	private final Integer childView;
	
	/**
	 * Cache of the constructed {@link LayoutInflater}
	 */
	private final LayoutInflater inflater;
	
    /**
	 * ExpandableListAdapter constructor
	 * 
	 * @param context 
	 * @param groupClosed layout resource for a closed group
	 * @param groupExpanded layout resource for an expanded group
	 * @param child layout resource for a child
	 * @param arrayAdapter groups with their children
	 */
	public AwesomeWidgetExpandableListAdapter( Context context, int groupClosed, int groupExpanded, int child, List<Entry<String,List<AwesomeWidgetInfo>>> arrayAdapter )
	{
		this.context = context;
		// The list is stored as given, so add and remove also change the caller's list.
		this.objects = arrayAdapter;
		this.groupClosedView = new Integer(groupClosed);
		this.groupExpandedView = new Integer(groupExpanded);
		this.childView = new Integer(child);
		
		// The inflater is looked up once here and reused for every row view.
		this.inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
    /**
     * Adds the specified Group at the end of the array.
     * @param group The group to add at the end of the array.
     */	  
	  public void add( Entry<String,List<AwesomeWidgetInfo>> group )
	  {
		 this.getObjects().add( group );
		 this.notifyDataSetChanged();
	  }
	  
    /**
     * Remove the group with the given title from the list.
     * @param group Title to remove from the list
     */
	  public void remove( String group )
	  {
		  // Matches the first entry whose key equals the title and skips null entries. Iteration
		  // stops straight after the removal, so the loop never continues over the changed list.
		  for( Entry<String,List<AwesomeWidgetInfo>> entry : this.getObjects() )
		  {
			  if( entry != null && entry.getKey().equals(group) )
			  {
				  this.getObjects().remove(entry);
				  this.notifyDataSetChanged();
				  break;
			  }
		  }
	  }
	  
    /**
     * Remove the {@link Entry} from the list.
     * 
     * Uses {@link #remove(String)}
     * @param entry Entry to remove from the list
     */
	  public void remove(Entry<String,List<AwesomeWidgetInfo>> entry)
	  {
		  this.remove( entry.getKey() );
	  }
	  
    /**
     * Adds the specified child/leaf at the end of the {@link Entry#getValue() value list}
     * for the {@link Entry}
     * @param group Title of the Group as a String
     * @param child Item to be added within the Title
     */
	  public void addChild( String group, AwesomeWidgetInfo child )
	  {
		  // A group with a null child list gets an empty list before the child is added. If no
		  // group has this title, nothing happens and no notification is sent.
		  for( Entry<String,List<AwesomeWidgetInfo>> entry : this.getObjects() )
		  {
			  if( entry != null && entry.getKey().equals(group) )
			  {
				  if( entry.getValue() == null )
				  {
					  entry.setValue( new ArrayList<AwesomeWidgetInfo>() );
				  }
				  entry.getValue().add(child);
				  this.notifyDataSetChanged();
				  break;
			  }
		  }
	  }
	  
    /**
     * Remove the given child/leaf from the group
     * @param group Title of the group where the child is expected, as a String
     * @param child Item to be removed from the list
     */
	  public void removeChild( String group, AwesomeWidgetInfo child )
	  {
		  for( Entry<String,List<AwesomeWidgetInfo>> entry : this.getObjects() )
		  {
			  if( entry != null && entry.getKey().equals(group) )
			  {
				  // Notifies only when the group has a child list. Removal uses equals, which
				  // AwesomeWidgetInfo does not override, so only the same instance is removed.
				  if( entry.getValue() != null )
				  {
					  entry.getValue().remove( child );
					  this.notifyDataSetChanged();
				  }
				  break;
			  }
		  }
	  }

	public void notifyDataSetChanged()
	{
		this.getDataSetObservable().notifyChanged();
	}

	public void notifyDataSetInvalidated()
	{
		this.getDataSetObservable().notifyInvalidated();
	}

	public void registerDataSetObserver(DataSetObserver observer)
	{
		this.getDataSetObservable().registerObserver(observer);
	}

	public void unregisterDataSetObserver(DataSetObserver observer)
	{
		this.getDataSetObservable().unregisterObserver(observer);
	}
	
    /**
     * How many groups are registered with this data set.  Groups can be both
     * selectors and or categories.
     * 
     *	{@inheritDoc} Override of {@link android.widget.ExpandableListAdapter#getGroupCount()}.
     * @return Number of Groups.
     * @see AwesomeWidgetExpandableListAdapter#getGroup(int)
     */
	public int getGroupCount()
	{
		return this.getObjects().size();
	}
	
    /**
     * Number of children registered for the given group.
     * @param groupPosition number of the group to check for children.
     * @return Number of children of the given group.  If > 0 a value has been registered with the adapter
     */
	public int getChildrenCount(int groupPosition)
	{
		// Assumes the group's child list is non-null. Groups built through addChild always have
		// one.
		Entry<String,List<AwesomeWidgetInfo>> group = this.getObjects().get(groupPosition);
		return group.getValue().size();
	}
	
    /**
     * Get a group, a selector or category to display.
     * 
     * Override of {@link android.widget.ExpandableListAdapter#getGroup(int)}
     * @param groupPosition Position of the group to retrieve.
     * @return Title of the group at the given position
     * @see AwesomeWidgetExpandableListAdapter#getGroupCount()
     */
	public Object getGroup(int groupPosition)
	{
                final Entry<String,List<AwesomeWidgetInfo>> group = this.getObjects().get(groupPosition);
                return group.getKey();
	}
	
    /**
     * Get the corresponding value registered for the given groupPosition and childPosition.
     *
     * Override of {@link ExpandableListAdapter#getChild(int groupPosition, int childPosition)}.
     * @param groupPosition item for the requested data.  Used to retrieve group selector
     * @param childPosition item for the requested data.  Used to retrieve item with group
     * @return Object containing data.
     */
	public Object getChild(int groupPosition, int childPosition)
	{
		Entry<String,List<AwesomeWidgetInfo>> group = this.getObjects().get(groupPosition);
		List<AwesomeWidgetInfo> value = group.getValue();
		return value.get(childPosition);
	}
	
	/**
	 * Get the ID for the group at the given position.
	 * 
	 * This can be used to allow the same group to appear at
	 * different positions or to enumerate the groups by position only.
	 * Requires {@link #hasStableIds()} to return true.
	 * @param groupPosition position to return the group ID for.
	 * @return group id for that position, or position.
	 */
	public long getGroupId(int groupPosition)
	{
		// The id is the position itself, so an id belongs to a slot in the list rather than to a
		// particular group.
		return Integer.valueOf( groupPosition ).longValue();
	}
	
	/**
	 * Get the ID for the child group at the group located by groupPosition
	 * at the corresponding position of childPosition.
	 * 
	 * {@link ExpandableListAdapter#hasStableIds()}
	 * @param groupPosition position for the group, where the child resides.
	 * @param childPosition position for the child, where the id is requested.
	 * 
	 * @return id for the requested item, or position in group.
	 */
	public long getChildId(int groupPosition, int childPosition)
	{
		// The child id is its position within its group only. Children of different groups share
		// ids 0, 1, 2 and so on.
		return Integer.valueOf(childPosition).longValue();
	}
	
    /**
     * Whether or not the ID's are recycled or reused or are stable.
     * 
     * @return Returns false, because the ID's are positions and move when groups change.
     * @see AwesomeWidgetExpandableListAdapter#getGroupId(int)
     * @see AwesomeWidgetExpandableListAdapter#getChildId(int, int)
     */
	public boolean hasStableIds()
	{
		return false;
	}

    /**
     * Returns a View that displays the data for the given group position
     * 
     * Override {@link ExpandableListAdapter#getGroupView(int, boolean, View, ViewGroup)}
     * @param groupPosition position of the group, where data for view is requested.
     * @param isExpanded indicator checking if expanded.
     * @param convertView recycled view capable of displaying the specified group position.
     * @param parent what the view will be collected.
     * @return view showing the group title.
     */
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent)
	{
		// A fresh view is inflated on every call and convertView is not reused. Both group layouts
		// must contain a TextView with id childname.
		View view = this.inflater.inflate( (isExpanded) ? this.getGroupExpandedView() : this.getGroupClosedView(), parent , false);
		
		final TextView txt = (TextView) view.findViewById(R.id.childname);
		
		// The tag holds the whole group entry, title and children, for code that handles clicks on
		// the row.
		view.setTag(this.getObjects().get(groupPosition));

		txt.setText(this.getObjects().get(groupPosition).getKey());

		return view;
	}
	
    /**
     * Returns a View that displays the data for the given group/child position
     * 
     * Override {@link ExpandableListAdapter#getChildView(int, int, boolean, View, ViewGroup)}
     * @param groupPosition group where the child is located.
     * @param childPosition position of the child within the group.
     * @param isLastChild indicator checking if this is the last child of the group.
     * @param convertView recycled view capable of displaying the specified group position.
     * @param parent what the view will be collected.
     * @return converted view including the child data.
     */
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent)
	{
		// The child layout must contain a TextView with id android.R.id.text1.
		View view = this.inflater.inflate(this.getChildView(), parent, false);

		// The tag holds the AwesomeWidgetInfo itself. The row text comes from its toString, which
		// is its name.
		view.setTag(this.getObjects().get( groupPosition ).getValue().get( childPosition ));

		final TextView txt = (TextView) view.findViewById(android.R.id.text1);
		
		txt.setText(this.getObjects().get(groupPosition).getValue().get(childPosition).toString());
		return view;
	}
	
    /**
     * Override of {@link ExpandableListAdapter#isChildSelectable(int, int)}
     * @return default {@link Boolean} state, <code>true</code> known as selectable
     */
	public boolean isChildSelectable(int groupPosition, int childPosition)
	{
		return true;
	}

    /**
     * Override of {@link ExpandableListAdapter#areAllItemsEnabled()}
     * @return default {@link Boolean} state, <code>true</code> known as selectable
     */
	public boolean areAllItemsEnabled()
	{
		return true;
	}
	
    /**
     * Override of {@link ExpandableListAdapter#isEmpty()}
     * If the number of groups == 0, then true.
     * @return <code>true</code> if the size == 0.
     */
	public boolean isEmpty()
	{
		// Counts groups only, so groups with no children still make the adapter non-empty.
		return (this.getObjects().size() == 0);
	}
	
    /**
     * Override of {@link ExpandableListAdapter#onGroupExpanded(int)}
     * @param groupPosition position of the group that was expanded.
     */
	public void onGroupExpanded(int groupPosition)
	{
		// Not being used
	}

    /**
     * Override of {@link ExpandableListAdapter#onGroupCollapsed(int)}
     * @param groupPosition position of the group that was collapsed.
     */
	public void onGroupCollapsed(int groupPosition)
	{
		// Not actually used at the moment
	}

    /**
     * Returns an unique ID for a child combining both the {@link ExpandableListAdapter#getGroupId(int)} and
     * {@link ExpandableListAdapter#getChildId(int, int)} as additional parameters.
     * 
     * @param groupId Id of the group where the child is to be found.
     * @param childId position of the child where its ID is requested.
     * @return unique combined ID for the requested group and child ID's.
     */
	public long getCombinedChildId(long groupId, long childId)
	{
		// Example: groupId 3 and childId 7 give 30008. The group part steps by 10000 per group,
		// and children count from 1 so that none shares its group's id.
		return (groupId * 10000) + childId + 1;
	}

    /**
     * Returns an unique ID for a group.
     * 
     *	{@inheritDoc} Override of {@link android.widget.ExpandableListAdapter#getCombinedGroupId(long)}.
     * @param groupId Group ID to be combined to the resulting ID.
     * @return unique combined ID for the requested group.
     * @see AwesomeWidgetExpandableListAdapter#getGroupId(int)
     */
	public long getCombinedGroupId(long groupId)
	{
		// Example: groupId 2 gives 20000.
		return (groupId * 10000);
	}
	
	
    /**
     * Getter returns instance of {@link DataSetObservable}.
     * @return AwesomeWidgetExpandableListAdapter#dataSetObservable
     */
	protected DataSetObservable getDataSetObservable() {
		return dataSetObservable;
	}

    /**
     * Getter returns the list of groups with their {@link AwesomeWidgetInfo} children
     * @return {@link AwesomeWidgetExpandableListAdapter#objects}
     */
	protected List<Map.Entry<String, List<AwesomeWidgetInfo>>> getObjects() {
		return objects;
	}

    /**
     * Getter returns instance of {@link Context}
     * @return {@link AwesomeWidgetExpandableListAdapter#context}
     */
	protected Context getContext() {
		return context;
	}

    /**
     * Getter returns the layout resource Id of a closed group
     * @return {@link AwesomeWidgetExpandableListAdapter#groupClosedView}
     */
	protected Integer getGroupClosedView() {
		return groupClosedView;
	}

    /**
     * Getter returns the layout resource Id of an expanded group
     * @return {@link AwesomeWidgetExpandableListAdapter#groupExpandedView}
     */
	protected Integer getGroupExpandedView() {
		return groupExpandedView;
	}

    /**
     * Getter returns the layout resource Id of a child
     * @return {@link AwesomeWidgetExpandableListAdapter#childView}
     */
	protected Integer getChildView() {
		// This no-argument overload returns the child layout id. The five-argument getChildView
		// builds the row view.
		return childView;
	}
	
}
