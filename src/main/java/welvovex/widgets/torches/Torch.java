/*
 * Declares an interface for light sources that callers check for support, switch on or off and
 * query with a Context, each reporting one of the integer type codes.
 */
package welvovex.widgets.torches;

import android.content.Context;

public interface Torch {

    public static final String TAG = "Awesome";

    public static final int TYPE_MOTO21 = 1;
    public static final int TYPE_HTC = 2;
    public static final int TYPE_FROYO = 3;
    public static final int TYPE_DROID22 = 4;
    /**
     * Equals the count of the four type codes above, which run from 1 to 4.
     */
    public static final int TYPES_NUMBER = 4;

    public boolean isSupported(Context context);

    public void setOn(boolean on, Context context);

    public boolean isOn(Context context);
 
    public int getType();
}
