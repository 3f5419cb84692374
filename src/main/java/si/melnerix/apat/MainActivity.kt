package si.melnerix.apat

import android.Manifest
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.AssetManager
import android.os.Build
import android.os.Bundle
import android.os.StrictMode
import android.util.Log
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import storage.StorageUtils
import dashboard.DashboardActivity
import app.appliance.ObjectSetup
import logging.AppLogger
import java.io.File
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import app.util.LogTag
import app.util.moveToAppStorage
import si.melnerix.aPATInterLayerLibrary.InterLayerBase
import si.melnerix.aPATInterLayerLibrary.PadfBlocks.ZipManipulation.UnzipPadf
import app.config.FeatureFlags
import ub.SplashFragment
import app.dialog2.ProgressSmallDialogFragment

/**
 * Entry point of main application
 *
 * Requests runtime permissions, loads project data and displays splash screen
 */
class MainActivity : AppCompatActivity(), DataLoadFragment.LoadListener, CoroutineScope by MainScope() {

    /**
     * Non-null only while loading is pending; onDataLoadFinished clears it.
     */
    private var dataLoaderFragment: DataLoadFragment? = null
    private var splashFragment: SplashFragment? = null

    override fun onLoaded(version: Double) {
        onDataLoadFinished(version)
    }

    override fun onProgress(percent: Int) {
        splashFragment?.setProgress(percent)
    }

    /**
     * Copy new logos from assets
     */
    private fun copyLogosIfNeeded(prefs: SharedPreferences, editor: SharedPreferences.Editor, assetManager: AssetManager) {
        val defaultLogosVersion = 0
        val installedLogosVersion: Int = prefs.getInt("version_of_logos", defaultLogosVersion)
        // A fresh install reads 0, so logos are copied; raising logosVersion forces a recopy on
        // every device.
        if (installedLogosVersion < logosVersion) {
            Log.d(LogTag.getLogTag(), "Copying new logos")
            AssetHelpers.installer.installSampleLogos(assetManager,contentResolver)
            editor.putInt("version_of_logos", logosVersion)
            // commit writes synchronously; the same editor is then reused by upgradeLangDatabase.
            editor.commit()
        }
    }

    private fun upgradeLangDatabase(prefs: SharedPreferences, editor: SharedPreferences.Editor) {
        val currentDatabaseVersion = 40
        val installedDatabaseVersion = prefs.getInt("lang_database", 0)
        // Raise 40 to make every install recopy the language database.
        if (installedDatabaseVersion < currentDatabaseVersion) {
            Log.d(LogTag.getLogTag(), "Upgrade version changed, copying lang data !!!")
            ObjectSetup.copyLanguageDatabase(applicationContext)
            editor.putInt("lang_database", currentDatabaseVersion)
            editor.commit()
        } else {
            Log.d(LogTag.getLogTag(), "Upgrade of lang database  version didnt change!!!")
        }
    }

    /**
     * Copy default assets on first run and copy new data files when the data version changed.
     */
    private fun checkFirstRun(assetManager: AssetManager) {
        // Check first run. If so, copy sample projects
        val settings: SharedPreferences = getSharedPreferences("apat", MODE_PRIVATE)
        // The flag is cleared before copying, so a failed copy is never retried on a later start.
        if (settings.getBoolean("firstrun", true)) {
            val editor = settings.edit()
            editor.putBoolean("firstrun", false)
            editor.commit()
            if (FeatureFlags.enabled)
                copyFirstRunAssets(assetManager)
        }

        // check version upgrade
        val prefs = getSharedPreferences("ApatVersionPref", MODE_PRIVATE)
        val editor = prefs.edit()
        val currentVersionOfData = 122
        val installedVersionOfData: Int = prefs.getInt("version_of_data", 0)
        // Raise 122 to make every install recopy the databases.
        if (installedVersionOfData < currentVersionOfData) {
            Log.d(LogTag.getLogTag(), "Upgrade version changed, copying new files !!!")
            ObjectSetup.copyDatabases(true, false)
            editor.putInt("version_of_data", currentVersionOfData)
            editor.commit()
        } else {
            Log.d(LogTag.getLogTag(), "Upgrade version didnt change!!!")
        }
    }

