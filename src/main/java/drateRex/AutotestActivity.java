/*
 * Lets the user pick autotests and upload them to an instrument, or download its autotests, over
 * Bluetooth. The selection fragment calls back through AutotestActions. Uploads and downloads
 * first ask for Bluetooth to be enabled (request 102) or for a device to be chosen (request 101).
 * onActivityResult then creates or reuses the tagged AutotestFragment and starts the transfer,
 * which reports back through onStatus, onUploadResult, onAutotestsReceived and onError. Downloaded
 * autotests are saved on a background task. downloadMode, selectedAutotests and the uploadFragment
 * reference carry state between these steps, and the reference is dropped on stop and after every
 * result.
 */
package drateRex;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import autotest.AutotestFragment;
import autotest.AutotestResult;

import drateRex.autotestEdit.DrateRexActivity;
import drateRex.autotestsSelection.AutotestSelectionFragment;

import bt.DeviceListActivity;

import app.dialog2.ErrorDialogFragment;
import app.dialog2.ProgressDialogFragment;

import app.autotest2.DrateRexFragment2;

import logging.AppLogger;

import java.util.ArrayList;

import si.melnerix.aPATInterLayerLibrary.BaseBlocks.SmartHelpers.Tuple;
import si.melnerix.apat.R;

import app.util.AsyncCaller;
import app.util.Dialogs;
import app.util.LogTag;
import app.util.StatusBar;

/**
 * Hosts the autotest selection list and runs Bluetooth upload and download through a headless
 * AutotestFragment kept under uploadFragmentTag. A progress dialog stands in front of the
 * transfer, and cancelling it stops the fragment. When the layout has a visible editor frame, the
 * editor is shown beside the list; otherwise DrateRexActivity is started.
 */
