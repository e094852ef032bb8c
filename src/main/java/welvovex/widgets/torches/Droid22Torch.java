/*
 * Behaves as FroyoLedTorch in every way except the type it reports.
 */
package welvovex.widgets.torches;

/**
 * The Motorola Droid's flash on Android 2.2: the camera held in torch mode.
 */
public class Droid22Torch extends FroyoLedTorch {

    @Override
    public int getType() {
        return TYPE_DROID22;
    }
}