    private fun copyFirstRunAssets(assetManager: AssetManager) {
        try {
            AssetHelpers.installer.installXmlTemplates(assetManager)
            AssetHelpers.installer.installDemoProjects(assetManager)
            AssetHelpers.installer.installLogos(assetManager)
        } catch (bug: IOException) {
            bug.printStackTrace()
        }
    }

    private fun requestStoragePermissions(): Boolean {
        // Request storage permissions manually if not granted at installation
        val toRequest = ArrayList<String?>()
        // check if storage access is already granted
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            toRequest.add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            toRequest.add(Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        if (toRequest.isNotEmpty()) {
            // Request code 2909 must match the check in onRequestPermissionsResult.
            requestPermissions(toRequest.toTypedArray(), 2909)
            return true
        }
        return false
    }

    /**
     * Load saved data or open new project if there is no previous one saved
     */
    private fun initializeData() {
        val assetManager = PatApplication.getAppResources().assets
        checkFirstRun(assetManager)
        upgradeAssets(assetManager)
        // initializeData returns before the move finishes, so showSplashOrDashboard runs while it
        // is in progress.
        if (!isAppStorageMoved()) {
            launch {
                showProgressDialog("Moving projects")
                async {
                    moveToAppStorage(applicationContext)
                }.await()
                // Set only after the move completes; if it throws or the process dies, the move
                // runs again on the next start.
                setAppStorageMoved(true)
                hideProgressDialog()
            }
        }
    }

    private fun upgradeAssets(assetManager: AssetManager) {
        val prefs = getSharedPreferences("ApatVersionPref", MODE_PRIVATE)
        val editor = prefs.edit()
        copyLogosIfNeeded(prefs, editor, assetManager)
        upgradeLangDatabase(prefs, editor)
    }

    private fun openDashboard() {
        val intent = Intent(this, DashboardActivity::class.java)
        startActivity(intent)
        // Dropped so onProgress no longer updates the splash after finishing.
        splashFragment = null
        finish()
    }

    /**
     * Returns true when loading had already finished and the dashboard was opened; the caller must
     * then not show the splash.
     */
    private fun resumeDataLoader(): Boolean {
        // DataLoadFragment started loading data before MainActivity
        // was created - we need to attach a listener which will be
        // notified when data loading is done
        val dataLoader = dataLoaderFragment!!
        // Data loading might have already finished - if it is done,
        // we need to handle immediately
        if (dataLoader.hasResult()) {
            onDataLoadFinished(dataLoader.result)

            // must be possible to get the savedFragment, because it is created
            // in showSplashOrDashboard every time this fragment is waiting for dashboard loading
            val fragmentManager = supportFragmentManager
            // The splash left from before recreation is removed since the dashboard replaces it.
            splashFragment = fragmentManager.findFragmentByTag("splashScreen") as SplashFragment?
            val savedFragment : Fragment? = splashFragment
            if (savedFragment != null)
                fragmentManager.beginTransaction().remove(savedFragment).commit()

            return true
        }

        // The listener is cleared in onStop, so it is re-attached here and on every onStart.
        dataLoader.setListener(this)
        return false
    }

    private fun onDataLoadFinished(version: Double) {
        dataLoaderFragment = null
        openDashboard()
    }

    private fun showSplashOrDashboard() {
        if (!PatApplication.isDataLoaded() ){
            val fragmentManager: FragmentManager = supportFragmentManager
            // An existing loader found by tag is reused instead of starting a second load.
            dataLoaderFragment = fragmentManager.findFragmentByTag("dataLoader") as DataLoadFragment?
            // start loading data
            if (dataLoaderFragment == null) {
                val fragment = DataLoadFragment()
                dataLoaderFragment = fragment
                fragment.setListener(this)
                // Loading starts before the add transaction is committed.
                fragment.startLoading()

                // the loading was just started, so there is no saved fragment to resume
                // we create a new loading fragment and continue to loading it
                fragmentManager.beginTransaction().add(fragment, "dataLoader").commit();
            } else {
                if (resumeDataLoader())
                    return
            }

            // in both cases we display a splash screen up to a moment when data is loaded
            splashFragment = fragmentManager.findFragmentByTag("splashScreen") as SplashFragment?
            if (splashFragment == null) {
                val fragment = SplashFragment()
                splashFragment = fragment
                fragmentManager.beginTransaction().add(android.R.id.content, fragment, "splashScreen").commit()
            }
        } else {
            openDashboard()
        }
    }

    private fun showProgressDialog(message: String) {
        val fragmentManager: FragmentManager = this.supportFragmentManager
        val fragmentTransaction = fragmentManager.beginTransaction()
        fragmentTransaction.add(ProgressSmallDialogFragment.newInstance(message), "progress_dialog_fragment_small")
        // The coroutine may resume after state is saved, which a plain commit would reject.
        fragmentTransaction.commitAllowingStateLoss()
    }

    private fun hideProgressDialog() {
        val fragmentManager: FragmentManager? = this.supportFragmentManager
        val progressDialogFragment = fragmentManager?.findFragmentByTag("progress_dialog_fragment_small") as ProgressSmallDialogFragment?
        progressDialogFragment?.dismissAllowingStateLoss()
    }

    private fun isAppStorageMoved(): Boolean {
        return getSharedPreferences("apat", MODE_PRIVATE)
            .getBoolean(APP_STORAGE_MOVED_KEY, false)
    }

    private fun setAppStorageMoved(state: Boolean) {
        getSharedPreferences("apat", MODE_PRIVATE).edit().apply {
            putBoolean(APP_STORAGE_MOVED_KEY, state)
            commit()
        }
    }

    public override fun onStart() {
        super.onStart()

        // Covers a return from onStop, when the listener was cleared and loading may have finished
        // meanwhile.
        if (dataLoaderFragment != null)
            resumeDataLoader()              // fragment is initially started with the new Main Activity, so we need to resume loading data
    }

    public override fun onStop() {
        super.onStop()
        dataLoaderFragment?.clearListener()
    }

    override fun onDestroy() {
        super.onDestroy()
        cancel()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        if (FeatureFlags.testMode) {
            StrictMode.setThreadPolicy(StrictMode.ThreadPolicy.Builder().detectNetwork().penaltyLog().build())

            StrictMode.setVmPolicy(StrictMode.VmPolicy.Builder()
                .detectLeakedSqlLiteObjects().detectLeakedClosableObjects()
                .detectActivityLeaks()
                .penaltyLog()
                .build())
        }

        super.onCreate(savedInstanceState)

        AppLogger.getInstance().setEnabled(true)
        AppLogger.getInstance().setStore("Market")
        AppLogger.getInstance().setProperty("git_commit", "45f14cfc4f842a8b")
        AppLogger.getInstance().setProperty("git_branch", "develop")

        // When a request was issued, initialization waits for onRequestPermissionsResult.
        if (!requestStoragePermissions()) {  // request read/write access to external storage
            initializeData()
            showSplashOrDashboard()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String?>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == 2909) {
            // Only the first result is checked, which is WRITE_EXTERNAL_STORAGE as added in
            // requestStoragePermissions.
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.d("Permission", "Read/write permissions granted")
                initializeData()
                // The splash or dashboard is shown 100 ms later from a coroutine on the main
                // thread, not in this call.
                launch {
                    delay(100)
                    showSplashOrDashboard()
                }
            } else if (Build.VERSION.SDK_INT <= 28) {
                Log.e("Permission", "Denied")
                Toast.makeText(applicationContext, R.string.permission_not_granted_closing, Toast.LENGTH_LONG).show()
                finish()
            } else {
                /**
                 * From Android Q on, start the app anyway without the storage permissions.
                 */
                initializeData()
                launch {
                    delay(100)
                    showSplashOrDashboard()
                }
            }
        }
    }

    companion object {
        /**
         * Raising this makes copyLogosIfNeeded reinstall the sample logos.
         */
        private var logosVersion = 3
        private val APP_STORAGE_MOVED_KEY = "appstoragemoved"

        /**
         * Unzip a padfx project into its project directory.
         * @return True if successfully opened
         */
        fun unzipPadfFile(zipFileForImport: File): Boolean {
            // Project name is file name without padfx extension
            val projectName = zipFileForImport.name.replace(".padfx", "")
            return unzipProject(zipFileForImport, projectName)
        }

        private fun unzipProject(padfFile: File, projectPath: String): Boolean {
            val projectDirFilePath = InterLayerBase.PROJECT_DIRECTORY + '/' + projectPath
            val projDir = StorageUtils.getFile(PatApplication.getContext(),projectDirFilePath, true)
            return UnzipPadf.UnzipFiles(projDir.absolutePath, padfFile.absolutePath)
        }

    }
}
