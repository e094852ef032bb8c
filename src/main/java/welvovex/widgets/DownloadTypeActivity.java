/*
 * Lets the user pick a widget kind and opens DownloadSkinActivity for it, passing "bar" or "clock"
 * as the "type" extra that the skin list uses to choose which skins to request.
 */
package welvovex.widgets;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import java.util.Locale;

public class DownloadTypeActivity extends Activity {
	private View barLayout;
	private View clockLayout;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.download_type);
		
		barLayout = findViewById(R.id.typeBar);
		// The whole layout is clickable, not only its button, and each tap starts a new skin list
		// without waiting for a result.
		barLayout.setOnClickListener(new OnClickListener(){

			public void onClick(View arg0) {
				Intent i = new Intent(DownloadTypeActivity.this, DownloadSkinActivity.class);
				i.putExtra("type", "bar");
				startActivity(i);
			}
			
		});
		
		clockLayout = findViewById(R.id.typeClock);
		clockLayout.setOnClickListener(new OnClickListener(){

			public void onClick(View v) {
				Intent i = new Intent(DownloadTypeActivity.this, DownloadSkinActivity.class);
				i.putExtra("type", "clock");
				startActivity(i);
			}
			
		});

		// As in the skin list, the asset font is applied to both buttons only under an English
		// default locale.
		if (Locale.getDefault().getLanguage()
				.equals(Locale.ENGLISH.getLanguage())) {
			Typeface font = Typeface.createFromAsset(getAssets(),"boogersbb.ttf");
			
			getBut(R.id.typeBarButton).setTypeface(font);
			getBut(R.id.typeClockButton).setTypeface(font);
			

		}

	}
	/**
	 * Looks up a view by id and casts it to Button.
	 */
	private Button getBut(int res) {
		return (Button) findViewById(res);
	}
}
