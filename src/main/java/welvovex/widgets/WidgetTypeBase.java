package welvovex.widgets;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

/**
 * Shared rendering and click wiring for every toggle kind.
 */
abstract class WidgetTypeBase implements WidgetType {
    protected static final String LOGTAG = "Awesome";
    /**
     * Static, so one toast is shared by all toggle types and widget instances.
     */
    private static Toast currentToast = null;
    private String mainAppPackage; 
    protected boolean weUseText = false;

    public WidgetTypeBase() {
    }
    
    @Override
    public void updateGfx(Context context, BarWidgetInstanceSkin skin, SharedPreferences prefs, int slot, RemoteViews views, int appWidgetId) {
        // Get some variables used by multiple calls
        mainAppPackage = context.getPackageName();

        // Views are looked up by name per slot, e.g. slot 3 gives "widgetSlot3" and "widgetIcon3";
        // getIdentifier returns 0 when a name is missing.
        int fullButtonResource = context.getResources().getIdentifier("widgetSlot" + slot, "id", mainAppPackage);
        int iconResource = context.getResources().getIdentifier("widgetIcon" + slot, "id", mainAppPackage);

        // First, ensure the slot is visible (if it isn't already)
        views.setViewVisibility(fullButtonResource, View.VISIBLE);

        // Next, register the button to the action, if this is a button
        if (getRegisterActionAsButton())
            matchButtonToAction(context, prefs, views, getAction(), fullButtonResource, appWidgetId, slot);

        updateWidgetIcon(context, skin, prefs, iconResource, views, appWidgetId, slot);
        
        // Lastly, if we aren't using text make sure no label is drawn
        if (!weUseText)
            blankText(context, slot, views);
    }

    @Override
    public boolean doWeHandleAction(String action) {
        return action.equals(getAction());
    }

    protected boolean getRegisterActionAsButton() {
        return true;
    }

    /**
     * Broadcasts the action to MightyToggleWidget. Intents that differ only in action still give
     * separate PendingIntents, even with request code 0.
     */
    protected void matchButtonToAction(Context context, SharedPreferences prefs, RemoteViews views, String action, int button, int appWidgetId, int slot) {
        Intent intent = new Intent(context, MightyToggleWidget.class);
        intent.setAction(action);

        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        views.setOnClickPendingIntent(button, pendingIntent);
    }

    /**
     * Splits ARGB so the colour filter gets an opaque colour and the alpha is applied separately;
     * 0x80FF0000 gives filter 0xFFFF0000 and returns 128. With user colours off, nothing is set
     * and 255 is returned.
     */
    protected static int setButtonColourWithoutAlpha(BarWidgetInstanceSkin skin, SharedPreferences prefs, RemoteViews views, int appWidgetId, int button, boolean onColour) {
        int alpha = 255;
        int onIconColour;
        int currentColour;

        if (skin.userIconColourOn) {
            if (onColour)
                onIconColour = skin.onIconColour;
            else
                onIconColour = skin.offIconColour;

            // Get the colour and alpha values
            alpha = Color.alpha(onIconColour);
            currentColour = Color.rgb(Color.red(onIconColour), Color.green(onIconColour), Color.blue(onIconColour));

            // And then set them back to the widget
            views.setInt(button, "setColorFilter", currentColour);
        }

        return alpha;
    }

    protected void showNotification(Context context, int textResource) {
        // Cancel anything already queued
        if (currentToast != null)
            currentToast.cancel();

        // Load the string and display
        currentToast = Toast.makeText(context, context.getString(textResource), Toast.LENGTH_SHORT);
        currentToast.show();
    }

    static void setToggleImageColourAndAlpha(SharedPreferences prefs, int iconResource, RemoteViews views, int appWidgetId,
            BarWidgetInstanceSkin skin, int toggleType, int toggleState, int slot) {
        // Get the preference for the icon
        String imageUri = prefs.getString(appWidgetId + "_" + slot + "_" + toggleType + "_" + toggleState, "");

        // Retrieve the image and set it
        Uri uri = Uri.parse(imageUri);

        if (uri != null)
            views.setImageViewUri(iconResource, uri);

        // Set the colour and alpha levels
        if (skin.userIconColourOn) {
            // A non-zero toggleState selects the "on" colour.
            int alpha = setButtonColourWithoutAlpha(skin, prefs, views, appWidgetId, iconResource, (toggleState != 0));
            views.setInt(iconResource, "setAlpha", alpha);
        }
    }

    private void blankText(Context context, int slot, RemoteViews views) {
        int textField = context.getResources().getIdentifier("textField" + slot, "id", mainAppPackage);  
        // GONE rather than INVISIBLE, so the empty label takes up no space in the slot.
        views.setViewVisibility(textField, View.GONE);
    }    
}
