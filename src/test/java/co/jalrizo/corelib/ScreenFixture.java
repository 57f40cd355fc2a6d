package co.jalrizo.corelib;

import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;

/**
 * Resets what lives on from one test to the next (the settings, the edited profile, the service
 * stand-in's record) and reaches the screens' state.
 */
public abstract class ScreenFixture
{
    @Before
    public void resetStatics()
    {
        SharedSettings.instance = null;
        SIPAccount.tmpProfile = null;
        DialRulesList.prof = null;
        SIPService.Instance().handed.clear();
    }

    static Config config()
    {
        return SharedSettings.Instance().GetConfig();
    }

    static UserPrefsSettings user()
    {
        return SharedSettings.Instance().UserPrefs();
    }

    static SharedPreferences prefs()
    {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    static PreferenceFragmentCompat shown(AppCompatActivity activity)
    {
        return (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }
}
