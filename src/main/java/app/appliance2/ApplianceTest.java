/*
 * Holds the details of one appliance test as immutable public fields and persists a single such
 * record to Android SharedPreferences. save writes every field to the private preferences file
 * "lastExecutedsApplianceTest" and replaces whatever was there. load rebuilds an instance from the
 * same keys, so the two methods must keep their key names and value types in step.
 */
package app.appliance2;

import android.content.Context;
import android.content.SharedPreferences;

public class ApplianceTest {
    public final String guid;
    public final String appId;
    public final String shortcode;
    public final String location;
    public final String retest;
    public final String name;
    public final String instrumentId;
    public final int testId;



    /**
     * Derives instrumentId from the category code instead of taking it directly. Category 42 gives
     * "86", category 54 gives "22", and any other value, for example 7, gives an empty string. The
     * category itself is not stored.
     */
    public ApplianceTest(String guid, String name, String appId, String shortcode, String location, String retest, int testId, int category) {
        super();
        this.guid = guid;
        this.name = name;
        this.appId = appId;
        this.shortcode = shortcode;
        this.location= location;
        this.retest = retest;
        this.testId = testId;

        if(category == 42)
            this.instrumentId = "86";
        else if(category == 54)
            this.instrumentId = "22";
        else
            this.instrumentId = "";
    }

    /**
     * Takes instrumentId as given, which lets load restore a saved value without going back
     * through a category code.
     */
    public ApplianceTest(String guid, String name, String appId, String shortcode, String location, String retest, int testId, String instrumentId) {
        super();

        this.guid = guid;
        this.name = name;
        this.appId = appId;
        this.shortcode = shortcode;
        this.location= location;
        this.retest = retest;
        this.testId = testId;
        this.instrumentId = instrumentId;
    }

    /**
     * Each put overwrites the previous record under the same key, and commit writes synchronously
     * on the calling thread before returning. testID is stored with putInt, so load must read it
     * with getInt.
     */
    public static void save(ApplianceTest applianceTest, Context context) {
        SharedPreferences prefs = context.getSharedPreferences("lastExecutedsApplianceTest", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        editor.putString("guid", applianceTest.guid);
        editor.putString("shortcode", applianceTest.getShortcode());
        editor.putString("app_id", applianceTest.getAppId());
        editor.putString("name", applianceTest.getName());
        editor.putString("location", applianceTest.getLocation());
        editor.putString("retest", applianceTest.getRetest());
        editor.putInt("testID", applianceTest.testId);
        editor.putString("instrumentID", applianceTest.instrumentId);

        editor.commit();
    }

    /**
     * Never returns null. When nothing has been saved, every string comes back as its default and
     * testId as 0, and an instance is still built from those defaults.
     */
    public static ApplianceTest load(Context context) {
        ApplianceTest applianceTest = null;

        SharedPreferences prefs = context.getSharedPreferences("lastExecutedsApplianceTest", Context.MODE_PRIVATE);

        String guid = prefs.getString("guid", "");
        String shortcode = prefs.getString("shortcode", "");
        String app_id = prefs.getString("app_id", "");
        String name = prefs.getString("name", "");
        String location = prefs.getString("location", "");
        String retest = prefs.getString("retest", "");
        int testID = prefs.getInt("testID", 0);
        String instrumentID = prefs.getString("instrumentID", "");

        // Arguments follow the constructor's order, with name before appId, not the order in which
        // the values were read above.
        applianceTest = new ApplianceTest(guid, name, app_id, shortcode, location, retest, testID, instrumentID);

        return applianceTest;
    }

    public String getAppId() {
        return appId;
    }

    public String getGuid() {
        return guid;
    }

    public String getInstrumentId() {
        return instrumentId;
    }

    public String getLocation() {
        return location;
    }

    public int getTestId() {
        return testId;
    }

    public String getName() {
        return name;
    }

    public String getRetest() {
        return retest;
    }

    public String getShortcode() {
        return shortcode;
    }
}
