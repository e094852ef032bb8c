package welvovex.widgets;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.util.Log;
import android.widget.RemoteViews;

import welvovex.widgets.torches.Droid22Torch;
import welvovex.widgets.torches.FroyoLedTorch;
import welvovex.widgets.torches.HtcLedTorch;
import welvovex.widgets.torches.Moto21LedTorch;
import welvovex.widgets.torches.Torch;
import welvovex.widgets.torches.TorchActivity;

class WidgetTypeTorch extends WidgetTypeBase
{	
	/**
	 * Static, so one torch is shared by every torch widget for the life of the process. Once set,
	 * detection is not rerun.
	 */
	private static Torch torch = null;
	private static final String TORCH_TYPE = "TorchType";
	private static int SDK_VERSION =  android.os.Build.VERSION.SDK_INT;
	
	public void handleEvent(Context context, Intent intent, SharedPreferences preferences)
	{
		// While this stays null, each tap retries getTorch. After the first run that only reads
		// the stored type.
		if (torch == null)
		{
			torch = getTorch(context, preferences);
		}

		if (torch != null)
		{
			torch.setOn(!torch.isOn(context), context);
		}
		else
		{
			// No LED torch is available, so the screen torch activity is started instead. The
			// extra tells it the launch came from the widget.
			Intent torchIntent = new Intent(context, TorchActivity.class);
			torchIntent.putExtra("CALLED_FROM_WIDGET", true);
			torchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(torchIntent);
		}
	}
	
	
	public String getAction()
	{
		return "welvovex.widgets.TORCH";
	}
	
	public int getToggleType()
	{
    	return Skin.TORCH;		
	}

	@Override
	public void updateWidgetIcon(Context context, BarWidgetInstanceSkin skin,
			SharedPreferences preferences, int widgetLayoutId,
			RemoteViews updateViews, int widget_id, int button_number) {
		
		// A torch not yet created counts as off, for example after a process restart before any
		// tap.
		if (torch != null && torch.isOn(context))
		{
			setToggleImageColourAndAlpha(preferences, widgetLayoutId, updateViews, widget_id, skin, Skin.TORCH, Skin.ON, button_number);
		}
		else
		{
			setToggleImageColourAndAlpha(preferences, widgetLayoutId, updateViews, widget_id, skin, Skin.TORCH, Skin.OFF, button_number);
		}					
	}		
		
	//------------------------------------------------------------
	// This runs through the list of class detection strategies
	// to figure out if there is extended led torch support
	// on this device. The type of torch, which also doubles as
	// the success flag, is then saved in the preferences.
	//------------------------------------------------------------
	public static int detectLedTorchType(Context context, SharedPreferences prefs)
	{
		Torch knownTorch = null;
		int type = -1;

		// A device or board name match is accepted without calling isSupported.
		knownTorch = detectFromBuild();
		//------------------------------------------------------------------
		// The fallback method is to check each known led torch class
		//------------------------------------------------------------------
		if (knownTorch == null)
		{
			// Strategies are tried in checkTorch order: Htc, Froyo, Droid22, Moto21. The first one
			// that reports support wins.
			for (int i = 0; i < Torch.TYPES_NUMBER; i++)
			{
				knownTorch = checkTorch(i);
				if (knownTorch != null && knownTorch.isSupported(context)) 
				{
					break;
				}
				else
				{
					knownTorch = null;
				}
			}
		}
				
		type = (knownTorch == null) ? -1 : knownTorch.getType();
		// -1 is stored too, so a device without support is not probed again. commit writes before
		// returning.
		prefs.edit().putInt(TORCH_TYPE, type).commit();
		return type;
	}
	
	//------------------------------------------------------------
	// Picks a torch from known device and board names
	//------------------------------------------------------------
	private static Torch detectFromBuild()
	{
		if (SDK_VERSION >= 8 && 
				("sholes".equals(Build.DEVICE) || "shadow".equals(Build.BOARD) || 
						"jordan".equals(Build.BOARD) || "droid2".equals(Build.BOARD)))
		{
			return new Droid22Torch();
		}
		else if (SDK_VERSION >= 7 && (("U20a".equals(Build.DEVICE)) 
                || "E10a".equals(Build.DEVICE)))
		{
			return new FroyoLedTorch();
		}
		else
        {
            return null;
        }
	}

	private static Torch checkTorch(int index)
	{
		Torch torch = null;
		try
		{
			switch (index)
			{
				case 0:
					torch = new HtcLedTorch();
					break;
				case 1:
					torch = new FroyoLedTorch();
					break;
				case 2:
					torch = new Droid22Torch();
					break;
				case 3:
					torch = new Moto21LedTorch();
					break;
				default:
					torch = null;
					break;
			}
		}
        catch (Exception e)
        {
            // A constructor that throws counts as unsupported, and the loop moves on to the next
            // strategy.
            Log.e(LOGTAG, "led not supported", e);
            torch = null;
        }			
		return torch;
	}


	private static Torch getTorch(Context context, SharedPreferences preferences) 
	{
		//------------------------------------------------------------
		// If there is no torch, then we either haven't tried to
		// detect yet or we've detected not available.
		// Find the saved ledtype in the preferences.
		// If it doesn't exist, we haven't performed detection,
		// so run the torch detection
		//------------------------------------------------------------
		if (torch == null)
		{
			// -2 means detection never ran. -1 means it ran and found nothing.
			int type = preferences.getInt(TORCH_TYPE, -2); // -2 == first time
			
			if (type == -2)
			{
				type = detectLedTorchType(context, preferences);
                Log.i(LOGTAG, "Found Torch Type: " + type);
			}
			
			// Maps the stored type back to a torch class. -1 or any unlisted value leaves torch
			// null, so TorchActivity is used.
			switch (type)
			{
				case -1:
					// nothing. torches can't be enabled with this class
					break;
				case Torch.TYPE_DROID22:
					torch = new Droid22Torch();
					break;
				case Torch.TYPE_HTC:
					torch = new HtcLedTorch();
					break;
				case Torch.TYPE_FROYO:
					torch = new FroyoLedTorch();
					break;
				case Torch.TYPE_MOTO21:
					torch = new Moto21LedTorch();
					break;
				default:
					// flashlight will start as a backup
			}

		}
		return torch;
	}
}
