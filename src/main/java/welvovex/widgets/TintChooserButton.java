/*
 * Button whose background is tinted with a chosen colour, and which opens a colour picker with an
 * alpha slider when clicked. The picker starts at the current tint. Pressing Ok passes the picked
 * colour through setTintColour, which tints the background and sets a contrasting text colour, and
 * then calls the optional change listener; Cancel changes nothing.
 */
package welvovex.widgets;

import afzkl.development.mColorPicker.ColorPickerDialog;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

class TintChooserButton extends Button {

	/**
	 * Full ARGB colour, including any alpha picked in the dialog; it is 0 until setTintColour is
	 * first called.
	 */
	private int tintColour;

	public interface OnColourChangeListener {
		public void onColourChange(int newColour);
	}

	OnColourChangeListener colourChangeListener = null;

	public TintChooserButton(final Context context) {
		super(context);
		init(context);
	}

	public TintChooserButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public TintChooserButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(final Context context) {
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				final ColorPickerDialog d = new ColorPickerDialog(context, getTintColour());

				d.setAlphaSliderVisible(true);
				d.setAlphaSliderText(context.getString(R.string.transparencyTextInColourPicker));
				d.setButton("Ok", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The colour is stored before the listener runs, so the value passed to
						// the listener is the one just picked.
						setTintColour(d.getColor());
						if (colourChangeListener != null)
							colourChangeListener.onColourChange(tintColour);
					}
				});
				d.setButton2("Cancel", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {

					}
				});
				d.show();
			}
		});
	}

	public int getTintColour() {
		return tintColour;
	}

	public void setTintColour(int tintColour) {
		this.tintColour = tintColour;
		// The filter multiplies by white, which leaves the background unchanged, then adds the
		// tint; Color.rgb forces the alpha to opaque, so the alpha chosen in the dialog never
		// reaches the background.
		getBackground().setColorFilter(
				new LightingColorFilter(0xFFFFFFFF,
						Color.rgb(Color.red(getTintColour()), Color.green(getTintColour()), Color.blue(getTintColour()))));

		if (isDark(tintColour)) {
			setTextColor(Color.LTGRAY);
		} else {
			setTextColor(Color.DKGRAY);
		}
	}

	/**
	 * A colour is dark only when all three channels are below 64. For 0xFF203040 the blue channel
	 * is 64, so it is not dark and the text turns dark gray.
	 */
	private boolean isDark(int tintColour) {
		if (Color.red(tintColour) < 64 && Color.green(tintColour) < 64 && Color.blue(tintColour) < 64)
			return true;
		return false;
	}
}
