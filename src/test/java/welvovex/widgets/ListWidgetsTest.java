/*
 * Checks the Lite list of placed widgets and the upgrade offer shown by the configure screens. The
 * list test reuses the bar and clock test classes to save one widget of each, then reads the
 * previews and the editor intents they start. The offer test opens configure screens in turns and
 * looks for the offer dialog.
 */
package welvovex.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import welvovex.widgetslite.AwesomeWidgetsBarActivityLite;
import welvovex.widgetslite.ListWidgetsLite;

@RunWith(RobolectricTestRunner.class)
public class ListWidgetsTest {

	@Test
	public void listShowsTheClockAboveTheBarAndOpensEachEditor() {
		// Before any widget is saved, the list shows its empty message.
		ListWidgetsLite empty = Robolectric.setupActivity(ListWidgetsLite.class);
		assertEquals(View.VISIBLE, empty.findViewById(R.id.noWidgetsYet).getVisibility());

		// The other test classes are created and set up by hand, so their widgets land in the same
		// application and preferences that the list reads.
		BarWidgetTest bars = new BarWidgetTest();
		bars.setUp();
		int barId = bars.saveBarWidget();
		ClockWidgetTest clocks = new ClockWidgetTest();
		clocks.setUp();
		int clockId = clocks.saveClock(0xFFFFFFFF);

		ListWidgetsLite list = Robolectric.setupActivity(ListWidgetsLite.class);
		assertEquals(View.GONE, list.findViewById(R.id.noWidgetsYet).getVisibility());
		ViewGroup previews = (ViewGroup) list.findViewById(R.id.editWidgetList);
		// The clock preview comes first and the bar second.
		assertEquals(2, previews.getChildCount());
		View clock = previews.getChildAt(0);
		View bar = previews.getChildAt(1);
		assertEquals("London", ((TextView) clock.findViewById(R.id.clockLocation)).getText().toString());
		// The saved bar shows slot 6 and hides slot 7.
		assertEquals(View.VISIBLE, BarWidgetTest.slot(bar, 6).getVisibility());
		assertEquals(View.GONE, BarWidgetTest.slot(bar, 7).getVisibility());

		bar.performClick();
		Intent edit = shadowOf(list).getNextStartedActivity();
		assertEquals(AwesomeWidgetsBarActivityLite.class.getName(), edit.getComponent().getClassName());
		assertEquals(barId, edit.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		// The two editors read different extra names for edit mode: EDIT_MODE for the bar and Edit
		// Mode for the clock.
		assertTrue(edit.getBooleanExtra("EDIT_MODE", false));
		clock.performClick();
		edit = shadowOf(list).getNextStartedActivity();
		assertEquals(AwesomeClockActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(clockId, edit.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertTrue(edit.getBooleanExtra("Edit Mode", false));
	}

	/**
	 * Opens the given number of configure screens, alternating bar and clock. Returns the latest
	 * dialog only when it is the offer, found by its yes button, and null otherwise. Resetting
	 * first keeps a dialog from an earlier call from being returned.
	 */
	private Dialog openConfigureScreens(int times) {
		ShadowDialog.reset();
		for (int i = 0; i < times; i++) {
			if (i % 2 == 0)
				Robolectric.setupActivity(AwesomeWidgetsBarActivityLite.class);
			else
				Robolectric.setupActivity(AwesomeClockActivity.class);
		}
		Dialog latest = ShadowDialog.getLatestDialog();
		return latest != null && latest.findViewById(R.id.yes) != null ? latest : null;
	}

	@Test
	public void upgradeOfferComesNowAndThenUnlessTheFullAppIsInstalled() {
		// Four openings show no offer and the fifth does, so the count carries over between calls.
		// Yes opens the market page for the full app's package and closes the dialog.
		assertNull(openConfigureScreens(4));
		Dialog offer = openConfigureScreens(1);
		offer.findViewById(R.id.yes).performClick();
		Intent market = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("market://details?id=welvovex.widgets", market.getDataString());
		assertTrue(!offer.isShowing());

		// Once a package with the full app's name is installed, ten openings show no offer.
		PackageInfo full = new PackageInfo();
		full.packageName = "welvovex.widgets";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(full);
		assertNull(openConfigureScreens(10));
	}
}
