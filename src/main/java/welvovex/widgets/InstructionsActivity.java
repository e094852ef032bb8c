/*
 * Shows a full-screen, untitled instructions screen that closes when its back area is tapped.
 */
package welvovex.widgets;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import java.util.Locale;

public class InstructionsActivity extends Activity {
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		// Window features must be requested before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							 WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.instructions);

		// The custom title font is applied only when the device language is English; other
		// languages keep the layout's typeface.
		if(Locale.getDefault().getLanguage().equals(Locale.ENGLISH.getLanguage())) {
			Typeface font = Typeface.createFromAsset(getAssets(), "boogersbb.ttf");
			TextView view = (TextView) findViewById(R.id.instructionsTitle);
			view.setTypeface(font);
		}

		View instructionsBackLayout = findViewById(R.id.instructionsBackLayout);
		instructionsBackLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				finish();
			}
		});
	}

}
