package co.jalrizo.corelib;

import android.content.Context;
import android.util.Log;

import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * The app's settings: the brand's Config and the user's settings, which are loaded from and saved
 * to the app's storage.
 */
public class SharedSettings
{
    private static final String USER_PREFS_FILE = "userprefs";
    static SharedSettings instance;

    private Config config = new Config();
    private UserPrefsSettings userPrefs;

    public static SharedSettings Instance()
    {
        if (instance == null)
            instance = new SharedSettings();
        return instance;
    }

    private SharedSettings()
    {
        userPrefs = (UserPrefsSettings) Load(USER_PREFS_FILE);
        if (userPrefs == null)
            userPrefs = new UserPrefsSettings();
    }

    public Config GetConfig()
    {
        return config;
    }

    public UserPrefsSettings UserPrefs()
    {
        return userPrefs;
    }

    /**
     * The purchase gate: the free version unless the user settings say pro version.
     */
    public boolean freeVersion()
    {
        return !userPrefs.proversion;
    }

    public void SaveUserPrefs()
    {
        Store(USER_PREFS_FILE, userPrefs);
    }

    /**
     * Reads an object stored under this name in the app's files, or null when there is none.
     */
    static Object Load(String name)
    {
        try (ObjectInputStream in = new ObjectInputStream(SessionTalkApp.getContext().openFileInput(name)))
        {
            return in.readObject();
        }
        catch (Exception ex)
        {
            return null;
        }
    }

    static void Store(String name, Serializable value)
    {
        try (ObjectOutputStream out = new ObjectOutputStream(SessionTalkApp.getContext().openFileOutput(name, Context.MODE_PRIVATE)))
        {
            out.writeObject(value);
        }
        catch (Exception ex)
        {
            Log.e("SharedSettings", "Could not save " + name + ": " + ex);
        }
    }
}
