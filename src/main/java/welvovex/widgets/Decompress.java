/*
 * Extracts each entry of zipFile below location, creating folders as needed and overwriting files
 * of the same name. Any IOException stops the whole run with a log entry, and files written before
 * it remain.
 */
package welvovex.widgets;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Unzips a file into a folder, subfolders included. Entries that would land outside the folder
 * are skipped.
 */
public class Decompress {
	private static final String LOGTAG = "Awesome";
	private final String zipFile;
	private final String location;

	public Decompress(String zipFile, String location) {
		this.zipFile = zipFile;
		this.location = location;
	}

	public void unzip() {
		try {
			File target = new File(location);
			// The trailing separator makes the prefix test exact. With target /data/skins, an
			// entry resolving to /data/skins2/a.png passes a bare "/data/skins" prefix but fails
			// "/data/skins/". An entry resolving to the folder itself also fails and is skipped.
			String targetPath = target.getCanonicalPath() + File.separator;
			ZipInputStream zin = new ZipInputStream(new FileInputStream(zipFile));
			try {
				ZipEntry entry;
				while ((entry = zin.getNextEntry()) != null) {
					File file = new File(target, entry.getName());
					if (!file.getCanonicalPath().startsWith(targetPath)) {
						Log.w(LOGTAG, "Skipping zip entry outside the folder: " + entry.getName());
						continue;
					}
					if (entry.isDirectory()) {
						file.mkdirs();
						continue;
					}
					file.getParentFile().mkdirs();
					FileOutputStream out = new FileOutputStream(file);
					try {
						// Reads only to the end of the current entry, because ZipInputStream
						// reports end of stream there; zin must stay open for the next entry.
						Utils.copy(zin, out);
					} finally {
						out.close();
					}
				}
			} finally {
				zin.close();
			}
		} catch (IOException e) {
			Log.e(LOGTAG, "Unzip failed: " + zipFile, e);
		}
	}
}
