/*
 * Builds a vertical LinearLayout of collapsible groups from a WidgetListConfig. Each group becomes
 * a Button followed by hidden CheckBoxes, one per WidgetInfo, and tapping the button shows or
 * hides them. Checkbox changes go to a WidgetClickedListener, which can veto a check. setData must
 * be called first, since it creates the layout that addGroup appends to. The groups list follows
 * the config's group order, so the index-based methods and removeGroup depend on the two staying
 * aligned.
 */
package welvovex.widgets;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.Locale;

public class WidgetListBuilder {
	/**
	 * Ties a group's button to its checkboxes and tracks whether they are shown; checkboxes start
	 * GONE, which matches checkboxesVisible starting false.
	 */
	public class CheckboxGroup {
		public Button button;
		public ArrayList<CheckBox> checkboxes = new ArrayList<CheckBox>();
		public boolean checkboxesVisible = false;
		public WidgetGroup wg;

		public void hideCheckboxes() {
			checkboxesVisible = false;
			for (CheckBox box : checkboxes) {
				box.setVisibility(View.GONE);
			}
		}

		public void showCheckboxes() {
			checkboxesVisible = true;
			for (CheckBox box : checkboxes) {
				box.setVisibility(View.VISIBLE);
			}
		}

		public void toggleVisibility() {
			if (checkboxesVisible) {
				hideCheckboxes();
			} else {
				showCheckboxes();
			}
		}

		/**
		 * Positions at or beyond the checkbox count are ignored.
		 */
		public void setChecked(int widgetPosition, boolean b) {
			if (widgetPosition < checkboxes.size()) {
				checkboxes.get(widgetPosition).setChecked(b);
			}
		}

		/**
		 * Assumes the button and every checkbox share one parent, the builder's view holder, as
		 * addGroup arranges.
		 */
		public void removeButtons() {
			ViewGroup vg = (ViewGroup) button.getParent();
			vg.removeView(button);
			for (CheckBox cb : this.checkboxes) {
				vg.removeView(cb);
			}
		}

	}

	public interface WidgetClickedListener {
		/**
		 * Return false to reject the change, and the checkbox is then unchecked.
		 */
		public boolean onWidgetClicked(WidgetInfo wi, boolean isChecked);
	}
	private ArrayList<CheckboxGroup> groups = new ArrayList<CheckboxGroup>();
	private Typeface font;
	private WidgetListConfig wlc;
	private LinearLayout viewHolder;
	private WidgetClickedListener listener;

	public WidgetListBuilder(WidgetClickedListener listener) {
		this.listener  = listener;
	}

	public void setFont(Typeface tf) {
		this.font = tf;
	}

	public void setData(WidgetListConfig wlc, Context context) {
		this.wlc = wlc;
		viewHolder = new LinearLayout(context);
		viewHolder.setOrientation(LinearLayout.VERTICAL);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
				);
		// The same colour that addGroup(Context, WidgetGroup) uses, so groups added later look
		// alike.
		int fontColour = Color.parseColor("#FEBE08");
		float scale = context.getResources().getDisplayMetrics().density;

		int numGroups = numGroups();
		for (int g = 0; g < numGroups; g++) {
			WidgetGroup wg = wlc.getGroup(g);
			addGroup(context, layoutParams, fontColour, scale, wg);
		}
	}

	public void addGroup(Context context, WidgetGroup wg) {
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT
				);
		int fontColour = Color.parseColor("#FEBE08");
		float scale = context.getResources().getDisplayMetrics().density;
		addGroup(context, layoutParams, fontColour, scale, wg);
	}

	public void addGroup(Context context, LinearLayout.LayoutParams layoutParams,
			int fontColour, float scale, WidgetGroup wg) {
		Button b = new Button(context);
		
		CheckboxGroup cg = new CheckboxGroup();
		cg.wg = wg;
		cg.button = b;

		b.setText(wg.name);
		// The group is attached as the button's tag so the click handler can find it from the view
		// alone.
		b.setTag(cg);
		b.setBackgroundResource(R.drawable.aa_menu_button_clickable);
		b.setTextColor(fontColour);
		b.setTextSize(scale * 16);
		// The custom font is only applied for English locales
		if (font != null) {
			// Only the language code is compared, so every English region gets the font.
			if (Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage())) {
				b.setTypeface(font);
			}
		}
		b.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				CheckboxGroup cbg = (CheckboxGroup)v.getTag();
				cbg.toggleVisibility();
			}
		});
		viewHolder.addView(b);

		for (final WidgetInfo wi : wg.widgets) {						
			CheckBox checkBox = new CheckBox(context);
			checkBox.setText(wi.name);
			checkBox.setTag(wi);
			checkBox.setVisibility(View.GONE);
			checkBox.setEnabled(wi.enabled);
			int curLPadding = checkBox.getPaddingLeft();
			// Adds 10dp of left indent converted to pixels and rounded: at density 1.5 that is
			// (int) 15.5 = 15 px.
			checkBox.setPadding(curLPadding + (int) (10 * scale + 0.5f), checkBox.getPaddingTop(), 
					checkBox.getPaddingRight(), checkBox.getPaddingBottom());
			cg.checkboxes.add(checkBox);
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(CompoundButton cb, boolean b) {
					boolean result = listener.onWidgetClicked(wi, b);
					// Unchecking here fires this listener again with isChecked false, so the
					// WidgetClickedListener also sees the revert.
					if (result == false) {
						cb.setChecked(false);
					}
				}
			});
			viewHolder.addView(checkBox, layoutParams);
		}

		// Appended last, so its index matches the group's position in the config when groups are
		// added in config order.
		groups.add(cg);
	}

	public int numGroups() {
		return this.wlc.numGroups();
	}

	public LinearLayout getViewHolder() {
		return viewHolder;
	}

	public void hideGroup(int groupIndex) {
		if (groupIndex < groups.size()) {
			CheckboxGroup cbg = groups.get(groupIndex);
			cbg.hideCheckboxes();
		}
	}

	public void showGroup(int groupIndex) {
		if (groupIndex < groups.size()) {
			CheckboxGroup cbg = groups.get(groupIndex);
			cbg.showCheckboxes();
		}
	}

	public void toggleGroup(int groupIndex) {
		if (groupIndex < groups.size()) {
			CheckboxGroup cbg = groups.get(groupIndex);
			cbg.toggleVisibility();
		}
	}

	/**
	 * Setting the state this way also runs the checkbox listener, so the WidgetClickedListener is
	 * called as if the user had tapped it.
	 */
	public void setItemChecked(WidgetListConfig.GroupPosition gp, boolean b) {
		if (gp.groupPosition < groups.size()) {
			CheckboxGroup cbg = groups.get(gp.groupPosition);
			cbg.setChecked(gp.widgetPosition, b);
		}
	}

	/**
	 * Removes the group's views, then the config entry, then the CheckboxGroup. The index is taken
	 * from the config before removal, so both lists must still be aligned at that point.
	 */
	public void removeGroup(String widgetGroup) {
		int groupIndex = wlc.findWidgetGroupIndex(widgetGroup);
		if (groupIndex < groups.size()) {
			CheckboxGroup cbg = groups.get(groupIndex);
			cbg.removeButtons();
			wlc.removeGroup(widgetGroup);
			groups.remove(groupIndex);
		}
	}
}
