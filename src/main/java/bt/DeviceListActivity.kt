package bt

import app.bluetooth.DeviceNameAdapter
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothClass
import android.bluetooth.BluetoothDevice
import android.content.BroadcastReceiver
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.ActivityInfo
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.AdapterView
import android.widget.Button
import android.widget.ListView
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import androidx.core.location.LocationManagerCompat
import logging.AppLogger
import si.melnerix.apat.R

/**
 * This Activity lists any paired devices and
 * devices detected in the area after discovery. When a device is chosen
 * by the user, the MAC address of the device is sent back to the parent
 * Activity in the result Intent.
 */
class DeviceListActivity : AppCompatActivity() {

    private val logTag = "DeviceListActivity"

    private var bluetoothAdapter: BluetoothAdapter? = null

    /**
     * Adapter for finded devices
     */
    private var deviceAdapter: DeviceNameAdapter? = null

    /**
     * Entries already added to the adapter
     */
    private val deviceEntries: MutableList<String?> = ArrayList()

    /**
     * Progress bar in title while scan
     */
    private var scanProgress: ProgressBar? = null

    /**
     * Listview Paired devices
     */
    private var deviceListView: View? = null

    /**
     * Button to start BT scan manually
     */
    private var scanButton: Button? = null

    private var locationExplanation: String? = null
    private var permissionExplanation: String? = null
    private var selectPrinterMode = false
    private var selectScannerMode = false

    /**
     * Whether the discovery receiver has been registered
     */
    private var receiverRegistered = false

    override fun onBackPressed() {
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (getResources().getBoolean(R.bool.portrait_only))
            requestedOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT

        setContentView(R.layout.device_list)
        locationExplanation = getIntent().getStringExtra("location explanation")
        permissionExplanation = getIntent().getStringExtra("permission explanation")

        // An absent or empty extra falls back to the built-in discovery explanation.
        if (permissionExplanation == null || permissionExplanation!!.length == 0) {
            permissionExplanation = getString(R.string.explanation_discovery)
        }

        // Find the ListView holder for paired devices
        deviceListView = findViewById<View?>(R.id.device_list_view)
        setScanProgressVisible(false)

        // Cancel is default result and we should finish to cancel
        setResult(RESULT_CANCELED)

        // The action is matched case-insensitively. This mode saves the chosen device as the
        // printer.
        if ((getIntent().getAction() != null) &&
            getIntent()
                .getAction()
                .equals("com.package.SELECT_PRINTER_APAT", ignoreCase = true)
        ) {
            selectPrinterMode = true
        }
        // The scanner mode saves the chosen device as the Bluetooth barcode scanner.
        selectScannerMode = "com.package.SELECT_SCANNER_APAT".equals(getIntent().getAction(), ignoreCase = true)

        val scanButton = findViewById<View?>(R.id.button_scan) as Button
        this.scanButton = scanButton
        scanButton?.setOnClickListener(
            View.OnClickListener { v: View ->
                if (bluetoothAdapter != null) {
                    v.setVisibility(View.GONE)
                    doDiscovery2()
                }
            }
        )

        // Initialize array adapters. One for already paired devices and
        // one for newly discovered devices
        deviceAdapter = DeviceNameAdapter(this)

        // Find and set up the ListView for paired devices
        val pairedListView = findViewById<View?>(R.id.paired_devices) as ListView
        pairedListView.setAdapter(deviceAdapter)
        pairedListView.setOnItemClickListener(itemClickListener)

        // A scan starts here only when nothing is missing. Otherwise it starts from
        // onRequestPermissionsResult after the user accepts the explanation dialog.
        val permCheck = checkPermissions()
        if (permCheck == 1) {
            startScan()
        }
    }

