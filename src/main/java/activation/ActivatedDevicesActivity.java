/*
 * Lists the stored activated devices and runs the flow that adds a new one. Picking a Bluetooth
 * device from DeviceListActivity leads to activateDevice, which queries the device for a version
 * string, parses the model and serial from it and opens TextEnterActivity for a licence code.
 * saveDeviceWithComment then checks that code with the native routine and stores the device. A
 * long press starts a selection mode, in which taps toggle entries and the delete button removes
 * them in the background. The cancel flag, the selection list, the static connection and the
 * progress dialog are shared between the UI callbacks and the background tasks, and the dialog
 * must be created by loadConnectedDevices in onResume before activateDevice can show it.
 */
package activation;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import bt.DeviceListActivity;

import app.bluetooth.BluetoothService;
import app.bluetooth.ResponseMatcher;

import logging.AppLogger;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;

import app.util.AsyncCaller;
import app.util.Dialogs;
import app.util.LogTag;
import app.util.YesNoPopup;

import app.bluetooth3.BluetoothCallback;
import app.bluetooth3.BluetoothHandler;
import app.bluetooth3.DeviceInfoParser;
import app.bluetooth3.DialogUtils;

import androidx.core.content.ContextCompat;

import si.melnerix.apat.R;

public class ActivatedDevicesActivity extends Activity implements BluetoothCallback {
	
	/**
	 * Set by the back button, a connection error and cancelling the progress dialog, and polled by
	 * the connect loop in activateDevice. It is reset to false at the start of each activation.
	 */
	public AtomicBoolean cancelled = new AtomicBoolean(false);
	/**
	 * Holds DeviceEntry objects and is matched with contains/remove. A non-empty list means
	 * selection mode: taps toggle entries, the delete button replaces the add button, and the top
	 * menu bar shows the count.
	 */
	public ArrayList selectedDevices = new ArrayList<>();
	public Handler handler;
	public String serialNumber;
	/**
	 * Fetched again in each onStart with that start's handler, and used by both the UI thread and
	 * the background tasks.
	 */
	public static BluetoothService connection = null;
	/**
	 * Replaced on every loadConnectedDevices call. activateDevice shows whichever instance is
	 * current, and cancelling it aborts a pending connect.
	 */
	public ProgressDialog progressDialog;
	public String deviceCode;
	/**
	 * modelName, serialNumber and encoding are filled in when activation succeeds.
	 * saveDeviceWithComment reads them once the licence code comes back from TextEnterActivity.
	 */
	public String modelName;
	public String encoding;

	static {
		System.loadLibrary("c++_shared");
		System.loadLibrary("CoLib");
	}

	public static native String COGeTest(String serNum, long keyVal);

	/**
	 * The licence must parse as a decimal long, so "1234" becomes 1234L. It is valid only when the
	 * native result contains the fixed marker. Empty, null, non-numeric or out-of-range text
	 * throws NumberFormatException, which is logged and yields false.
	 */
	public static boolean verifyLicence(String serialNumber, String licence) {
		try {
			return COGeTest(serialNumber, Long.parseLong(licence)).contains("jflr894jfd");
		} catch(NumberFormatException e) {
			AppLogger.getInstance().error("Error parsing serial licence string: " + licence);
			return false;
		}
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		boolean portraitOnly = getResources().getBoolean(R.bool.portrait_only);
		if (portraitOnly) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.activity_activated_devices);

