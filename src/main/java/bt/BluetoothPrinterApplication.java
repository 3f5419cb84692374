/*
 * Keeps the selected printer address for the whole app and turns it lazily into a BluetoothDevice
 * through the default adapter fetched in onCreate. The service selects, reads and clears it.
 */
package bt;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

public class BluetoothPrinterApplication extends Application {
	public BluetoothDevice _device = null;
	public String _address = null;
	public BluetoothAdapter _bluetoothAdapter = null;

	public BluetoothDevice getDevice() {
		return selectDevice(null);
	}

	/**
	 * A non-null address replaces the stored one and drops the cached device. A null address
	 * returns the cached device, resolving it first if only an address is stored.
	 */
	public BluetoothDevice selectDevice(String address) {
		if (address != null) {
			_address = address;
			if (_device != null) {
				_device = null;
			}
		}
		
		if (_device == null && _address != null) {
			_device = _bluetoothAdapter.getRemoteDevice(_address);
		}
		
		return _device;
	}
	
	public void clearDevice() {
		_device = null;
		_address = null;
	}
	
  @Override
  public void onCreate() {
      super.onCreate();

      // Get the local Bluetooth adapter
      _bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
  }
  }
