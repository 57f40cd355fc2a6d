package co.jalrizo.corelib;

import android.app.Application;
import android.content.Context;

/**
 * The application. It keeps its own context for code that is handed none, such as the log
 * deletion of UserPrefsFragment and the storage of SharedSettings.
 */
public class SessionTalkApp extends Application
{
    private static Context context;

    @Override
    public void onCreate()
    {
        super.onCreate();
        context = this;
    }

    public static Context getContext()
    {
        return context;
    }
}