    /**
     * The on-click listener for all devices in the ListViews
     */
    private val itemClickListener: AdapterView.OnItemClickListener =
        object : AdapterView.OnItemClickListener {
        override fun onItemClick(av: AdapterView<*>?, v: View?, arg2: Int, arg3: Long) {
            // Get the device MAC address, which is the last 17 chars in the View
            try {
                val info: String? = (v as TextView).text.toString()
                val address: String
                    // A list entry is "name\naddress", and a Bluetooth MAC such as
                    // "00:11:22:33:44:55" is exactly 17 characters, so the tail is the address.
                    // Text shorter than 17 characters makes substring throw, which is caught
                    // below.
                    address = info!!.substring(info.length - 17)

                // Create the result Intent and include the MAC address
                val intent = Intent()
                intent.putExtra(DeviceListActivity.Companion.deviceAddressExtra, address)

                // Cancel discovery because it's costly and we're about to connect
                if (this@DeviceListActivity.bluetoothAdapter != null) bluetoothAdapter?.cancelDiscovery()

                // Selected device in selectPrinterMode, let's save it...
                if (selectPrinterMode) {
                    val prefs =
                        getSharedPreferences("apat", Context.MODE_PRIVATE)
                    val editor = prefs.edit()
                    editor.putString("printeraddress", address)
                    // The full list text, both name and address, is stored next to the bare
                    // address.
                    editor.putString("printerbtname_and_address", info)
                    // commit() writes synchronously and returns false on failure. A failure is
                    // only logged, and the device is still returned as selected.
                    if (!editor.commit()) {
                        Log.e(this@DeviceListActivity.logTag, "Error saving printer preference !!!!")
                    }
                }
                if (selectScannerMode) {
                    getSharedPreferences("bt_scanner", Context.MODE_PRIVATE).edit()
                        .putString("scanneraddress", address).putString("scannerbtname_and_address", info).commit()
                }
                // Set result and finish this Activity
                setResult(RESULT_OK, intent)
            } catch (e: StringIndexOutOfBoundsException) {
                Log.e(this@DeviceListActivity.logTag, "Error selecting device from list" + "-Out of bounds exception")
                e.printStackTrace()
            }
            // This runs even after a failed parse. In that case setResult(RESULT_OK) was never
            // reached, so the caller gets the RESULT_CANCELED set in onCreate.
            finish()
        }
    }



    // The BroadcastReceiver that listens for discovered devices and
    // changes the title when discovery is finished
    private val discoveryReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.getAction()

            if (BluetoothDevice.ACTION_FOUND == action) {
                // Get the BluetoothDevice object from the Intent
                val device =
                    intent.getParcelableExtra<BluetoothDevice?>(BluetoothDevice.EXTRA_DEVICE)!!

                // Not even put stuff into the set if it was CoD we are unable to use
                val devClass = device.getBluetoothClass()
                // Devices in these major classes are dropped before the bond check, so they never
                // reach the list.
                when (devClass.getMajorDeviceClass()) {
                    BluetoothClass.Device.Major.AUDIO_VIDEO,
                    BluetoothClass.Device.Major.COMPUTER,
                    BluetoothClass.Device.Major.HEALTH,
                    BluetoothClass.Device.Major.PHONE,
                    BluetoothClass.Device.Major.TOY,
                    BluetoothClass.Device.Major.WEARABLE,
                    -> return
                }

                // If it's already paired, skip it,
                // because it's been listed already
                if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
                    // trimIndent drops the first and last blank lines and the shared indent,
                    // leaving "name\naddress". A null name becomes the text "null", so the last 17
                    // characters are still the address.
                    var item = """
                            ${device.getName()}
                            ${device.getAddress()}
                            """.trimIndent()

                    // Add the name and address to an array adapter to show in a ListView
                    if (!deviceEntries.contains(item)) {
                        deviceEntries.add(item)
                        deviceAdapter!!.add(item)
                    }
                }
                // Sorting runs on every found broadcast, including skipped devices. The sort is
                // stable, so only "MI" entries move to the front. For example, ["A", "MI-1", "B"]
                // becomes ["MI-1", "A", "B"].
                deviceAdapter!!.sort(comparator)
                deviceAdapter!!.notifyDataSetChanged()

