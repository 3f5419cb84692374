package bt;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Set;

import app.bluetooth2.DeviceIds;
import app.bluetooth2.ScanIds;

/**
 * Lists any paired devices and devices detected in the area after
 * discovery. When a device is chosen by the user, the MAC address of the
 * device is sent back to the parent Activity in the result Intent.
 */
public class AbleDeviceListActivity extends Activity {
	/**
	 * Return Intent extra
	 */
	public static String EXTRA_DEVICE_ADDRESS = "device_address";

	public BluetoothAdapter bluetoothAdapter;

	/**
	 * Newly discovered devices
	 */
	public ArrayAdapter newDevicesAdapter;
	public ArrayAdapter pairedDevicesAdapter;

	/**
	 * The on-click listener for all devices in the ListViews
	 */
	public OnItemClickListener deviceClickListener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView av, View v, int arg2, long arg3) {
			// Placeholder rows carry no address and select nothing
			if (((TextView) v).getText().length() < 17) {
				return;
			}

			// Cancel discovery
			bluetoothAdapter.cancelDiscovery();

			// Get the device MAC address, which is the last 17 chars in the
			// View
			String info = ((TextView) v).getText().toString();
			// Each row is the name, a newline, then the address, and a MAC address such as
			// 00:11:22:33:44:55 is 17 characters long.
			String address = info.substring(info.length() - 17);

			// Create the result Intent and include the MAC address
			Intent intent = new Intent();
			intent.putExtra(EXTRA_DEVICE_ADDRESS, address);

			// Set result and finish this Activity
			setResult(Activity.RESULT_OK, intent);
			finish();
		}
	};

	/**
	 * The BroadcastReceiver that listens for discovered devices and changes the
	 * title when discovery is finished
	 */
	public final BroadcastReceiver discoveryReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// When discovery finds a device
			if (BluetoothDevice.ACTION_FOUND.equals(action)) {
				// Get the BluetoothDevice object from the Intent
				BluetoothDevice device = intent
						.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
				// If it's already paired, skip it, because it's been listed
				// already
				if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
					// Bonded devices are already in the paired list from onCreate, so only
					// unbonded ones are added here.
					newDevicesAdapter.add(device.getName() + "\n"
							+ device.getAddress());
				}
				// When discovery is finished, change the Activity title
			} else if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED
					.equals(action)) {
				setProgressBarIndeterminateVisibility(false);
				setTitle("Select Device");
				// This restores the scan button and hides the spinner that the scan button's click
				// handler swapped.
				findViewById(ScanIds.button_scan).setVisibility(View.VISIBLE);
				findViewById(ScanIds.progressSpin).setVisibility(View.INVISIBLE);
				// A placeholder row is added when the scan found nothing.
				if (newDevicesAdapter.getCount() == 0) {
					newDevicesAdapter.add("None found");
				}
			}
		}
	};

	/**
	 * Start device discover with the BluetoothAdapter
	 */
	public final void doDiscovery() {
		// Indicate scanning in the title
		setProgressBarIndeterminateVisibility(true);
		setTitle("Scanning...");

		// If we're already discovering, stop it
		if (bluetoothAdapter.isDiscovering()) {
			// The scan restarts from the beginning, so a rescan is not merged into a scan already
			// running.
			bluetoothAdapter.cancelDiscovery();
		}

		// Request discover from BluetoothAdapter
		bluetoothAdapter.startDiscovery();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(DeviceIds.device_list);

		// Set result CANCELED incase the user backs out
		setResult(Activity.RESULT_CANCELED);

		Button scanButton = (Button) findViewById(ScanIds.button_scan);
		scanButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This clears earlier results, including a "None found" placeholder, before the
				// new scan fills the list.
				newDevicesAdapter.clear();
				doDiscovery();
				// The button stays gone until discovery finishes, which blocks overlapping scans
				// from the UI.
				v.setVisibility(View.GONE);
				findViewById(app.bluetooth2.ScanIds.progressSpin).setVisibility(View.VISIBLE);
			}
		});

		// Initialize array adapters. One for already paired devices and
		// one for newly discovered devices
		pairedDevicesAdapter = new ArrayAdapter(this, DeviceIds.device_name);
		newDevicesAdapter = new ArrayAdapter(this, DeviceIds.device_name);

		// Find and set up the ListView for paired devices
		ListView pairedListView = (ListView) findViewById(ScanIds.paired_devices);
		pairedListView.setAdapter(pairedDevicesAdapter);
		pairedListView.setOnItemClickListener(deviceClickListener);

		// Find and set up the ListView for newly discovered devices
		ListView newDevicesListView = (ListView) findViewById(ScanIds.new_devices);
		newDevicesListView.setAdapter(newDevicesAdapter);
		newDevicesListView.setOnItemClickListener(deviceClickListener);

		// Register for broadcasts when a device is discovered
		IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
		this.registerReceiver(discoveryReceiver, filter);

		// Register for broadcasts when discovery has finished
		filter = new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
		// The same receiver is registered for both actions, and the single unregisterReceiver in
		// onDestroy removes both.
		this.registerReceiver(discoveryReceiver, filter);

		// Get the local Bluetooth adapter
		bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

		// Get a set of currently paired devices
		Set<BluetoothDevice> pairedDevices = bluetoothAdapter
				.getBondedDevices();

		// If there are paired devices, add each one to the ArrayAdapter
		if (pairedDevices.size() > 0) {
			findViewById(ScanIds.title_paired_devices).setVisibility(View.VISIBLE);
			for (BluetoothDevice device : pairedDevices) {
				pairedDevicesAdapter.add(device.getName() + "\n"
						+ device.getAddress());
			}
		} else {
			String noDevices = "None Paired";
			pairedDevicesAdapter.add(noDevices);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Make sure we're not doing discovery anymore
		if (bluetoothAdapter != null) {
			bluetoothAdapter.cancelDiscovery();
		}

		// Unregister broadcast listeners
		this.unregisterReceiver(discoveryReceiver);
	}
}