		// Request code 2912 must match the case in onRequestPermissionsResult, which only logs the
		// outcome.
		if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
			requestPermissions(new String[]{Manifest.permission.CAMERA}, 2912);
		}

		// Request code 1 routes the chosen device address back through onActivityResult into
		// activateDevice.
		findViewById(R.id.addConnectedDevice).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Intent intent = new Intent(ActivatedDevicesActivity.this, DeviceListActivity.class);
				startActivityForResult(intent, 1);
			}
		});

		findViewById(R.id.deleteConnectedDevice).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Deletion runs only when the confirm button is pressed. The toast appears as soon
				// as the background delete is started, not when it completes.
				YesNoPopup.show(ActivatedDevicesActivity.this, 
										getString(R.string.confirm_disable_devices), R.string.confirm, R.string.cancel_text, R.string.delete_entrie, new View.OnClickListener() {
											@Override
											public void onClick(View view) {
												triggerDeleteSelected(ActivatedDevicesActivity.this);
												Toast.makeText(view.getContext(), "Deleted device", Toast.LENGTH_LONG).show();
											}
										}, null);
			}
		});

		findViewById(R.id.exit_select_mode).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clearing the selection and then refreshing hides the selection bar and brings
				// back the add button, which leaves selection mode.
				getSelectedDevices(ActivatedDevicesActivity.this).clear();
				triggerRefreshSelection(ActivatedDevicesActivity.this);
			}
		});

		final ListView listView = (ListView) findViewById(R.id.list);

		// A plain tap does something only while at least one entry is selected. With an empty
		// selection it is ignored.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View currentView, int pos_in_list, long id) {
				final SerialValidator.DeviceEntry entry = (SerialValidator.DeviceEntry) parent.getItemAtPosition(pos_in_list);
				if (ActivatedDevicesActivity.getSelectedDevices(ActivatedDevicesActivity.this).size() > 0) {
					toggleSelection(ActivatedDevicesActivity.this, entry);
				}
			}
		});

		// A long press always toggles, so it is the way into selection mode. Returning true
		// consumes the event so the item click does not also fire.
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View currentView, int pos_in_list, long id) {
				final SerialValidator.DeviceEntry entry = (SerialValidator.DeviceEntry) parent.getItemAtPosition(pos_in_list);
				toggleSelection(ActivatedDevicesActivity.this, entry);
				return true;
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The dialog is dismissed so its window does not outlive the activity.
		if (progressDialog != null) {
			progressDialog.dismiss();
		}

		connection.disconnect();
		handler = null;
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case 2912: {
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					Log.e("Permission", "Camera Granted");
				} else {
					Log.e("Permission", "Camera Denied");
				}
				return;
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		handler = new BluetoothHandler(this);
		connection = BluetoothService.getInstance(handler);
	}

	@Override
	public void onResume() {
		super.onResume();

		// Reloads the list on every resume. This also creates the progress dialog that
		// activateDevice and the cancel listener depend on.
		loadConnectedDevices();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Raising the flag lets a connect loop still running in the background stop and return.
		cancelled.set(true);

		// 0: no connection
		if (connection.getState() != 0) {
			connection.disconnect();
		}

		finish();
	}

	@Override
	public void onConnectionError() {
		// Cancelling first makes a waiting connect loop exit, then the dialog is closed and the
		// user is alerted.
		cancelled.set(true);

		connection.disconnect();

		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
		Dialogs.showAlert(R.string.unable_to_connect_message, this);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		// Code 1 brings a device address from DeviceListActivity. Code 2 brings the licence text
		// from TextEnterActivity with hyphens already removed. Any other result, or a cancelled
		// one, is ignored.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case 1:
					activateDevice((String)data.getExtras().get(DeviceListActivity.deviceAddressExtra));
					break;

				case 2:
					String comment = data.getExtras().getString("comment_text");
					saveDeviceWithComment(comment);
					break;
			}
		}
	}

	public final void deleteSelectedDevices() {
		// The copy is taken on the UI thread so the background loop does not iterate the live list
		// that taps can still change.
		final ArrayList toDelete = new ArrayList(getSelectedDevices(ActivatedDevicesActivity.this));
		AsyncCaller.execute2(new AsyncCaller.Task() {
			@Override
			public Object call() {
				// The loop iterates a copy of the selection taken on the UI thread. The selection
				// is cleared only in onSuccess, so a delete that throws ends the loop and leaves
				// the selection in place.
				for (Object o : toDelete) {
					SerialValidator.deleteDevice(ActivatedDevicesActivity.this, (SerialValidator.DeviceEntry) o);
				}
				return null;
			}
		}, new AsyncCaller.Callback() {
			@Override
			public void onSuccess(Object result) {
				// after all deleted, clear selections and reload all devices.
				getSelectedDevices(ActivatedDevicesActivity.this).clear();
				// Reloading replaces the adapter with fresh entries, and the refresh then hides
				// the selection menu because the list is now empty.
				triggerLoadDevices(ActivatedDevicesActivity.this);
				triggerRefreshSelection(ActivatedDevicesActivity.this);
			}

			@Override
			public void onProgress(String s) {

			}

			@Override
			public void onFailure(Exception e) {
				Log.e("ActDevs", "error", e);
				// On failure the selection is left as it was, so the user can retry the delete.
				DialogUtils.showError3(ActivatedDevicesActivity.this, String.format(ActivatedDevicesActivity.this.getString(R.string.error_format), e.getMessage()));
			}
		});
	}

	public final void activateDevice(final String address) {
		// Both connection preferences are read on the UI thread before the task starts and are
		// passed to connectDevice.
		final boolean oldBtConnectionMethod = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
				.getBoolean("oldbtconnectionmethod", false);

		final boolean secureBtConnectionMethod = PreferenceManager.getDefaultSharedPreferences(getApplicationContext())
				.getBoolean("securebtconnectionmethod", false);

		progressDialog.show();
		cancelled.set(false);

		AsyncCaller.execute2(new AsyncCaller.Task() {
			@Override
			public Object call() {
				String versionString = null;

				BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
				BluetoothDevice device = adapter.getRemoteDevice(address);

				System.currentTimeMillis();

				// 3: connected
				if (connection.getState() != 3) {
					connection.connectDevice(device, oldBtConnectionMethod, secureBtConnectionMethod);

					// blocking connect until connected or cancelled
					while (connection.getState() != 3) {
						if (getCancelFlag(ActivatedDevicesActivity.this).get()) {
							return "";
						}
					}
				}

				try {
					// Sends "MWH\r" with a timeout argument of 5000 and decodes the reply as
					// Cp1250. A reply counts as complete if it ends in "SER\r", or if it starts
					// with "SWH" and ends with a NUL.
					versionString = connection.sendCommand("MWH\r", new ResponseMatcher() {
						@Override
						public boolean matches(String response) {
							return response.endsWith("SER\r") || ((response.startsWith("SWH") && response.endsWith("\0")));
						}
					}, 5000, Charset.forName("Cp1250"));
				} catch (BluetoothService.BluetoothException e) {
					// After a BluetoothException, versionString stays null, so onSuccess shows the
					// retry toast.
					connection.disconnect();
					Log.e(LogTag.getLogTag(), "Device activation error: " + e.getMessage());
					progressDialog.dismiss();
				}

				progressDialog.dismiss();
				return versionString;
			}
		}, new AsyncCaller.Callback() {
			@Override
			public void onProgress(String s) {

			}

			@Override
			public void onFailure(Exception e) {
				progressDialog.dismiss();
				Toast.makeText(getApplicationContext(), "Error activating instrument. Please retry.", Toast.LENGTH_LONG)
						.show();
				connection.disconnect();
				Log.e(LogTag.getLogTag(), "Device activation error: " + e.getMessage());
			}

			@Override
			public void onSuccess(Object data) {
				String versionString = (String) data;
				progressDialog.dismiss();
				// The link is closed after every query, whether or not a version string came back.
				connection.disconnect();
				if (versionString == null || versionString.isEmpty()) {
					// Error
					Toast.makeText(getApplicationContext(), "Error activating instrument. Please retry.", Toast.LENGTH_LONG)
							.show();
				} else {
					// Parse model name
					modelName = DeviceInfoParser.parseVersion(versionString);
					// Parse serial number
					serialNumber = DeviceInfoParser.parseSerial(versionString);
					// Stored records use Cp1252, while the query reply was decoded as Cp1250.
					encoding = "Cp1252";

					try {
						// A serial that is already stored stops the flow here. If the check itself
						// throws, the error is only logged and the flow goes on to licence entry.
						if (SerialValidator.isAlreadyActivated(ActivatedDevicesActivity.this, serialNumber)) {
							DialogUtils.showError3(ActivatedDevicesActivity.this, getString(R.string.device_already_activated));
							return;
						}
					} catch (Exception e) {
						Log.e("ActDevs", "error", e);
					}

					// show serial number entry dialog
					final Intent intent = new Intent(ActivatedDevicesActivity.this, TextEnterActivity.class);
					intent.putExtra("html_text", String.format(getString(R.string.enter_serial_format), getModelName(ActivatedDevicesActivity.this), getSerialNumber(ActivatedDevicesActivity.this)));
					// Request code 2 sends the entered licence back through onActivityResult to
					// saveDeviceWithComment.
					ActivatedDevicesActivity.this.startActivityForResult(intent, 2);
				}
			}
		});
	}

	public final void saveDeviceWithComment(final String comment) {
		// The licence is checked against the serial from the last successful activation. When the
		// check fails, the error message shows the entered text and nothing is saved.
		if (!verifyLicence(serialNumber, comment)) {
			DialogUtils.showError3(this, String.format(getString(R.string.invalid_password_format), comment));
		} else {
			AsyncCaller.execute2(new AsyncCaller.Task() {
				@Override
				public Object call() {
					SerialValidator.saveDevice(ActivatedDevicesActivity.this, getModelName(ActivatedDevicesActivity.this), getDeviceCode(ActivatedDevicesActivity.this), getSerialNumber(ActivatedDevicesActivity.this), comment, getEncoding(ActivatedDevicesActivity.this));
					return null;
				}
			}, new AsyncCaller.Callback() {
				@Override
				public void onSuccess(Object aVoid) {
					// The list is reloaded after both success and failure so it always reflects
					// what is actually stored.
					triggerLoadDevices(ActivatedDevicesActivity.this);
				}

				@Override
				public void onProgress(String s) {

				}

				@Override
				public void onFailure(Exception e) {
					DialogUtils.showError3(ActivatedDevicesActivity.this, String.format(ActivatedDevicesActivity.this.getString(R.string.error), e.getMessage()));
					triggerLoadDevices(ActivatedDevicesActivity.this);
				}
			});
		}
	}

	public final void loadConnectedDevices() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
		progressDialog = new ProgressDialog(this);
		// Cancelling this dialog while activateDevice waits for a connection raises the flag and
		// disconnects, which ends the wait.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				getCancelFlag(ActivatedDevicesActivity.this).set(true);
				connection.disconnect();
			}
		});

		progressDialog.show();

		AsyncCaller.execute2(new AsyncCaller.Task() {
			@Override
			public Object call() {
				return SerialValidator.loadDevices(ActivatedDevicesActivity.this);
			}
		}, new AsyncCaller.Callback() {
			@Override
			public void onSuccess(Object arrayList) {
				progressDialog.dismiss();
				final ArrayList items = (ArrayList) arrayList;

				final ListView listView = (ListView) findViewById(R.id.list);
				// The text view id lets ArrayAdapter build the row. getView then sets both labels
				// itself and picks the background from selection membership. invalidateViews in
				// refreshSelectionUi re-runs this for every visible row.
				listView.setAdapter(new ArrayAdapter(ActivatedDevicesActivity.this, R.layout.connected_devices_list_item, R.id.deviceSerialNumber, items) {
					@Override
					public View getView(int pos, View convertView, ViewGroup parent) {
						View rowView = super.getView(pos, convertView, parent);

						SerialValidator.DeviceEntry entry = (SerialValidator.DeviceEntry) items.get(pos);
						((TextView)rowView.findViewById(R.id.deviceModelName)).setText(entry.modelName);
						((TextView)rowView.findViewById(R.id.deviceSerialNumber)).setText(entry.serialNumber);

						View backView = rowView.findViewById(R.id.root);
						if (getSelectedDevices(ActivatedDevicesActivity.this).contains(entry)) {
							backView.setBackgroundResource(R.drawable.structure_element_back_selected);
						} else {
							backView.setBackgroundResource(R.drawable.structure_element_back);
						}
						return rowView;
					}
				});
			}

			@Override
			public void onProgress(String s) {

			}

			@Override
			public void onFailure(Exception e) {
				progressDialog.dismiss();
				Log.e("ActDevs", "error", e);
				DialogUtils.showError3(ActivatedDevicesActivity.this, String.format(ActivatedDevicesActivity.this.getString(R.string.error_format), e.getMessage()));
			}
		});
	}

	public final void updateSelectionMenu(int selectedCount) {
		View menuView = findViewById(R.id.top_menubar_select);
		View menuView1 = findViewById(R.id.bottom_menubar);

		// Zero hides the top selection bar and restores the plain bottom bar. Any other count, for
		// example 3, is formatted into the selection text and turns on the selected styling.
		if (selectedCount == 0) {
			menuView.setVisibility(View.GONE);
			menuView1.setBackgroundResource(R.drawable.bottom_menubar);
		} else {
			((TextView)findViewById(R.id.selection_info)).setText(String.format(getString(R.string.selected_items_format), selectedCount));
			menuView.setVisibility(View.VISIBLE);
			menuView1.setBackgroundResource(R.drawable.bottom_menubar_selected);
		}
	}

	public final void toggleDeviceSelection(SerialValidator.DeviceEntry entry) {
		// Toggling the same entry twice returns the list to its previous state.
		if (selectedDevices.contains(entry)) {
			selectedDevices.remove(entry);
		} else {
			selectedDevices.add(entry);
		}

		refreshSelectionUi();
	}

	public final void updateButtonVisibility() {
		// The add and delete buttons are mutually exclusive: delete is shown only while something
		// is selected.
		if (selectedDevices.size() > 0) {
			findViewById(R.id.addConnectedDevice).setVisibility(View.GONE);
			findViewById(R.id.deleteConnectedDevice).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.addConnectedDevice).setVisibility(View.VISIBLE);
			findViewById(R.id.deleteConnectedDevice).setVisibility(View.GONE);
		}
	}

	/**
	 * Redraws the rows so their backgrounds match the selection, then updates the menu bar and the
	 * buttons from the same count.
	 */
	public final void refreshSelectionUi() {
		((ListView) findViewById(R.id.list)).invalidateViews();
		updateSelectionMenu(selectedDevices.size());
		updateButtonVisibility();
	}



	/**
	 * These static accessors let the anonymous listeners and background tasks reach instance state
	 * through an explicit activity reference. Each setter returns the value it has just stored.
	 */
	public static AtomicBoolean getCancelFlag(ActivatedDevicesActivity act) {
		return act.cancelled;
	}

	public static ArrayList getSelectedDevices(ActivatedDevicesActivity act) {
		return act.selectedDevices;
	}

	public static void triggerDeleteSelected(ActivatedDevicesActivity act) {
		act.deleteSelectedDevices();
	}

	public static void toggleSelection(ActivatedDevicesActivity act, SerialValidator.DeviceEntry entry) {
		act.toggleDeviceSelection(entry);
	}

	public static void triggerRefreshSelection(ActivatedDevicesActivity act) {
		act.refreshSelectionUi();
	}

	public static void triggerLoadDevices(ActivatedDevicesActivity act) {
		act.loadConnectedDevices();
	}

	public static String getModelName(ActivatedDevicesActivity act) {
		return act.modelName;
	}

	public static String setModelName(ActivatedDevicesActivity act, String modelName) {
		act.modelName = modelName;
		return act.modelName;
	}

	public static String getSerialNumber(ActivatedDevicesActivity act) {
		return act.serialNumber;
	}

	public static String setSerialNumber(ActivatedDevicesActivity act, String serialNumber) {
		act.serialNumber = serialNumber;
		return act.serialNumber;
	}

	public static String getEncoding(ActivatedDevicesActivity act) {
		return act.encoding;
	}

	public static String setEncoding(ActivatedDevicesActivity act, String encoding) {
		act.encoding = encoding;
		return act.encoding;
	}

	public static String getDeviceCode(ActivatedDevicesActivity act) {
		return act.deviceCode;
	}
}
