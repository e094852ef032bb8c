/*
 * Bluetooth toggle. handleEvent and isBlueToothOn each fetch the default adapter afresh. With no
 * adapter, a tap does nothing and the icon shows off. Transitional adapter states are ignored by a
 * tap and drawn as off.
 */
package welvovex.widgets;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.RemoteViews;

class WidgetTypeBlueTooth extends WidgetTypeBase
{
	@Override
	public void handleEvent(Context context, Intent intent, SharedPreferences prefs) 
	{		
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter != null) 
		{
			// Only the steady STATE_ON and STATE_OFF states trigger a change; a tap while the
			// adapter is turning on or off does nothing.
			if(mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON)
			{
				showNotification( context, R.string.turning_bluetooth_off_toast );
				// disable() and enable() return before the radio finishes changing, so the toast
				// comes first and the icon may still show the old state.
				mBluetoothAdapter.disable();
			}
			else if(mBluetoothAdapter.getState() == BluetoothAdapter.STATE_OFF)
			{
				showNotification( context, R.string.turning_bluetooth_on_toast );
				mBluetoothAdapter.enable();
			}
		}
	}
	
	
	@Override
	public void updateWidgetIcon(Context context, BarWidgetInstanceSkin theSkin, SharedPreferences prefs, int widgetId, RemoteViews updateViews, 
									int appWidgetId, int index)
	{
		//BLUETOOTH
		if( isBlueToothOn() )
			setToggleImageColourAndAlpha( prefs, widgetId, updateViews, appWidgetId, theSkin, Skin.BLUETOOTH, Skin.ON, index );
		else
			setToggleImageColourAndAlpha( prefs, widgetId, updateViews, appWidgetId, theSkin, Skin.BLUETOOTH, Skin.OFF, index );
	}
	
	
	@Override
	public int getToggleType() 
	{	
		return Skin.BLUETOOTH;
	}
	
	
	@Override
	public String getAction() 
	{
		return "welvovex.widgets.BLU_ACTION";
	}
	
	
	/**
	 * Returns false when there is no adapter and for every adapter state other than STATE_ON.
	 */
	private boolean isBlueToothOn()
	{
		boolean bluetoothOn = false;
		BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
		if (mBluetoothAdapter != null) 
		{
			if(mBluetoothAdapter.getState() == BluetoothAdapter.STATE_ON)
			{
				bluetoothOn = true;
			}
		}
		return bluetoothOn;
	}
	

}
