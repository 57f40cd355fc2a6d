/*
 * Prints the preference tree of one settings screen. The screen's class name comes from the
 * "screen" system property, defaulting to SIPAccount, and resolves within co.jalrizo.corelib. The
 * screen is started through Robolectric, and its fragment's preference screen is walked
 * recursively. Categories print as bracketed titles with their children indented four more spaces;
 * other preferences print title, summary and enabled state on one line.
 */
package co.jalrizo.corelib;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command: starts the screen named by -Dscreen (SIPAccount or UserPrefs) under
 * Robolectric and prints each preference it shows, with its title, summary and state.
 */
@RunWith(RobolectricTestRunner.class)
public class ShowScreen
{
    @Test
    public void show() throws Exception
    {
        String name = System.getProperty("screen", "SIPAccount");
        // An unknown name fails in Class.forName, and a class that is not an AppCompatActivity
        // fails in asSubclass with ClassCastException.
        Class<? extends AppCompatActivity> screen = Class.forName("co.jalrizo.corelib." + name).asSubclass(AppCompatActivity.class);
        AppCompatActivity activity = Robolectric.buildActivity(screen).setup().get();
        // The fragment is looked up in android.R.id.content, so only screens that place their
        // preference fragment there can be printed.
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        System.out.println("== " + activity.getTitle() + " (" + name + ")");
        print(fragment.getPreferenceScreen(), "");
    }

    /**
     * Recurses only into PreferenceCategory; any other kind of group prints as a single line
     * without its children.
     */
    private static void print(PreferenceGroup group, String indent)
    {
        for (int i = 0; i < group.getPreferenceCount(); i++)
        {
            Preference pref = group.getPreference(i);
            if (pref instanceof PreferenceCategory)
            {
                System.out.println(indent + "[" + pref.getTitle() + "]");
                print((PreferenceGroup) pref, indent + "    ");
            }
            else
                System.out.println(indent + pref.getTitle() + " | " + pref.getSummary() + " | " + (pref.isEnabled() ? "enabled" : "disabled"));
        }
    }
}
