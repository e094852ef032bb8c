/*
 * Builds and keeps the skins of one type, such as "clock", from files in the app's private
 * storage. The constructor creates default icons, then writes each built-in skin from the assets
 * "skins" folder into private storage as a properties file named with a "SKINS_<name>_" prefix.
 * loadInternalSkins reads every .properties file there, fills the weather list and, for the clock
 * type, the background, logo and numbers lists, and returns this type's skins sorted by name. A
 * downloaded zip goes through copyZipToLocal: it is unpacked into a temporary skins folder, the
 * first properties file found gets a version, the images are copied with the same prefix, and the
 * folder is deleted. findSkin and findSkinIndex read skinList, so reloadSkinList or
 * addZipToInternalSkins must run first.
 */
package welvovex.widgets;

import android.content.Context;
import android.content.res.AssetManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Properties;

public class SkinManager {
    private static final String PREFS_NAME = "welvovex.widgets.MightyToggleActivity";
    private Context context;
    private ArrayList<Skin> weatherSkins = new ArrayList<Skin>();
    private ArrayList<Skin> backgroundSkins = new ArrayList<Skin>();
    private ArrayList<Skin> logoSkins = new ArrayList<Skin>();
    private ArrayList<Skin> numbersSkins = new ArrayList<Skin>();
    private String type;
    private DefaultIcons defaultIcons;
    private String assetUrl;
    private ArrayList<Skin> skinList;
    private final static String LOGTAG = "Awesome";

    public SkinManager(Context context, String type) {
        this.context = context;
        this.type = type;
        context.getSharedPreferences(PREFS_NAME, 0);
        // A content URI built from the app's package name. It is handed to DefaultIcons and to
        // every Skin.
        assetUrl = "content://" + context.getApplicationContext().getPackageName() + ".assetcontentprovider/";
        // defaultIcons must be set before loadBuiltInSkinList runs, because that method passes it
        // to each Skin it creates.
        this.defaultIcons = loadDefaultIcons();
        copyBuiltInSkinsToAppFolder(loadBuiltInSkinList());
    }

    private ArrayList<Skin> loadBuiltInSkinList() {
        final String SKINS_ASSET_PATH = "skins";
        AssetManager am = context.getAssets();
        String[] skinFiles = null;
        try {
            // If listing fails, skinFiles stays null, an empty list is returned, and no built-in
            // skin is copied.
            skinFiles = am.list(SKINS_ASSET_PATH);
        } catch (IOException e) {
            e.printStackTrace();
        }
        ArrayList<Skin> result = new ArrayList<Skin>();
        if (skinFiles != null) {
            for (String skinFile : skinFiles) {
                Skin s = new Skin(skinFile, context, defaultIcons, assetUrl);
                result.add(s);
            }
            return result;
        } else {
            return result;
        }
    }

    /**
     * Replaces skinList and, through loadInternalSkins, also rebuilds the four category lists.
     */
    public ArrayList<Skin> reloadSkinList() {
        skinList = loadInternalSkins();
        return skinList;
    }

    private DefaultIcons loadDefaultIcons() {
        return new DefaultIcons(context, type, assetUrl);
    }

    public ArrayList<Skin> getSkinList() {
        return skinList;
    }

    /*
     * Copy all the built in skins to the internal storage
     */
    public void copyBuiltInSkinsToAppFolder(ArrayList<Skin> skinList) {
        for (Skin s : skinList) {
            copySkinPropertiesFile(context, s);
        }
    }