public class AutotestActivity
        extends AppCompatActivity
        implements AutotestSelectionFragment.AutotestActions, AutotestFragment.Listener, ProgressDialogFragment.CancelListener
{
    public AutotestSelectionFragment selectionFragment = null;
    public DrateRexFragment2 editorFragment = null;

    /**
     * Set only in onCreate, when the editor frame exists and is visible; setSelectedId uses it to
     * choose between the in-place editor and a separate DrateRexActivity.
     */
    public boolean editorShownInFrame;
    public BluetoothAdapter bluetoothAdapter = null;
    /**
     * List handed over by setUploadList; onActivityResult refuses to start an upload while it is
     * null or empty.
     */
    public ArrayList selectedAutotests;
    /**
     * True after downloadAutotests, false after setUploadList. It picks the transfer that
     * onActivityResult starts and the message that onResume shows. It is saved in
     * onSaveInstanceState because the activity can be recreated while the device list is open.
     */
    public boolean downloadMode;

    public double fwVersion;
    /**
     * Expanded-group flags stored by setExpandedGroups; getExpandedGroups returns an empty array
     * instead while this is null.
     */
    public boolean[] selectedItems;
    public String tag = LogTag.getLogTag() + "/" + AutotestActivity.class.getSimpleName();

    /**
     * Lets onResume, onCancel and onActivityResult find a running transfer fragment again, so it
     * is reused rather than added twice.
     */
    public String uploadFragmentTag = "bt_communication_fragment";
    /**
     * Non-null only while this activity is attached as the fragment's listener;
     * releaseUploadFragment clears both together.
     */
    public AutotestFragment uploadFragment;

    public boolean verbose = false;

    /**
     * Stays -1 until onCreate overwrites it with the intent extra, which defaults to 0x56; passed
     * on to the editor, the transfer and getSelectedInstrument.
     */
    public int selectedInstrument = -1;
    public boolean welding;

    public boolean enabledFlag = true;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        /* Request the progress bar to be shown in the title */
        supportRequestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        setContentView(R.layout.autotest_activity_layout);
        /* Make sure the progress bar is initially hidden */
        setProgressBarIndeterminateVisibility(false);

        // Null when the layout has no editor frame; in that case editing goes to DrateRexActivity.
        View editorFrame = findViewById(R.id.drateRexFrame);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            getWindow().setStatusBarContrastEnforced(true);
        }

        StatusBar.companion.applyEdgeToEdge(this, this, findViewById(R.id.autotestSelectionFragmentFrame), getWindow());

        if ((editorFrame != null) && (editorFrame.getVisibility() == View.VISIBLE))
        {
            editorShownInFrame = true;
        }

        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        // Only downloadMode is restored here; the instrument, firmware version and welding flag
        // are read again from the intent on every creation.
        if (savedInstanceState != null)
        {
            downloadMode = savedInstanceState.getBoolean("downloadMode", false);
        }

        // These extra keys are the same strings as DrateRexActivity.FW_VERSION and WELDING,
        // and 0x56 is the same default it uses. Keep both sides in sync.
        int selectedInstrument = getIntent().getIntExtra("si.melnerix.autotest.selectedInstrument", 0x56);
        fwVersion = getIntent().getDoubleExtra("si.melnerix.autotest.fwversion", 0);
        this.selectedInstrument = selectedInstrument;

        welding = getIntent().getBooleanExtra("si.melnerix.autotest.welding", false);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // The headless fragment can outlive a stop or recreation. If it finished meanwhile, the
        // dialog is removed and a download's autotests are imported. Otherwise the listener is
        // reattached and the dialog comes back.
        uploadFragment = (AutotestFragment) getSupportFragmentManager().findFragmentByTag(uploadFragmentTag);

        if (uploadFragment != null)
        {
            // Returns whether the transfer already ended; when it has not, the call also attaches
            // this activity as listener again.
            boolean finished = ensureBluetoothReady();

            if (finished)
            {
                // Passing false only removes a progress dialog left from before the stop.
                showProgress(R.string.wait, R.string.download, false);
                // Null when the finished transfer was an upload or its list was already taken.
                final ArrayList downloaded = AutotestFragment.getDownloadedAutotests(uploadFragment);
                if (downloaded != null)
                {
                    // Cleared before the import so that a later onResume does not import the same
                    // list again.
                    AutotestFragment.setDownloadedAutotests(uploadFragment, null);
                    // Posted, so that the selection fragment has resumed and reopened its
                    // database before the import.
                    new Handler(Looper.getMainLooper()).post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            onAutotestsReceived(downloaded);
                        }
                    });
                }
            }
            else
            {
                // The dialog is shown again to match the running transfer, which depends on
                // downloadMode having survived recreation.
                if (downloadMode)
                {
                    showProgress(R.string.wait, R.string.download, true);
                }
                else
                {
                    showProgress(R.string.wait, R.string.upload, true);
                }
            }
        }
    }

    /**
     * Returns true if the fragment has finished. Otherwise it reattaches this activity as listener
     * and returns false, so callbacks from the still-running transfer reach this instance.
     */
    private boolean ensureBluetoothReady()
    {
        boolean finished = uploadFragment.isFinished();
        if (finished)
        {
            return true;
        }
        else
        {
            uploadFragment.setListener(this);
        }
        return false;
    }

    /**
     * Changes the text of the progress dialog found under its tag; nothing happens when no dialog
     * is shown.
     */
    private void showProgressMessage(String message)
    {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment previous = getSupportFragmentManager().findFragmentByTag("progress_dialog_fragment");
        if (previous != null)
        {
            ProgressDialogFragment f = (ProgressDialogFragment) previous;
            f.setMessage(message);
        }
    }

    /**
     * In two-pane mode any id, negative included, is handed to showEditor. In one-pane mode only
     * ids of 0 or more open DrateRexActivity, with extras under the keys that it reads.
     */
    @Override
    public void setSelectedId(long selectedId)
    {

        if (!editorShownInFrame)
        {
            if (selectedId >= 0)
            {
                Intent intent = new Intent(AutotestActivity.this, DrateRexActivity.class);

                intent.putExtra(DrateRexActivity.AUTOTEST_ID, selectedId);
                intent.putExtra(DrateRexActivity.AUTOTEST_TYPE, selectedInstrument);
                intent.putExtra(DrateRexActivity.FW_VERSION, fwVersion);
                intent.putExtra(DrateRexActivity.WELDING, welding);
                startActivity(intent);

            }
        }
        else
        {
            showEditor(selectedId);
        }
    }

    /**
     * The fragment in the selection frame saves the list on an AsyncCaller task. The callback then
     * refreshes the list, closes the dialog, shows an alert and detaches from the transfer. If the
     * selection fragment is missing, the task returns false and the error alert is shown.
     */
    @Override
    public void onAutotestsReceived(final ArrayList list)
    {

        Log.d(tag, list.toString());

        final AutotestSelectionFragment selectionFragment = (AutotestSelectionFragment) getSupportFragmentManager().findFragmentById(R.id.autotestSelectionFragmentFrame);

        final AsyncCaller.Callback finishCallback = new AsyncCaller.Callback()
        {
            @Override
            public void onProgress(String e)
            {
            }

            @Override
            public void onSuccess(Object obj)
            {
                // The task below always returns a Boolean, so this cast holds.
                Boolean result = (Boolean) obj;
                handleImportResult(result);
            }

            @Override
            public void onFailure(Exception e)
            {
                Log.e(tag, "Error importing downloaded autotests:" + e.getMessage());

                AppLogger.getInstance().logException(e);
                // An import error is logged and closes the progress dialog; no alert follows.
                showProgress(R.string.wait, R.string.communication, false);
            }

            private void handleImportResult(Boolean result)
            {
                if (selectionFragment != null)
                    selectionFragment.refreshList();
                showProgress(R.string.wait, R.string.communication, false);
                if (result)
                {
                    showAlert(R.string.autotests_downloaded, R.string.autotests_downloaded);
                }
                else
                {
                    showAlert(R.string.autotests_downloaded, R.string.autotests_downloading_error);
                }
                // Detaches the listener once the result is shown, so the finished transfer no
                // longer calls back.
                releaseUploadFragment();
            }
        };

        final AsyncCaller.Task importDownloaded = new AsyncCaller.Task()
        {
            @Override
            public Boolean call()
            {
                Boolean imported = false;
                if (selectionFragment != null)
                {
                    imported = selectionFragment.saveReceivedAutotests(list);
                }
                else
                {
                    Log.e(tag, "Autotest selection fragment is missing");
                    AppLogger.getInstance().log("Autotest selection fragment is missing, when received autotests from instrument");
                }
                return imported;
            }
        };
        AsyncCaller.execute2(importDownloaded, finishCallback);
    }

    @Override
    public void onStatus(String msg)
    {
        showProgressMessage(msg);
    }

    /**
     * With Bluetooth off, only the enable request is sent. onActivityResult has no case for 102,
     * so the user starts the download again afterwards. Otherwise downloadMode is set before the
     * device list opens so the result starts a download.
     */
    @Override
    public void downloadAutotests()
    {

        if (!bluetoothAdapter.isEnabled())
        {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 102);
        }
        else
        {

            downloadMode = true;
            final Intent serverIntent = new Intent(this, DeviceListActivity.class);
            startActivityForResult(serverIntent, 101);
        }
    }

    @Override
    public void setExpandedGroups(boolean[] expanded)
    {
        selectedItems = expanded;
    }

    /**
     * A communication error shows its message, closes the progress dialog and detaches from the
     * transfer.
     */
    @Override
    public void onError(int resource)
    {
        showAlert(R.string.error, resource);
        showProgress(R.string.wait, R.string.communication, false);
        releaseUploadFragment();
    }

    /**
     * Each call replaces the frame's content with a new editor for the given id, built from the
     * current instrument, welding flag and firmware version.
     */
    public final void showEditor(long autoTestId)
    {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        DrateRexFragment2 editorFragment = new DrateRexFragment2();

        this.editorFragment = editorFragment.newInstance(autoTestId, selectedInstrument, welding, false, fwVersion);

        transaction.replace(R.id.drateRexFrame, this.editorFragment);
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.commit();
    }

    @Override
    public Tuple getSelectedInstrument()
    {
        // Pairs the instrument code with the welding flag for the selection fragment.
        return new Tuple(selectedInstrument, welding);
    }

    @Override
    public boolean[] getExpandedGroups()
    {
        if (selectedItems == null)
        {
            return new boolean[0];
        }
        return selectedItems;
    }

    /**
     * Shows an ErrorDialogFragment with the demo-expired text; commitAllowingStateLoss lets it be
     * added even after the state has been saved.
     */
    @Override
    public void onRetry()
    {

        ErrorDialogFragment fragmentEnableCheck = ErrorDialogFragment.newInstance(getResources().getString(R.string.demo_expired_dialog_text), getResources().getString(R.string.demo_dialog_title), 10000L);

        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(fragmentEnableCheck, "demoexpireddialog");
        transaction.commitAllowingStateLoss();
    }

    /**
     * The list is stored before the Bluetooth check, so it is still there when the device list
     * returns with a result.
     */
    @Override
    public void setUploadList(ArrayList list)
    {
        selectedAutotests = list;
        if (!bluetoothAdapter.isEnabled())
        {
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            startActivityForResult(enableBtIntent, 102);
        }
        else
        {
            downloadMode = false;
            final Intent serverIntent = new Intent(this, DeviceListActivity.class);
            startActivityForResult(serverIntent, 101);
        }
    }

    /**
     * The listener is dropped and the dialog closed before the alert. A result value not listed
     * below only closes the dialog.
     */
    @Override
    public void onUploadResult(AutotestResult result)
    {
        releaseUploadFragment();
        showProgress(R.string.wait, R.string.communication, false);
        switch (result)
        {
            case UPLOADOK:
                Log.d(tag, "Finished uploading");
                showAlert(R.string.finished_autotest_upload_title, R.string.finished_autotest_upload);
                break;
            case UPLOADFAIL:
                Log.d(tag, "Error uploading");
                showAlert(R.string.finished_autotest_upload_title, R.string.finished_autotest_upload_error);
                break;
            case UPLOAD_NOAUTOTEST_SELCTED:
                Log.d(tag, "Nothing selected");
                showAlert(R.string.finished_autotest_upload_title, R.string.autotest_upload_error_empty_list);
                break;
            case FUNCTIONNOTSUPPORTED:
                Log.d(tag, "Not all functions supported by instrument");
                showAlert(R.string.finished_autotest_upload_title, R.string.finished_autotest_upload_with_unssuported_functions);
                break;
        }
    }

    /**
     * Called when the progress dialog is cancelled. The fragment is looked up by tag because the
     * field may already have been cleared by onStop.
     */
    @Override
    public void onCancel()
    {
        uploadFragment = (AutotestFragment) getSupportFragmentManager().findFragmentByTag(uploadFragmentTag);

        if (uploadFragment != null)
        {
            uploadFragment.requestStop();
        }

    }

    /**
     * Only the listener link is cut; the fragment stays in the FragmentManager, so onResume can
     * still find it and check isFinished.
     */
    public final void releaseUploadFragment()
    {
        if (uploadFragment != null)
            uploadFragment.clearListener();
        uploadFragment = null;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Both connection preferences are read on every result, so a changed setting applies to
        // the next transfer.
        boolean useOldMethod = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("oldbtconnectionmethod", false);
        boolean useNoPairedMethod = PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).getBoolean("securebtconnectionmethod", false);

        switch (requestCode)
        {
            // Only the device list result is handled; any other request code, 102 included, leaves
            // this switch without effect.
            case 101:
                String address;
                // When DeviceListActivity returns with a device to connect
                if (resultCode == Activity.RESULT_OK)
                {

                    // The device list is expected to return data with the address whenever it
                    // reports RESULT_OK.
                    Bundle extras = data.getExtras();
                    // Get the device MAC address
                    address = extras.getString(DeviceListActivity.deviceAddressExtra);
                    bluetoothAdapter.getRemoteDevice(address);
                    // Attempt to connect to the device
                    if (!downloadMode)
                    {
                        // A null or empty selection ends here with an alert, before any fragment
                        // is created or started.
                        if (selectedAutotests == null || selectedAutotests.size() == 0)
                        {
                            this.showAlert(R.string.alert_title, R.string.autotest_upload_error_empty_list);
                            return; //do nothing if nothing selected
                        }

                        FragmentManager fm = getSupportFragmentManager();
                        uploadFragment = (AutotestFragment) fm.findFragmentByTag(uploadFragmentTag);
                        // A new fragment gets its listener, options and upload before it is added
                        // under the tag. An existing one is reused with the new options and
                        // upload, so only one transfer fragment exists.
                        if (uploadFragment == null)
                        {
                            uploadFragment = new AutotestFragment();
                            uploadFragment.setListener(this);
                            uploadFragment.setConnectionOptions(useOldMethod, useNoPairedMethod);
                            uploadFragment.startUpload(address, selectedAutotests, selectedInstrument, welding);
                            fm.beginTransaction().add(uploadFragment, uploadFragmentTag).commit();
                        }
                        else
                        {
                            uploadFragment.setConnectionOptions(useOldMethod, useNoPairedMethod);
                            uploadFragment.startUpload(address, selectedAutotests, selectedInstrument, welding);
                        }
                        showProgress(R.string.wait, R.string.upload, true);
                    }
                    else
                    {
                        // Mirrors the upload branch without a list. The downloaded autotests
                        // arrive through onAutotestsReceived, or through onResume if the transfer
                        // ended while the activity was stopped.
                        FragmentManager fm = getSupportFragmentManager();
                        uploadFragment = (AutotestFragment) fm.findFragmentByTag(uploadFragmentTag);
                        if (uploadFragment == null)
                        {
                            uploadFragment = new AutotestFragment();
                            uploadFragment.setListener(this);
                            uploadFragment.setConnectionOptions(useOldMethod, useNoPairedMethod);
                            uploadFragment.startDownload(address, selectedInstrument, welding);
                            fm.beginTransaction().add(uploadFragment, uploadFragmentTag).commit();
                        }
                        else
                        {
                            uploadFragment.setConnectionOptions(useOldMethod, useNoPairedMethod);
                            uploadFragment.startDownload(address, selectedInstrument, welding);
                        }
                        showProgress(R.string.wait, R.string.download, true);
                    }
                }
        }
    }

    /**
     * One transaction removes any current dialog and, when shown is true, adds a fresh cancellable
     * one with this activity as cancel listener. commitAllowingStateLoss lets it run from
     * callbacks after state has been saved.
     */
    public final void showProgress(int title, int msg, boolean shown)
    {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        final Fragment alreadyShown = getSupportFragmentManager().findFragmentByTag(PROGRESS_DIALOG_FRAGMENT_TAG);

        if (alreadyShown != null)
        {
            // If the dialog is already shown, replace it.
            transaction.remove(alreadyShown);
        }

        if (shown)
        {

            ProgressDialogFragment f = ProgressDialogFragment.newInstance(this.getString(title), this.getString(msg), true);
            f.setCancelListener(this);
            transaction.add(f, PROGRESS_DIALOG_FRAGMENT_TAG);
            transaction.commitAllowingStateLoss();
            // Runs the add now so the dialog can be found by tag at once and later status text
            // reaches it.
            getSupportFragmentManager().executePendingTransactions();
        }
        else
        {
            if (verbose)
                Log.d(tag, "Closing progress dialog");

            transaction.commitAllowingStateLoss();
        }
    }

    public final void showAlert(int title, int msg)
    {
        Dialogs.showMessage(title, msg, this);
    }

    @Override
    public void onSaveInstanceState(Bundle outState)
    {
        super.onSaveInstanceState(outState);
        // Read back in onCreate; see the downloadMode field.
        outState.putBoolean("downloadMode", downloadMode);


    }

    /**
     * showProgressMessage looks the dialog up by this same literal string, so both must stay
     * equal.
     */
    private static final String PROGRESS_DIALOG_FRAGMENT_TAG =
            "progress_dialog_fragment";

    @Override
    public void onBackPressed()
    {
        // finish is called after the default back handling.
        super.onBackPressed();

        finish();
    }

    @Override
    public void onStop()
    {
        super.onStop();

        // Stopping only detaches the listener. A download that ends while stopped is picked up in
        // onResume through isFinished.
        releaseUploadFragment();
    }
}