                // When discovery is finished, change the Activity title
            } else {
                if (BluetoothAdapter.ACTION_DISCOVERY_FINISHED == action) {
                    setScanProgressVisible(false)
                    setTitle(R.string.select_device)
                    if (scanButton != null) scanButton?.setVisibility(View.VISIBLE)
                    if (deviceAdapter != null) deviceAdapter?.notifyDataSetChanged()
                } else {
                    // INVISIBLE keeps the button's layout space while scanning. The button is
                    // shown again when discovery finishes.
                    if (BluetoothAdapter.ACTION_DISCOVERY_STARTED == action) {
                        setScanProgressVisible(true)
                        setTitle(R.string.scanning)
                        if (scanButton != null) scanButton?.setVisibility(View.INVISIBLE)
                        if (deviceAdapter != null) deviceAdapter?.notifyDataSetChanged()
                    }
                }
            }
        }
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            // If the user enables Bluetooth, startScan runs again and now gets past the enabled
            // check. If the user refuses, the screen closes with the cancelled result.
            REQUEST_ENABLE_BT -> {
                if (resultCode == RESULT_OK) {
                    startScan()
                } else {
                    Log.e(logTag, "BT not enabled")
                    Toast.makeText(
                        applicationContext,
                        R.string.bt_not_enabled_leaving,
                        Toast.LENGTH_SHORT
                    )
                        .show()
                    finish()
                }
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String?>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        when (requestCode) {
            // Only the first result is checked. An empty array means the request was cancelled and
            // is treated as a denial.
            REQUEST_RUNTIME_PERMISSION_GRANTED -> if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED &&
                (Build.VERSION.SDK_INT < Build.VERSION_CODES.S || ContextCompat.checkSelfPermission(
                    this,
                    android.Manifest.permission.BLUETOOTH_SCAN
                ) == PackageManager.PERMISSION_GRANTED)
            ) {
                AppLogger.instance.log("Granted")
                startScan()
            } else {
                showPermissionRationale()
                AppLogger.instance.log("Denied")
            }

            REQUEST_RUNTIME_PERMISSION_GRANTED_BLUETOOTH ->                 // If request is cancelled, the result arrays are empty.
                if (grantResults.size > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    AppLogger.instance.log("Bluetooth Granted")
                    doDiscovery2()
                } else {
                    AppLogger.instance.log("Bluetooth Denied")
                }
        }
    }

    override fun onResume() {
        super.onResume()

        // Find progress bars
        scanProgress = findViewById<View?>(R.id.scan_progress) as ProgressBar
        Log.w(logTag, "+ ON RESUME +")
    }

    // Make sure we're not doing discovery anymore
    override fun onDestroy() {
        super.onDestroy()
        Log.w(logTag, "--- ON DESTROY ---")

        // Without BLUETOOTH_SCAN, cancelDiscovery is skipped, but the receiver is still
        // unregistered before returning.
        if (bluetoothAdapter != null) {
            // check if we have permission to scan for BT services
            if (ContextCompat.checkSelfPermission(
                    this,
                    android.Manifest.permission.BLUETOOTH_SCAN
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                if (receiverRegistered) unregisterReceiver(discoveryReceiver)
                return
            }
            bluetoothAdapter?.cancelDiscovery()
        }

        // Unregister broadcast listeners
        if (discoveryReceiver != null && receiverRegistered) unregisterReceiver(discoveryReceiver)
    }

    override fun onPause() {
        super.onPause()
        if (bluetoothAdapter != null) {
            // check if we have permission to scan for BT services
            if (ContextCompat.checkSelfPermission(
                    this,
                    android.Manifest.permission.BLUETOOTH_SCAN
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                return
            }
            // Only discovery is stopped here. The receiver stays registered until onDestroy.
            if (bluetoothAdapter?.isDiscovering() == true) bluetoothAdapter?.cancelDiscovery()
        }
    }

    private fun startScan() {
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter()
        if (bluetoothAdapter == null) {
            Log.e(logTag, "No Bluetooth adapter")
            finish()
            return
        }
        // If Bluetooth is off, the user is asked to enable it and the receiver is not registered
        // yet. Scanning resumes in onActivityResult.
        if (!bluetoothAdapter!!.isEnabled()) {
            val enableIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            startActivityForResult(enableIntent, REQUEST_ENABLE_BT)
            return
        }

        // Register for broadcasts when a device is discovered,
        // when discovery has finished and when discovery has started
        val filter = IntentFilter()
        filter.addAction(BluetoothDevice.ACTION_FOUND)
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED)
        filter.addAction(BluetoothAdapter.ACTION_DISCOVERY_STARTED)
        // The receiver is registered before discovery starts, so DISCOVERY_STARTED and the first
        // found devices are not missed.
        registerReceiver(discoveryReceiver, filter)
        receiverRegistered = true

        doDiscovery2()
    }

    /**
     * Start device discover with the BluetoothAdapter
     *
     * Starts discovery and adds bonded devices to list.
     */
    fun doDiscovery2() {
        AppLogger.tag(logTag).write("doDiscovery()")
        if (scanButton != null) {
            scanButton?.setVisibility(View.GONE)
        }
        // Indicate scanning in the title
        setTitle(R.string.scanning)

        if (deviceAdapter != null) {
            deviceAdapter?.clear()
        }
        // The adapter and deviceEntries are cleared together, so the duplicate check always
        // matches what is on screen.
        deviceEntries.clear()

        // Get a set of currently paired devices
        val pairedDevices = bluetoothAdapter?.getBondedDevices()

        // If there are paired devices, add each one to the ArrayAdapter
        if (pairedDevices!!.size > 0) {
            // The paired-devices title is shown only when at least one bonded device exists.
            findViewById<View>(R.id.title_paired_devices).setVisibility(View.VISIBLE)
            for (device in pairedDevices) {
                // Bonded devices that report no Bluetooth class are left out of the list.
                if (device.getBluetoothClass() != null) {
                    when (device.getBluetoothClass().getMajorDeviceClass()) {
                        BluetoothClass.Device.Major.AUDIO_VIDEO,
                        BluetoothClass.Device.Major.COMPUTER,
                        BluetoothClass.Device.Major.HEALTH,
                        BluetoothClass.Device.Major.PHONE,
                        BluetoothClass.Device.Major.TOY,
                        BluetoothClass.Device.Major.WEARABLE,
                        -> continue
                        else -> {
                            val item = """
                                            ${device.getName()}
                                            ${device.getAddress()}
                                            """.trimIndent()
                            if (!deviceEntries.contains(item)) {
                                deviceEntries.add(item)
                                deviceAdapter!!.add(item)
                            }
                        }
                    }
                }
            }
        }

        // Bonded entries are ordered with the same "MI"-first rule used for discovered ones.
        deviceAdapter!!.sort(comparator)

        // If we're already discovering, stop it
        if (bluetoothAdapter?.isDiscovering() == true) {
            // Any running inquiry is cancelled so that startDiscovery begins a fresh one.
            bluetoothAdapter?.cancelDiscovery()
        }

        // Request discover from BluetoothAdapter
        if (!bluetoothAdapter?.startDiscovery()!!) {
            // Discovery did not start; offer to turn on location if it is off
            val lm =
                getSystemService(Context.LOCATION_SERVICE) as LocationManager
            // When discovery fails to start, the location-settings prompt appears only if location
            // is off. Otherwise nothing is shown.
            val isEnabled = LocationManagerCompat.isLocationEnabled(lm)
            if (!isEnabled) {
                // The negative button opens location settings and the positive button only
                // dismisses the dialog.
                AlertDialog.Builder(this)
                    .setNegativeButton(
                        R.string.enable_location,
                        DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                            openLocationSettings(
                                this,
                                dialog, which
                            )
                        })
                    .setPositiveButton(
                        R.string.cancel_text,
                        DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                            dismissDialog(
                                dialog, which
                            )
                        })
                    .setMessage(getString(R.string.permission_explanation_location))
                    .create().show()
            }
            setTitle(R.string.select_device)
            scanButton?.setVisibility(View.VISIBLE)
            return
        }
        setScanProgressVisible(true)
    }

    /**
     * Check and request permissions
     *
     * Bluetooth connect and scan permissions are only checked on Android 12 and later.
     * Missing permissions are requested after the user confirms the explanation dialog.
     *
     * @return 1 if all permissions are granted, 0 otherwise
     */
    fun checkPermissions(): Int {
        // BLUETOOTH_CONNECT and BLUETOOTH_SCAN are checked only from Android 12 (S).
        // BLUETOOTH_ADMIN and both location permissions are checked on every version.
        val sdkVersion = Build.VERSION.SDK_INT
        val permissionStringArray = ArrayList<String?>()

        // We need BT permission for Android 12 and more
        if (sdkVersion >= Build.VERSION_CODES.S) {
            // check if we have permission to connect to BT devices
            if (ContextCompat.checkSelfPermission(
                    this,
                    android.Manifest.permission.BLUETOOTH_CONNECT
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // we need to request the permission and wait for the callback...
                permissionStringArray.add(android.Manifest.permission.BLUETOOTH_CONNECT)
            }

            // check if we have permission to scan for BT services nearby
            if (ContextCompat.checkSelfPermission(
                    this,
                    android.Manifest.permission.BLUETOOTH_SCAN
                ) != PackageManager.PERMISSION_GRANTED
            ) {
                // we need to request the permission and wait for the callback...
                permissionStringArray.add(android.Manifest.permission.BLUETOOTH_SCAN)
            }
        }

        // check if we have permission to scan for BT services
        if (ContextCompat.checkSelfPermission(
                this,
                android.Manifest.permission.BLUETOOTH_ADMIN
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // we need to request the permission and wait for the callback...
            permissionStringArray.add(android.Manifest.permission.BLUETOOTH_ADMIN)
        }

        if (ContextCompat.checkSelfPermission(
                this,
                android.Manifest.permission.ACCESS_FINE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // we need to request the permission and wait for the callback...
            permissionStringArray.add(android.Manifest.permission.ACCESS_FINE_LOCATION)
        }

        if (ContextCompat.checkSelfPermission(
                this,
                android.Manifest.permission.ACCESS_COARSE_LOCATION
            ) != PackageManager.PERMISSION_GRANTED
        ) {
            // we need to request the permission and wait for the callback...
            permissionStringArray.add(android.Manifest.permission.ACCESS_COARSE_LOCATION)
        }

        // The method returns 0 whenever the dialog is shown. If the dialog is cancelled without
        // OK, nothing is requested and no scan starts.
        var permCheck = 0
        if (!permissionStringArray.isEmpty()) {
            val alert =
                AlertDialog.Builder(this)
            alert.setMessage(permissionExplanation)
            alert.setCancelable(true)
            alert.setPositiveButton(android.R.string.ok) { di: DialogInterface?, i: Int ->
                requestPermissionsFromDialog(
                    permissionStringArray,
                    this,
                    di,
                    i
                )
            }
            alert.show()
        } else {
            permCheck = 1
        }

        return permCheck
    }

    /**
     * A null progress bar makes this a no-op.
     */
    fun setScanProgressVisible(visible: Boolean) {
        if (scanProgress != null) {
            if (visible) {
                scanProgress?.setVisibility(View.VISIBLE)
            } else {
                scanProgress?.setVisibility(View.GONE)
            }
        }
    }

    fun showPermissionRationale() {
        val builder = AlertDialog.Builder(this)
        builder.setCancelable(true)
        builder.setMessage(getString(R.string.permission_explanation_location))
        builder.setPositiveButton(
            "OK",
            DialogInterface.OnClickListener { dialog: DialogInterface?, which: Int ->
                openAppSettings(
                    this,
                    dialog, which
                )
            })
        builder.show()
    }

    companion object {
        @JvmField
        var deviceAddressExtra: String = "device_address"


        /**
         * Requests permission from a dialog context for scanning bluetooth
         *
         * The permission dialog will automatically return results to DeviceListActivity
         */
        private final inline fun requestPermissionsFromDialog(
            permissionStringArray: ArrayList<String?>,
            ctx: DeviceListActivity,
            dialog: DialogInterface?,
            which: Int
        ) {
            // Results come back to onRequestPermissionsResult under
            // REQUEST_RUNTIME_PERMISSION_GRANTED.
            ActivityCompat.requestPermissions(
                ctx,
                permissionStringArray.toTypedArray(),
                REQUEST_RUNTIME_PERMISSION_GRANTED
            )
        }

        private final inline fun openLocationSettings(
            ctx: DeviceListActivity,
            dialog: DialogInterface?,
            which: Int
        ) {
            // The dialog is dismissed before leaving for the settings screen.
            dialog!!.dismiss()
            ctx.startActivity(android.content.Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS))
        }

        private final inline fun dismissDialog(dialog: DialogInterface?, which: Int) {
            dialog!!.dismiss()
        }

        private final inline fun openAppSettings(
            ctx: DeviceListActivity,
            dialog: DialogInterface?,
            which: Int
        ) {
            dialog!!.dismiss()
            val myAppSettings = android.content.Intent(
                android.content.Intent.ACTION_OPEN_DOCUMENT
            )
            // The action set at construction is replaced here. The "package:<name>" URI opens this
            // app's details page, where permissions can be granted by hand.
            myAppSettings.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
            myAppSettings.setData(
                android.net.Uri.fromParts(
                    "package",
                    ctx.getPackageName(),
                    null
                )
            )
            ctx.startActivity(myAppSettings)
        }

        private val comparator: Comparator<in String>
            get() = object : Comparator<String?> {
                override fun compare(o1: String?, o2: String?): Int {
                    val appPriority = compareMiFirst(o1, o2)

                    return appPriority
                }
            }

        /**
         * Puts list entries containing "MI" before all others
         *
         * @param o1 String representation of a list item
         * @param o2 String representation of a list item
         * @return -1 if only o1 contains "MI", 1 if only o2 does, else 0
         */
        private fun compareMiFirst(o1: String?, o2: String?): Int {
            // The match is case-sensitive. Entries containing "MI" sort before all others, and
            // entries that agree compare equal, so the stable sort keeps their order.
            if (o1!!.contains("MI") && o2!!.contains("MI")) {
                return 0
            }
            if (o1.contains("MI") && !o2!!.contains("MI")) {
                return -1
            }
            if (!o1.contains("MI") && o2!!.contains("MI")) {
                return 1
            }
            return 0
        }

        /**
         * Request codes tell the enable-Bluetooth result apart from the two permission results.
         */
        private val REQUEST_ENABLE_BT = 102

        private val REQUEST_RUNTIME_PERMISSION_GRANTED = 2900

        private val REQUEST_RUNTIME_PERMISSION_GRANTED_BLUETOOTH = 2911

        const val LOCATION_DENIED: String = "apat_locationdenied"
    }
}