    public void copySkinPropertiesFile(Context context, Skin skin) {
        try {
            // For example, a skin named "Dark" is written as "SKINS_Dark_" followed by its
            // fileName. MODE_PRIVATE replaces any earlier file of that name.
            String skinPrefix = "SKINS_" + skin.skinName + "_";
            FileOutputStream fos = context.openFileOutput(skinPrefix + skin.fileName, Context.MODE_PRIVATE);
            skin.savePropsFile(fos);
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    class PropertiesFilter implements FilenameFilter {
        public boolean accept(File dir, String name) {
            return name.endsWith(".properties");
        }
    }

    /**
     * Returns null, not an empty array, when the folder is missing, is not a directory, or holds
     * no .properties file, so callers test for null.
     */
    public File[] getSkinDefFiles(File folder) {
        if (folder != null && folder.isDirectory()) {
            File[] files = folder.listFiles(new PropertiesFilter());
            if (files != null && files.length > 0) {
                return files;
            }
        }
        return null;
    }

    public ArrayList<Skin> loadInternalSkins() {
        ArrayList<Skin> result = new ArrayList<Skin>();
        // The category lists are cleared and refilled in place. Lists returned earlier by the
        // getters are the same objects, so their contents change too.
        backgroundSkins.clear();
        weatherSkins.clear();
        logoSkins.clear();
        numbersSkins.clear();
        File folder = context.getFilesDir();
        File[] skinFiles = getSkinDefFiles(folder);
        if (skinFiles != null) {
            for (File skinFile : skinFiles) {
                Skin skin = new Skin(skinFile, context, defaultIcons, assetUrl);
                // Skins without a name never reach the weather list or the result.
                if (skin.hasWeather() && skin.skinName != null) {
                    weatherSkins.add(skin);
                }
                // The skin's type must equal this manager's type exactly. Weather skins above are
                // collected whatever their type.
                boolean addableToType = skin.skinName != null && skin.getType().equals(type);
                if (addableToType) {
                    if (type.equals("clock")) {
                        addClockSkinTypes(skin);
                    }
                    result.add(skin);
                }
            }
        }
        // Only the returned list is sorted, case-insensitively. The category lists keep the file
        // listing order.
        Collections.sort(result, new SkinComparator());
        return result;
    }

    private void addClockSkinTypes(Skin skin) {
        if (skin.hasBackground()) {
            backgroundSkins.add(skin);
        }
        if (skin.hasLogo()) {
            logoSkins.add(skin);
        }
        if (skin.hasNumbers()) {
            numbersSkins.add(skin);
        }
    }

    public ArrayList<Skin> getWeatherSkins() {
        return weatherSkins;
    }

    public ArrayList<Skin> getBackgroundSkins() {
        return backgroundSkins;
    }

    public ArrayList<Skin> getLogoSkins() {
        return logoSkins;
    }

    public ArrayList<Skin> getNumbersSkins() {
        return numbersSkins;
    }

    /**
     * Returns the first .properties file that listFiles yields. listFiles guarantees no order, so
     * with several matches any one may be picked.
     */
    public File getExternalSkinDefFile(File folder) {
        if (folder != null && folder.isDirectory()) {
            File[] propFiles = folder.listFiles(new PropertiesFilter());
            if (propFiles != null && propFiles.length > 0) {
                return propFiles[0];
            }
        }
        return null;
    }

    public void removeSkinFromLocalDir(Context context, String skinName) {
        final String SKINS_SUB_PATH = "/skins/";
        File parent = context.getFilesDir();
        // The path is the files dir plus "/skins/" plus the name, the same temporary folder that
        // copyZipToLocal uses.
        File skinDir = new File(parent.getAbsolutePath() + SKINS_SUB_PATH + skinName);
        if (skinDir.exists() && skinDir.isDirectory()) {
            Utils.deleteDir(skinDir);
        }
    }

    public String addZipToInternalSkins(Context context, File zipFile, int version) {
        String name = copyZipToLocal(context, zipFile, version);
        // skinList is reloaded so a newly added skin can be found at once. The returned name is
        // null if the zip could not be used.
        skinList = loadInternalSkins();
        return name;
    }

    public String copyZipToLocal(Context context, File zipFile, int version) {
        final String SKINS_SUB_PATH = "/skins/";
        if (zipFile.exists()) {
            // The whole temporary skins folder is wiped and recreated before unpacking, so files
            // from an earlier zip cannot mix in.
            Utils.deleteDir(new File(context.getFilesDir().getAbsolutePath() + SKINS_SUB_PATH));
            File intSkinDir = new File(context.getFilesDir().getAbsolutePath() + SKINS_SUB_PATH);
            intSkinDir.mkdir();
            Decompress d = new Decompress(zipFile.getAbsolutePath(), intSkinDir.getAbsolutePath());
            d.unzip();

            String[] files = intSkinDir.list();
            for (String file : files) {
                Log.e(LOGTAG, file);
            }

            File skinPropFile = getSkinPropFile(intSkinDir);
            if (skinPropFile != null) {
                String s = copySkinToSkinsDir(skinPropFile, context, version);
                // The temporary folder is deleted only on success. When no properties file is
                // found, the unpacked files stay in place.
                Utils.deleteDir(new File(context.getFilesDir().getAbsolutePath() + SKINS_SUB_PATH));
                return s;
            } else {
                Log.e(LOGTAG, "Unable to find skin file from zip in dir:" + intSkinDir.getAbsolutePath());
            }
        }
        return null;
    }

    /**
     * Searches depth first: properties files in this folder come first, then each subfolder in
     * turn, and the first hit is returned. For example, a zip unpacked as
     * skins/MySkin/x.properties is found one level down.
     */
    private File getSkinPropFile(File intSkinDir) {
        File skinPropFile;
        File[] propFiles = getSkinDefFiles(intSkinDir);
        if (propFiles != null) {
            skinPropFile = propFiles[0];
        } else {
            // Try again, this time looking in nested directories
            File[] ls = intSkinDir.listFiles();
            for (File f : ls) {
                if (f.isDirectory()) {
                    skinPropFile = getSkinPropFile(f);
                    if (skinPropFile != null) {
                        return skinPropFile;
                    }
                }
            }
            return null;
        }
        return skinPropFile;
    }

    public String copySkinToSkinsDir(File skinPropsFile, Context context, int version) {
        // The version is written into the file before the Skin is built from that same file.
        setVersion(skinPropsFile, version);
        Skin skin = new Skin(skinPropsFile, context, defaultIcons, assetUrl);
        File extSkinFile = new File(skin.absoluteFileName);
        String skinPrefix = "SKINS_" + skin.skinName + "_";
        // Images are copied only when the skin's absoluteFileName exists. Its parent folder is the
        // base for every image path below.
        if (extSkinFile.exists()) {
            File extSkinDir = extSkinFile.getParentFile();
            ArrayList<SkinInfo> skinInfoList = skin.getAllBitmaps();
            copySkinPropertiesFile(context, skin);
            File extFile;
            copyDefaultBackgrounds(context, skin, skinPrefix, extSkinDir);
            for (SkinInfo si : skinInfoList) {
                extFile = new File(extSkinDir.getAbsolutePath() + "/" + si.fileName);
                String bitmapFileName = skinPrefix + si.fileName;
                // Names that resolve outside the skin folder, e.g. "../x.png", are skipped and
                // logged.
                if (!isInDir(extSkinDir, extFile)) {
                    Log.e(LOGTAG, "Skipping file outside skin dir:" + si.fileName);
                    continue;
                }
                try {
                    FileInputStream extFileStream = new FileInputStream(extFile);
                    // Images are written MODE_WORLD_READABLE, unlike the properties file, which is
                    // written MODE_PRIVATE.
                    FileOutputStream intFileStream = context.openFileOutput(bitmapFileName, Context.MODE_WORLD_READABLE);
                    Log.e(LOGTAG, "Copying File:" + extFile.getAbsolutePath() + " to:" + bitmapFileName);
                    Utils.copy(extFileStream, intFileStream); // Copy file
                    intFileStream.close();
                    extFileStream.close();
                } catch (IOException e) {
                    Log.e(LOGTAG, "Error Copying File:" + extFile.getAbsolutePath() + " to:" + bitmapFileName, e);
                    e.printStackTrace();
                }
            }
        }
        // The name is returned even when the skin file was missing and nothing was copied.
        return skin.skinName;
    }

    /**
     * Loads every property, adds or overwrites "version", and rewrites the file. Properties.store
     * drops the file's earlier comments and key order.
     */
    public void setVersion(File skinPropsFile, int version) {
        Properties p = new Properties();
        FileInputStream is;
        try {
            is = new FileInputStream(skinPropsFile);
            p.load(is);
            is.close();
            p.put("version", Integer.toString(version));

            FileOutputStream os = new FileOutputStream(skinPropsFile);
            p.store(os, "");
            os.close();
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void copyDefaultBackgrounds(Context context, Skin skin, String skinPrefix, File extSkinDir) {
        // Each name is used both as the external file and as the local name, so the local copy is
        // the same name under the skin prefix.
        copyExternalFileToLocal(context, skinPrefix, extSkinDir, skin.getHighlight(true), skin.getHighlight(true));
        copyExternalFileToLocal(context, skinPrefix, extSkinDir, skin.getHighlight(false), skin.getHighlight(false));
        copyExternalFileToLocal(context, skinPrefix, extSkinDir, skin.getDefaultBackground(true), skin.getDefaultBackground(true));
        copyExternalFileToLocal(context, skinPrefix, extSkinDir, skin.getDefaultBackground(false), skin.getDefaultBackground(false));
        copyExternalFileToLocal(context, skinPrefix, extSkinDir, skin.getLogo(), skin.getLogo());
        copyExternalFileToLocal(context, skinPrefix, extSkinDir, skin.getNumberBackground(), skin.getNumberBackground());
    }

    public void copyExternalFileToLocal(Context context, String skinPrefix, File extSkinDir, String localFileName, String externalFileName) {
        // Names that are null or shorter than two characters are skipped. The file must also exist
        // and lie inside extSkinDir.
        if (externalFileName != null && externalFileName.length() > 1) {
            File extBg = new File(extSkinDir.getAbsolutePath() + "/" + externalFileName);
            String defaultBgFileName = skinPrefix + localFileName;
            if (extBg.exists() && isInDir(extSkinDir, extBg)) {
                try {
                    FileInputStream extFileStream = new FileInputStream(extBg);
                    FileOutputStream intFileStream = context.openFileOutput(defaultBgFileName, Context.MODE_WORLD_READABLE);
                    Utils.copy(extFileStream, intFileStream);
                    extFileStream.close();
                    intFileStream.close();
                } catch (FileNotFoundException e) {
                    Log.w(LOGTAG, "Error copying default background:" + externalFileName, e);
                } catch (IOException e) {
                    Log.w(LOGTAG, "Error copying default background:" + externalFileName, e);
                }
            }
        }
    }

    /**
     * Compares canonical paths with a trailing separator, so a sibling such as ".../skins2" does
     * not count as inside ".../skins". If a path cannot be resolved, the file counts as outside.
     */
    private static boolean isInDir(File dir, File file) {
        try {
            String base = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    public Skin findSkin(String skinName) {
        // Only the first 30 characters of both names are compared. For example, a stored
        // 35-character name matches a query made of its first 30 characters, and the first such
        // match in sorted order wins.
        if (skinName.length() > 30) {
            skinName = skinName.substring(0, 30);
        }
        for (Skin s : skinList) {
            int maxLength = s.skinName.length();
            if (s.skinName.length() > 30) {
                maxLength = 30;
            }
            String shortString = s.skinName.substring(0, maxLength);
            if (shortString.equals(skinName)) {
                return s;
            }
        }
        return null;
    }

    public Skin findWeatherSkin(String skinName) {
        // Uses exact name matching, unlike findSkin.
        for (Skin s : weatherSkins) {
            if (s.skinName.equals(skinName)) {
                return s;
            }
        }
        return null;
    }

    /**
     * Returns the position in the name-sorted skinList, or -1 when no skin has that exact name.
     */
    public int findSkinIndex(String skinName) {
        int i = 0;
        for (Skin s : skinList) {
            if (s.skinName.equals(skinName)) {
                return i;
            }
            i++;
        }
        return -1;
    }

    public class SkinComparator implements Comparator<Skin> {
        public int compare(Skin first, Skin second) {
            return first.skinName.compareToIgnoreCase(second.skinName);
        }
    }
}
