/*
 * Stand-in for the mColorPicker library's colour picker dialog, which no package registry
 * serves: an AlertDialog with one slider for each of alpha, red, green and blue, and a swatch
 * of the colour picked so far. Only the members the app calls.
 */
package afzkl.development.mColorPicker;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Colour is picked here with plain alpha, red, green and blue sliders, while the library's dialog
 * picks it on a saturation and value panel beside a hue bar and an alpha bar.
 */
public class ColorPickerDialog extends AlertDialog implements SeekBar.OnSeekBarChangeListener {

	private final SeekBar[] channels = new SeekBar[4];
	private final TextView alphaText;
	private final TextView swatch;

	public ColorPickerDialog(Context context, int initialColor) {
		super(context);
		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		swatch = new TextView(context);
		swatch.setMinHeight(80);
		layout.addView(swatch);
		alphaText = new TextView(context);
		layout.addView(alphaText);
		int[] values = { Color.alpha(initialColor), Color.red(initialColor), Color.green(initialColor),
				Color.blue(initialColor) };
		for (int i = 0; i < channels.length; i++) {
			channels[i] = new SeekBar(context);
			channels[i].setMax(255);
			channels[i].setProgress(values[i]);
			channels[i].setOnSeekBarChangeListener(this);
			layout.addView(channels[i]);
		}
		setView(layout);
		setAlphaSliderVisible(false);
		onProgressChanged(null, 0, false);
	}

	public void setAlphaSliderVisible(boolean visible) {
		int visibility = visible ? TextView.VISIBLE : TextView.GONE;
		alphaText.setVisibility(visibility);
		channels[0].setVisibility(visibility);
		if (!visible)
			channels[0].setProgress(255);
	}

	public void setAlphaSliderText(String text) {
		alphaText.setText(text);
	}

	/** The picked colour as ARGB. */
	public int getColor() {
		return Color.argb(channels[0].getProgress(), channels[1].getProgress(), channels[2].getProgress(),
				channels[3].getProgress());
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		swatch.setBackgroundColor(getColor());
	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
