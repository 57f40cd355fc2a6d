/*
 * Hosts the user settings fragment and acts as its preference listener, keeping item summaries in
 * step with edits while the screen is visible. onResume registers the listener, and onPause
 * removes it, copies every edited preference into the UserPrefsSettings held by SharedSettings and
 * saves it. The call image item calls onPreferenceClick, which opens an image picker;
 * onActivityResult then stores the picked image's URI and saves at once.
 */
package co.jalrizo.corelib;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;

/**
 * The user settings screen. It shows UserPrefsFragment, which keeps its preferences in the fields
 * below, keeps their summaries in step with edits, and writes the edits back into the user
 * settings when the screen is left.
 */
public class UserPrefs extends AppCompatActivity implements SharedPreferences.OnSharedPreferenceChangeListener
{
    /**
     * Lets onActivityResult tell the image picker's result apart from any other.
     */
    private static final int REQUEST_CODE_CALL_IMAGE = 4834;

    /**
     * Set by the fragment; PreferenceFor maps keys to these fields, and mRingtone has no key
     * there, so this listener never refreshes its summary.
     */
    Preference mRingtone;
    SwitchPreferenceCompat mAllow3G;
    SwitchPreferenceCompat mVerifytls;
    SwitchPreferenceCompat mCustomDns;
    EditTextPreference mNameServer1;
    EditTextPreference mNameServer2;
    SwitchPreferenceCompat mEnableVideo;
    SwitchPreferenceCompat mEnableSMS;
    ListPreference mVideoQuality;
    SwitchPreferenceCompat mPlayringtone;
    SwitchPreferenceCompat mAutoStart;
    SwitchPreferenceCompat mSiplog;
    SwitchPreferenceCompat mVibrate;
    SwitchPreferenceCompat mContactimage;
    SwitchPreferenceCompat mWifiawake;
    SwitchPreferenceCompat mEcho;
    ListPreference mIncomingCalls;
    ListPreference mPushServers;
    ListPreference mInputsource;
    ListPreference mPlayback;
    ListPreference mAudioMode;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // A recreated screen gets its fragment back from super.onCreate.
        if (savedInstanceState == null)
            getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new UserPrefsFragment(this)).commit();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Paired with the unregister in onPause, so the listener only runs while the screen is
        // visible.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(this);
    }

    /**
     * Writes the edited values back into the user settings and saves them. The ringtone is set by
     * the picker's result, and licensed and proversion are never taken from the screen.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(this);
        data.unregisterOnSharedPreferenceChangeListener(this);

        SharedSettings settings = SharedSettings.Instance();
        UserPrefsSettings user = settings.UserPrefs();
        // Each value falls back to the current setting, so a key the screen never wrote leaves it
        // unchanged; for example, with no playringtone key and playRingtone true, it stays true.
        user.playRingtone = data.getBoolean("playringtone", user.playRingtone);
        user.vibrate = data.getBoolean("vibrate", user.vibrate);
        user.echoCancellation = data.getBoolean("echo", user.echoCancellation);
        user.allow3G = data.getBoolean("use3g", user.allow3G);
        user.siplog = data.getBoolean("siplog", user.siplog);
        user.awake = data.getBoolean("wifiawake", user.awake);
        user.contactImage = data.getBoolean("contactimage", user.contactImage);
        user.inputsource = data.getString("inputsource", user.inputsource);
        user.playback = data.getString("playbackstream", user.playback);
        user.audiomode = data.getString("audiomode", user.audiomode);
        user.customdns = data.getBoolean("dnscheck", user.customdns);
        user.nameserver1 = data.getString("nameserver1", user.nameserver1);
        user.nameserver2 = data.getString("nameserver2", user.nameserver2);
        user.autoStart = data.getBoolean("autoStart", user.autoStart);
        user.verifytls = data.getBoolean("verifytls", user.verifytls);
        user.enableGlobalVideo = data.getBoolean("enable_video", user.enableGlobalVideo);
        user.enableGlobalSMS = data.getBoolean("enable_sms", user.enableGlobalSMS);
        user.videoQuality = data.getString("video_quality", user.videoQuality);
        user.incomingCallsMode = data.getString("incoming_calls_mode", user.incomingCallsMode);

        // The region list shows region names: the chosen one goes back as its server's domain.
        String region = data.getString("pushregion", null);
        // With no region chosen, region is null and equals never matches, so resolvedpush keeps
        // its value; if two servers share a region, the last one wins.
        for (PushServer server : user.pushservers)
        {
            if (server.region.equals(region))
                user.resolvedpush = server.domain;
        }
        // Written to the app's storage here, once all the fields above are copied.
        settings.SaveUserPrefs();
    }

    @Override
    public void onSharedPreferenceChanged(SharedPreferences data, String key)
    {
        try
        {
            // The try covers PreferenceFor, whose switch throws on a null key, and reads of a key
            // holding another type, which throw ClassCastException; either is only logged.
            Preference pref = PreferenceFor(key);
            // Switches show a fixed enabled or disabled text; incoming calls and video quality
            // show the chosen entry's label, not its stored value; the rest show the stored
            // string, empty when missing.
            if (pref instanceof SwitchPreferenceCompat)
                pref.setSummary(getString(data.getBoolean(key, false) ? R.string.checkbox_enabled : R.string.checkbox_disabled));
            else if (pref == mIncomingCalls || pref == mVideoQuality)
                pref.setSummary(((ListPreference) pref).getEntry());
            else if (pref != null)
                pref.setSummary(data.getString(key, ""));
        }
        catch (Exception ex)
        {
            Log.v("UserPrefs", ex.toString());
        }
    }

    /**
     * The field holding the preference of this key, or null when the screen has none.
     */
    private Preference PreferenceFor(String key)
    {
        // Keys not listed fall to default and return null, so their summaries are left as they
        // are.
        switch (key)
        {
            case "use3g": return mAllow3G;
            case "verifytls": return mVerifytls;
            case "dnscheck": return mCustomDns;
            case "nameserver1": return mNameServer1;
            case "nameserver2": return mNameServer2;
            case "enable_video": return mEnableVideo;
            case "enable_sms": return mEnableSMS;
            case "video_quality": return mVideoQuality;
            case "playringtone": return mPlayringtone;
            case "autoStart": return mAutoStart;
            case "siplog": return mSiplog;
            case "vibrate": return mVibrate;
            case "contactimage": return mContactimage;
            case "wifiawake": return mWifiawake;
            case "echo": return mEcho;
            case "incoming_calls_mode": return mIncomingCalls;
            case "pushregion": return mPushServers;
            case "inputsource": return mInputsource;
            case "playbackstream": return mPlayback;
            case "audiomode": return mAudioMode;
            default: return null;
        }
    }

    /**
     * Called by the call image item: lets the user pick the image.
     */
    public void onPreferenceClick()
    {
        // GET_CONTENT with an image type lets any app that offers images answer; the choice comes
        // back through onActivityResult under REQUEST_CODE_CALL_IMAGE.
        Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
        pick.setType("image/*");
        startActivityForResult(pick, REQUEST_CODE_CALL_IMAGE);
    }

    @Override
    protected void onActivityResult(int reqCode, int resultCode, Intent data)
    {
        super.onActivityResult(reqCode, resultCode, data);
        // A cancelled pick, another request or a result without a URI leaves callImage unchanged.
        if (reqCode == REQUEST_CODE_CALL_IMAGE && resultCode == RESULT_OK && data != null && data.getData() != null)
        {
            SharedSettings settings = SharedSettings.Instance();
            // The URI is kept in its string form and saved at once, not in onPause.
            settings.UserPrefs().callImage = data.getData().toString();
            settings.SaveUserPrefs();
        }
    }
}
