/*
 * Exposes a WidgetListConfig as an ExpandableListAdapter: groups are the config's widget groups
 * and children are their WidgetInfo entries. Views are inflated from the layout resource ids given
 * to the constructor, and each call inflates a new view without reusing convertView. Ids are
 * positional and reported as unstable. Edits pass through to the config. removeGroup notifies
 * registered observers, while add and sortGroup change the config without notifying.
 */
package welvovex.widgets;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

public class WidgetListAdapterUnused implements ExpandableListAdapter {
	private final Context context;
	private final WidgetListConfig wlc;
	private final Integer childView;
	private final LayoutInflater inflater;
	private final Integer groupClosedView;
	private final Integer groupExpandedView;
    /**
     * Holds the observers registered by the list view; both notify methods forward to it.
     */
    private final DataSetObservable dataSetObservable = new DataSetObservable();
 
	public WidgetListAdapterUnused(Context context, 
			int groupClosedView, 
			int groupExpandedView,
			int childView,
			WidgetListConfig wlc) {
		this.context = context;
        this.wlc = wlc;

        this.groupClosedView = new Integer(groupClosedView);
        this.groupExpandedView = new Integer(groupExpandedView);
		this.childView = new Integer(childView);
		this.inflater = (LayoutInflater)this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

    public void notifyDataSetChanged() {
        getDataSetObservable().notifyChanged();
    }

    public void notifyDataSetInvalidated() {
        getDataSetObservable().notifyInvalidated();
    }


    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        getDataSetObservable().registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        getDataSetObservable().unregisterObserver(observer);
    }

    @Override
    public int getGroupCount() {
        return this.wlc.numGroups();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return this.wlc.getGroup(groupPosition).widgets.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return this.wlc.getGroup(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return this.wlc.getWidget(groupPosition, childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions, so they change whenever groups or widgets move, which is why
        // hasStableIds returns false.
        return Integer.valueOf(groupPosition).longValue();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return Integer.valueOf(childPosition).longValue();
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded,
            View convertView, ViewGroup parent) {
        // The layout is chosen by expansion state, and both group layouts must contain a TextView
        // with id childname.
        View view = inflater.inflate(isExpanded ? getGroupExpandedView() : getGroupClosedView(), parent, false);
        TextView txt = (TextView) view.findViewById(R.id.childname);
        txt.setText(this.wlc.getGroup(groupPosition).name);
        return view;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition,
            boolean isLastChild, View convertView, ViewGroup parent) {
        View view = inflater.inflate(getChildView(), parent, false);
        // The WidgetInfo is stored as the view's tag so click handlers can recover the entry; the
        // child layout must contain android.R.id.text1.
        view.setTag(this.wlc.getGroup(groupPosition).widgets.get(childPosition));
        TextView txt = (TextView) view.findViewById(android.R.id.text1);
        txt.setText(this.wlc.getGroup(groupPosition).widgets.get(childPosition).toString());
        // Disabled widgets get a disabled label, although isChildSelectable still returns true for
        // them.
        txt.setEnabled(this.wlc.getGroup(groupPosition).widgets.get(childPosition).enabled);
        return view;
    }

    @Override
    public void onGroupExpanded(int groupPosition) {
    }

    @Override
    public void onGroupCollapsed(int groupPosition) {
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * Group 3, child 5 gives 30006; children count from 1 so that none shares its group's id. This
     * stays unique only while each group has fewer than 9999 children.
     */
    @Override
    public long getCombinedChildId(long groupId, long childId) {
        return groupId * 10000 + childId + 1;
    }

    @Override
    public long getCombinedGroupId(long groupId) {
        // Group 3 gives 30000, which lies below every child id of that group, starting at 30001.
        return groupId * 10000;
    }

    protected DataSetObservable getDataSetObservable() {
        return dataSetObservable;
    }

    @Override
    public boolean isEmpty() {
        // Emptiness is judged by the config's widget count, not by the number of groups.
        return this.wlc.numWidgets() == 0;
    }

    protected Context getContext() {
        return context;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    protected Integer getGroupClosedView() {
        return groupClosedView;
    }

    protected Integer getGroupExpandedView() {
        return groupExpandedView;
    }

    protected Integer getChildView() {
        return childView;
    }

    /**
     * Adds through the config without notifying observers, so a shown list refreshes only after
     * notifyDataSetChanged.
     */
    public void add(String groupName, String widgetType,
    		String name,
            boolean enabled,  
            ActivityInfo activityInfo) {
        
    	this.wlc.addItem(groupName, widgetType,
    			name, 
    			enabled, 
    			activityInfo);
    }

    /**
     * Does nothing when no group has that name; observers are not notified either way.
     */
    public void sortGroup(String widgetGroup) {
    	WidgetGroup wg = this.wlc.findWidgetGroup(widgetGroup);
    	if (wg != null) {
    		wg.sortGroup();
    	}
	}

	/**
	 * The config changes before observers are told, so a redraw sees the group already gone.
	 */
	public void removeGroup(String widgetGroup) {
    	this.wlc.removeGroup(widgetGroup);
    	notifyDataSetChanged();
	}

	public WidgetListConfig.GroupPosition findAppGroupPosition(String packageName,
			String name) {
		return this.wlc.findAppGroupPosition(packageName, name);
	}
	
}
