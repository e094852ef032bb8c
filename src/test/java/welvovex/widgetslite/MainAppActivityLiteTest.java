package welvovex.widgetslite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import welvovex.widgets.DownloadTypeActivity;
import welvovex.widgets.InstructionsActivity;

@RunWith(RobolectricTestRunner.class)
public class MainAppActivityLiteTest {

	private Intent clickRow(MainAppActivityLite activity, int rowId) {
		activity.findViewById(rowId).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	@Test
	public void eachRowOpensItsScreen() {
		MainAppActivityLite activity = Robolectric.setupActivity(MainAppActivityLite.class);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.upgradeLayout).getVisibility());
		assertEquals(InstructionsActivity.class.getName(), clickRow(activity, R.id.mainAddLayout).getComponent().getClassName());
		assertEquals(ListWidgetsLite.class.getName(), clickRow(activity, R.id.mainEditLayout).getComponent().getClassName());
		assertEquals(DownloadTypeActivity.class.getName(), clickRow(activity, R.id.mainDownloadLayout).getComponent().getClassName());
		Intent upgrade = clickRow(activity, R.id.upgradeLayout);
		assertEquals(Intent.ACTION_VIEW, upgrade.getAction());
		assertEquals("market://details?id=welvovex.widgets", upgrade.getDataString());
	}

	@Test
	public void upgradeRowHidesWhenTheFullAppIsInstalled() {
		PackageInfo full = new PackageInfo();
		full.packageName = "welvovex.widgets";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(full);
		MainAppActivityLite activity = Robolectric.setupActivity(MainAppActivityLite.class);
		assertEquals(View.GONE, activity.findViewById(R.id.upgradeLayout).getVisibility());
	}

	@Test
	public void instructionsBackRowFinishes() {
		ActivityController<InstructionsActivity> controller = Robolectric.buildActivity(InstructionsActivity.class).setup();
		controller.get().findViewById(R.id.instructionsBackLayout).performClick();
		assertTrue(controller.get().isFinishing());
	}
}
