package welvovex.widgets;

import android.app.Activity;

/**
 * The Activity base of the start screen and the skin list.
 */
public class BetterActivity extends Activity {
}
