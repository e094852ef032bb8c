/*
 * Builds the lite edition's full-screen menu, which records this edition's asset URL and main
 * activity in a shared preferences file and announces itself with a broadcast. Each of the four
 * tappable rows starts its own screen: instructions, the widget list, downloads, or the store page
 * for the full edition. The upgrade row is hidden when Utils reports the full edition as
 * installed. The activity finishes whenever it is paused, so it never stays open behind the
 * screens it starts.
 */
package welvovex.widgetslite;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import welvovex.widgets.BetterActivity;
import welvovex.widgets.DownloadTypeActivity;
import welvovex.widgets.InstructionsActivity;
import welvovex.widgets.Utils;

public class MainAppActivityLite extends BetterActivity {

    /**
     * The preferences file is named with this string rather than after this class, so the values
     * below go into the file with that name.
     */
    private static final String PREFS_NAME = "welvovex.widgets.MightyToggleActivity";
    private Button addButton;
    private Button editButton;
    private Button downloadButton;
    private Button upgradeButton;
    private ViewGroup addLayout;
    private ViewGroup editLayout;
    private ViewGroup downloadLayout;
    private ViewGroup upgradeLayout;

    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.main);

        // Mode 0 is private access.
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, 0);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("ASSET_URL", "content://welvovex.widgetslite.assetcontentproviderlite/");
        editor.putString("MAIN_ACTIVITY_PACKAGE", "welvovex.widgetslite");
        editor.putString("MAIN_ACTIVITY_CLASS", "welvovex.widgetslite.MainAppActivityLite");
        // commit() writes synchronously, so the values are stored before the broadcast goes out.
        editor.commit();
        
        // The broadcast is sent with no extras on every onCreate, not only on first launch.
        Intent newOrUpdatedInstance = new Intent(
                "welvovex.widget.NEW_CLOCK_WIDGET_INSTANCE_ADDED");
        sendBroadcast(newOrUpdatedInstance);

        addButton = (Button) findViewById(R.id.mainAddButton);
        editButton = (Button) findViewById(R.id.mainEditButton);
        downloadButton = (Button) findViewById(R.id.mainDownloadButton);
        upgradeButton = (Button) findViewById(R.id.upgradeButton);

        addLayout = (ViewGroup) findViewById(R.id.mainAddLayout);
        editLayout = (ViewGroup) findViewById(R.id.mainEditLayout);
        downloadLayout = (ViewGroup) findViewById(R.id.mainDownloadLayout);
        upgradeLayout = (ViewGroup) findViewById(R.id.upgradeLayout);

        Typeface font = Typeface.createFromAsset(getAssets(), "boogersbb.ttf");
        addButton.setTypeface(font);
        editButton.setTypeface(font);
        downloadButton.setTypeface(font);
        upgradeButton.setTypeface(font);

        // The listeners sit on the surrounding layouts, so a tap anywhere in a row opens its
        // screen; the buttons themselves get only the font.
        addLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainAppActivityLite.this, InstructionsActivity.class);
                startActivity(intent);
            }
        });

        editLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainAppActivityLite.this, ListWidgetsLite.class);
                startActivity(intent);
            }
        });

        downloadLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(MainAppActivityLite.this, DownloadTypeActivity.class);
                startActivity(intent);
            }
        });

        upgradeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The market: scheme needs an app that handles it, or startActivity throws
                // ActivityNotFoundException.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("market://details?id=welvovex.widgets"));
                startActivity(intent);
            }
        });
        if (Utils.isAwesomeWidgetsFullInstalled(this))
            upgradeLayout.setVisibility(View.GONE);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Starting any of the screens above pauses and closes this activity, so going back from
        // them does not return here.
        finish();
    }
}
