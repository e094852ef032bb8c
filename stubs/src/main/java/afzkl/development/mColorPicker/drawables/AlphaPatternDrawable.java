/*
 * Stand-in for the mColorPicker library's checkerboard drawable, which no package registry
 * serves: squares of the given size in two greys, darker when dark is true, so that
 * transparency shows through what is drawn over it.
 */
package afzkl.development.mColorPicker.drawables;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

public class AlphaPatternDrawable extends Drawable {

	private final int squareSize;
	private final Paint light = new Paint();
	private final Paint shade = new Paint();

	public AlphaPatternDrawable(int squareSize, boolean dark) {
		this.squareSize = squareSize;
		light.setColor(dark ? 0xFF505050 : 0xFFFFFFFF);
		shade.setColor(dark ? 0xFF303030 : 0xFFCBCBCB);
	}

	@Override
	public void draw(Canvas canvas) {
		Rect bounds = getBounds();
		for (int y = bounds.top, row = 0; y < bounds.bottom; y += squareSize, row++) {
			for (int x = bounds.left, col = 0; x < bounds.right; x += squareSize, col++) {
				canvas.drawRect(x, y, Math.min(x + squareSize, bounds.right), Math.min(y + squareSize, bounds.bottom),
						(row + col) % 2 == 0 ? light : shade);
			}
		}
	}

	/**
	 * This stub silently ignores both alpha and colour filters, whereas the library's drawable
	 * throws UnsupportedOperationException from setAlpha and setColorFilter.
	 */
	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void setColorFilter(ColorFilter cf) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.OPAQUE;
	}
}
