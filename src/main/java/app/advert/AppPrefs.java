/*
 * Wraps the private sp_cityparking SharedPreferences as a lazily created singleton, with typed
 * getters and setters for the advert position name, push alias, countdown, logo address and policy
 * version. Writes go through one shared editor and apply(), so they reach memory at once and disk
 * asynchronously. migrateLegacyPrefs renames an older file with a doubled .xml extension to the
 * file name this store reads.
 */
package app.advert;

import android.content.Context;
import android.content.SharedPreferences;

import com.milevia.cityparking.App;

import java.io.File;

public class AppPrefs {
    private SharedPreferences prefs;
    /**
     * One editor is kept for the instance's lifetime and reused by every setter.
     */
    private SharedPreferences.Editor editor;
    private static volatile AppPrefs instance;

    private AppPrefs() {
        prefs = App.getInstance().getSharedPreferences("sp_cityparking", Context.MODE_PRIVATE);
        editor = prefs.edit();
    }

    public static AppPrefs getInstance() {
        if (instance == null) {
            synchronized (AppPrefs.class) {
                if (instance == null) {
                    instance = new AppPrefs();
                }
            }
        }
        return instance;
    }

    public String getAdvertPositionName() {
        return prefs.getString("advert_position_name", "");
    }

    public void setAdvertPositionName(String val) {
        editor.putString("advert_position_name", val).apply();
    }

    public String getJpushAlias() {
        return prefs.getString("jpush_alias", "");
    }

    public void setJpushAlias(String val) {
        editor.putString("jpush_alias", val).apply();
    }

    public void clearJpushAlias() {
        editor.remove("jpush_alias").apply();
    }

    public int getCountDown() {
        return prefs.getInt("count_down", 0);
    }

    public void setCountDown(int countDown) {
        editor.putInt("count_down", countDown).apply();
    }

    public String getLogoUrl() {
        return prefs.getString("logo_url", "");
    }

    public void setLogoUrl(String logoUrl) {
        editor.putString("logo_url", logoUrl).apply();
    }

    /**
     * Defaults to "0" rather than an empty string when no version is stored.
     */
    public String getPolicyVersion() {
        return prefs.getString("policyVersion", "0");
    }

    public void setPolicyVersion(String version) {
        editor.putString("policyVersion", version).apply();
    }

    /**
     * Should run before getInstance() first opens the store, because SharedPreferences reads the
     * file when it is first loaded and would otherwise miss the renamed data. Nothing happens when
     * no old file exists.
     */
    public static void migrateLegacyPrefs() {
        File oldFile = new File("/data/data/" + App.getInstance().getPackageName() + "/shared_prefs/sp_cityparking.xml.xml");
        if (oldFile.exists()) {
            File newFile = new File("/data/data/" + App.getInstance().getPackageName() + "/shared_prefs/sp_cityparking.xml");
            oldFile.renameTo(newFile);
        }
    }
}
