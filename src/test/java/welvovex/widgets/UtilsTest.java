package welvovex.widgets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

	@Test
	public void colourStringKeepsAlphaAndPadsToEightDigits() {
		assertEquals("0A000000", Utils.toColourString(0x0A000000));
		assertEquals(0x0A00FF00, Color.parseColor("#" + Utils.toColourString(0x0A00FF00)));
	}

	@Test
	public void nightIsBeforeSunriseOrFromSunset() {
		SharedPreferences prefs = RuntimeEnvironment.getApplication().getSharedPreferences("test", 0);
		prefs.edit().putFloat("Paris_weather_sunrise", 6.5f).putFloat("Paris_weather_sunset", 19.75f).commit();
		Date time = new Date();
		time.setHours(6);
		time.setMinutes(29);
		assertTrue(Utils.isNight(prefs, "Paris", time));
		time.setMinutes(30);
		assertFalse(Utils.isNight(prefs, "Paris", time));
		time.setHours(19);
		time.setMinutes(45);
		assertTrue(Utils.isNight(prefs, "Paris", time));
	}

	@Test
	public void unzipKeepsFoldersAndSkipsEntriesThatLeaveTheTarget() throws Exception {
		File dir = RuntimeEnvironment.getApplication().getFilesDir();
		File zip = new File(dir, "test.zip");
		ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
		for (String name : new String[] { "inner/skin.properties", "../escaped.txt" }) {
			out.putNextEntry(new ZipEntry(name));
			out.write(name.getBytes("UTF-8"));
			out.closeEntry();
		}
		out.close();
		File target = new File(dir, "skins");
		new Decompress(zip.getAbsolutePath(), target.getAbsolutePath()).unzip();
		assertEquals(21, new File(target, "inner/skin.properties").length());
		assertFalse(new File(dir, "escaped.txt").exists());
		Utils.deleteDir(target);
		assertFalse(target.exists());
	}
}
