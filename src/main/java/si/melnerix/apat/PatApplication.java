package si.melnerix.apat;

import Clipboard.model.SchemaBuilder;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.res.Resources;
import android.preference.PreferenceManager;

import androidx.multidex.MultiDexApplication;

import com.raizlabs.android.dbflow.config.FlowManager;

import data.DataManager;

import app.instrument.InstrumentDriver;

import io.objectbox.BoxStore;

import net.danlew.android.joda.JodaTimeAndroid;

import app.appliance.RegionHelper;

import settings.Settings;

import si.melnerix.aPATInterLayerLibrary.InterLayerBase;

/**
 * Application class holding state shared across the app.
 */

public class PatApplication extends MultiDexApplication {

    public static InstrumentDriver syncState;
    public static boolean sessionExpired = false;

    /**
     * Fills the static state. context, dataManager and the other static getters that rely on it
     * stay null until this has run.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        instance = this;
        context = getApplicationContext();
        dataManager = new DataManager(this);

        // boxStore is an instance field, so it is reachable only through the application object,
        // not statically. Where ObjectBox has no native library for the machine, the store stays null.
        try {
            boxStore = SchemaBuilder.createModel().androidContext(this).build();
        } catch (LinkageError | RuntimeException e) {
            android.util.Log.e("PatApplication", "ObjectBox store not opened", e);
        }

        // Set interlayer context
        InterLayerBase.setContext(this);

        JodaTimeAndroid.init(this);

        FlowManager.init(context);
    }

    // Cached region settings
    public static RegionHelper.RegionCode regionSettings;
    /**
     * Always re-reads the "region" preference, falling back to RegionHelper.defaultRegion. Use
     * this to pick up a changed preference; getRegionSettings reads it only once.
     */
    public static void loadRegion()
    {
        String currentCode = PreferenceManager.getDefaultSharedPreferences(PatApplication.getContext()).getString("region", RegionHelper.defaultRegion);
        regionSettings = new RegionHelper.RegionCode(currentCode);
    }

    /**
     * @return Retrieves Application context
     */
    public static Context getContext() {
        return context;
    }

    /**
     * @return Application Resources
     */
    public static Resources getAppResources() {
        return context.getResources();
    }

    /**
     * @return Application Settings
     */
    public static Settings getSettings() {
        // Created on first call and reused by every later call.
        if (settings == null) {
            settings = new Settings();
        }

        return settings;
    }

    /**
     * @return Application Credentials
     */
    public static Credentials getCredentials() {

        // Returns null whenever hasCredentials is false, even though setCredentials always stores
        // a Credentials object.
        return hasCredentials ? credentials : null;
    }

    /**
     * @return DataManager
     */
    public static DataManager getDataManager() {
        // Refreshes on every call, so each caller pays the refresh cost.
        dataManager.refresh();

        return dataManager;
    }

    /**
     * @return Current sync state.
     */
    public static InstrumentDriver getSyncState() {
        return syncState;
    }

    /**
     * @return ProgressDialog
     */
    public static synchronized ProgressDialog getProgressDialog() {
        return progressDialog;
    }

    /**
     * @return Region code regional settings for application.
     */
    public static RegionHelper.RegionCode getRegionSettings()
    {
        // Reads the preference only when nothing is cached yet; later preference changes are not
        // seen until loadRegion runs.
        if (regionSettings == null)
        {
            String tempCode = PreferenceManager.getDefaultSharedPreferences(PatApplication.getContext()).getString("region", RegionHelper.defaultRegion);
            regionSettings = new RegionHelper.RegionCode(tempCode);
        }

        return regionSettings;
    }

    /**
     * @return Is data loaded?
     */
    public static boolean isDataLoaded() { return dataLoaded; }

    /**
     * @param progressDialog Sets the progress dialog.
     */
    public static synchronized void setProgressDialog(ProgressDialog progressDialog) {
        PatApplication.progressDialog = progressDialog;
    }

    /**
     * @param alertDialog Sets an alert dialog.
     */
    public static synchronized void setAlertDialog(AlertDialog alertDialog) {

        PatApplication.alertDialog = alertDialog;
    }

    /**
     * @param syncing Sets the current sync state.
     */
    public static void setSyncState(InstrumentDriver syncing) {
        syncState = syncing;
    }

    /**
     * @param isLoaded set the data loaded property
     */
    public static void setDataLoaded(boolean isLoaded) { dataLoaded = isLoaded;
    }

    /**
     * @param tok Sets current security token for application.
     */
    public static void setToken(String tok) {
        token = tok;
    }

    /**
     * @param hasCreds Flag that tells if we have registered credentials on our instance.
     * @param user     Username.
     * @param pass     Password.
     */
    public static void setCredentials(boolean hasCreds, String user, String pass) {
        // The object is stored whatever the flag says; hasCreds alone decides whether
        // getCredentials exposes it.
        credentials = new Credentials(user, pass);
        hasCredentials = hasCreds;
    }

    /**
     * Defaults to false, so getCredentials returns null until setCredentials passes true.
     */
    public static boolean hasCredentials;
    // Application context holder.
    @SuppressLint("StaticFieldLeak")

    public static Context context;
    // Application settings.
    public static Settings settings;
    // Manager for handling data.
    public static DataManager dataManager;
    // Progress dialog.
    public static ProgressDialog progressDialog;
    // Alert dialog.
    public static AlertDialog alertDialog;
    // Application credentials.
    public static Credentials credentials;
    // Security token for the application.
    public static volatile String token;
    // data loaded flag
    public static boolean dataLoaded = false;

    /**
     * Built in onCreate from SchemaBuilder.
     */
    public BoxStore boxStore;

    /**
     * The Credentials class stores client credentials.
     */
    public static class Credentials {

        /** Username **/
        public String userName;
        /** Password **/
        public String password;

        /**
         * @param user User name in plain text.
         * @param pass User password in plain text.
         */
        public Credentials(String user, String pass) {
            this.userName = user;
            this.password = pass;
        }

        /**
         * @return Name of user.
         */
        public String getUserName() {
            return userName;
        }
    }

    public static void setSessionExpired(boolean value) {
        sessionExpired = value;
    }

    private static PatApplication instance;
    // A notice that arrived while no activity was resumed; shown by the next one that resumes.
    private static PendingNotice pendingNotice;
    // True when the tree is shown beside the tabs instead of as the first tab.
    public static boolean standaloneTree;
    // The identification the connected instrument answered with.
    public static String instrumentIdentification;

    public static PatApplication getInstance() {
        return instance;
    }

    /**
     * Empties the clipboard store (the copied structure objects and measurements).
     */
    public void clearClipboard() {
        if (boxStore != null) {
            boxStore.removeAllObjects();
        }
    }

    public static void onActivityResumed() {
        // Nothing is tracked per activity; a pending notice is picked up through getPendingNotice.
    }

    public static PendingNotice getPendingNotice() {
        return pendingNotice;
    }

    public static void setPendingNotice(boolean pending, String message, String title) {
        pendingNotice = pending ? new PendingNotice(message, title) : null;
    }

    public static void setStandaloneTree(boolean standalone) {
        standaloneTree = standalone;
    }

    public static void setInstrumentIdentification(String identification) {
        instrumentIdentification = identification;
    }

    /**
     * A notice kept until an activity can show it.
     */
    public static class PendingNotice {
        private final String message;
        private final String title;

        public PendingNotice(String message, String title) {
            this.message = message;
            this.title = title;
        }

        public String getMessage() {
            return message;
        }

        public String getTitle() {
            return title;
        }
    }
}
