/*
 * Edits one SIP profile through preference fragments backed by the default shared preferences.
 * onCreate picks the profile and hosts the account fragment, and onResume registers that fragment
 * for preference changes. onPause unregisters it, copies the preference values into tmpProfile and
 * merges tmpProfile into the stored profile list. Opening the nested advanced screen swaps in a
 * second fragment on the back stack, and showAdvanced repoints the shared fields at its
 * preferences so edits update the visible items. The static tmpProfile is the state that both
 * fragments and the load and save methods share.
 */
package co.jalrizo.corelib;

import android.content.SharedPreferences;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import java.util.ArrayList;

/**
 * The account screen. It shows SipPrefsFragment for tmpProfile, and AdvancedPrefsFragment when
 * the account_advanced item is tapped. The fragments keep their preferences in the fields below.
 * The profile's values go through the default shared preferences while the screen is open and
 * back into the profile, which is stored, when it is left.
 */
public class SIPAccount extends AppCompatActivity implements PreferenceFragmentCompat.OnPreferenceStartScreenCallback
{
    /**
     * File name under which the profile list is serialized; LoadProfiles and saveProfiles both use
     * it.
     */
    private static final String PROFILES_FILE = "profiles";
    /**
     * Fragment tag of the account fragment, so a recreated screen can find it again in onCreate.
     */
    private static final String ACCOUNT = "account";

    /**
     * The profile being edited. Whoever starts this screen may set it first; without one, the
     * saved profile is edited, or a new one.
     */
    public static Profile tmpProfile;

    /**
     * Preferences shown by the fragments; the ones under account_advanced still hold the account
     * fragment's copies until showAdvanced repoints them once the advanced fragment is open.
     */
    EditTextPreference mUsername;
    EditTextPreference mPassword;
    EditTextPreference mDisplayname;
    EditTextPreference mAccountName;
    EditTextPreference mSubdomain;
    EditTextPreference mDomain;
    EditTextPreference mProxy;
    EditTextPreference mAuth;
    EditTextPreference mVoicemail;
    EditTextPreference mBalanceCheck;
    EditTextPreference mRegexpiry;
    EditTextPreference mUdpinterval;
    EditTextPreference mStunserver;
    EditTextPreference mOutboundDomain;
    EditTextPreference mTunnelIP;
    ListPreference mDtmf;
    ListPreference mIncomingCallerId;
    ListPreference mTransport;
    ListPreference mOutboundTransport;
    ListPreference mEncryptAudio;
    SwitchPreferenceCompat mAccountEnabled;
    SwitchPreferenceCompat mIncoming;
    SwitchPreferenceCompat mSubscribe;
    SwitchPreferenceCompat mProxyRequire;
    SwitchPreferenceCompat mUdpenabled;
    SwitchPreferenceCompat mIgnoreDisplayName;
    SwitchPreferenceCompat mPrivateIP;
    SwitchPreferenceCompat mPushSingleRegister;
    SwitchPreferenceCompat mBlockregister;
    SwitchPreferenceCompat mStun;
    SwitchPreferenceCompat mStun3G;
    SwitchPreferenceCompat mOutboundenabled;
    SwitchPreferenceCompat mEnableTunnel;
    SwitchPreferenceCompat mEnableSipSMS;
    SwitchPreferenceCompat mEnableSipVideo;
    SwitchPreferenceCompat mOfferSipVideo;
    SwitchPreferenceCompat mAutoSendVideo;
    SwitchPreferenceCompat mAutoSpeakerOn;
    SwitchPreferenceCompat mGlobalip;
    SwitchPreferenceCompat mGlobalip3G;

    /**
     * The fragment registered as the preference listener in onResume and removed in onPause; it is
     * found again by its tag after recreation.
     */
    SipPrefsFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Before super.onCreate, which brings back the fragments of a recreated screen.
        if (tmpProfile == null)
        {
            // With nothing stored, LoadProfiles returns an empty list and a blank Profile is
            // edited; otherwise the first stored profile is.
            ArrayList<Profile> profiles = LoadProfiles();
            tmpProfile = profiles.isEmpty() ? new Profile() : profiles.get(0);
        }
        super.onCreate(savedInstanceState);
        // On recreation the fragment manager has already restored the fragments, so none is added;
        // adding one here would stack a second account fragment over the restored one.
        if (savedInstanceState != null)
        {
            mFragment = (SipPrefsFragment) getSupportFragmentManager().findFragmentByTag(ACCOUNT);
            // If the advanced screen was on top, its restored fragment has fresh preferences that
            // the fields do not point at yet.
            Fragment top = getSupportFragmentManager().findFragmentById(android.R.id.content);
            if (top instanceof AdvancedPrefsFragment)
                showAdvanced((AdvancedPrefsFragment) top);
            return;
        }
        // Tagged with ACCOUNT so the lookup above works after the screen is recreated.
        mFragment = new SipPrefsFragment(this);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, mFragment, ACCOUNT).commit();
    }

    /**
     * The fragment never registers itself: each edit reaches it from here while the screen is
     * shown.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        // Registered only while the screen is visible, so edits made while it is paused do not
        // reach the fragment.
        PreferenceManager.getDefaultSharedPreferences(this).registerOnSharedPreferenceChangeListener(mFragment);
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // The listener is removed first, then the values are read out; saveTmpPreferences must run
        // before saveProfiles, or the stored copy would miss the latest edits.
        PreferenceManager.getDefaultSharedPreferences(this).unregisterOnSharedPreferenceChangeListener(mFragment);
        saveTmpPreferences();
        saveProfiles();
    }

    /**
     * Opens the nested account_advanced screen in AdvancedPrefsFragment, rooted at that key.
     */
    @Override
    public boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen pref)
    {
        AdvancedPrefsFragment fragment = new AdvancedPrefsFragment(this);
        Bundle args = new Bundle();
        // ARG_PREFERENCE_ROOT makes the new fragment show only the nested screen under the tapped
        // key, here account_advanced.
        args.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, pref.getKey());
        fragment.setArguments(args);
        // Added to the back stack under the key, so Back pops it and shows the account fragment
        // again.
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment)
                .addToBackStack(pref.getKey()).commit();
        // Runs the transaction now so the fragment has created its preferences; without this,
        // showAdvanced would find none and the fields would keep pointing at hidden items.
        getSupportFragmentManager().executePendingTransactions();
        showAdvanced(fragment);
        // True tells the preference library that the nested screen was handled, so it starts
        // nothing itself.
        return true;
    }

    /**
     * Points the fields of the account_advanced keys that the advanced fragment did not set
     * itself, which still hold the account fragment's hidden preferences, at the ones it shows,
     * and has its listener set their summaries.
     */
    private void showAdvanced(AdvancedPrefsFragment f)
    {
        // Collects the keys whose field changed, so only those summaries are refreshed afterwards.
        ArrayList<String> keys = new ArrayList<String>();
        // Each call returns either the advanced fragment's preference or the field unchanged; a
        // key with no preference on the advanced screen keeps its field as it was.
        mVoicemail = shown(f, "voicemail", mVoicemail, keys);
        mBalanceCheck = shown(f, "balancecheck", mBalanceCheck, keys);
        mDtmf = shown(f, "dtmfmode", mDtmf, keys);
        mIncomingCallerId = shown(f, "incomingcallerid", mIncomingCallerId, keys);
        mIncoming = shown(f, "incoming", mIncoming, keys);
        mSubscribe = shown(f, "subscribe", mSubscribe, keys);
        mTransport = shown(f, "transport", mTransport, keys);
        mEncryptAudio = shown(f, "encrypt_audio", mEncryptAudio, keys);
        mRegexpiry = shown(f, "sipregister", mRegexpiry, keys);
        mProxyRequire = shown(f, "proxyrequire", mProxyRequire, keys);
        mPushSingleRegister = shown(f, "pushsingle", mPushSingleRegister, keys);
        mBlockregister = shown(f, "blockregister", mBlockregister, keys);
        mUdpenabled = shown(f, "udp", mUdpenabled, keys);
        mUdpinterval = shown(f, "interval", mUdpinterval, keys);
        mPrivateIP = shown(f, "privateip", mPrivateIP, keys);
        mStun = shown(f, "stun", mStun, keys);
        mStun3G = shown(f, "stun3G", mStun3G, keys);
        mStunserver = shown(f, "stunserver", mStunserver, keys);
        mOutboundenabled = shown(f, "outbound_proxy_enabled", mOutboundenabled, keys);
        mOutboundDomain = shown(f, "outbound_domain", mOutboundDomain, keys);
        mOutboundTransport = shown(f, "outbound_transport", mOutboundTransport, keys);
        mIgnoreDisplayName = shown(f, "remoteusername", mIgnoreDisplayName, keys);
        mEnableSipSMS = shown(f, "enable_sip_sms", mEnableSipSMS, keys);
        mEnableSipVideo = shown(f, "enable_sip_video", mEnableSipVideo, keys);
        mOfferSipVideo = shown(f, "offer_sip_video", mOfferSipVideo, keys);
        mAutoSendVideo = shown(f, "auto_send_video", mAutoSendVideo, keys);
        mAutoSpeakerOn = shown(f, "auto_speaker_on", mAutoSpeakerOn, keys);
        // The listener sets each summary from the stored value; for example, a profile with
        // voicemail *97 shows *97 under voicemail.
        SharedPreferences s = PreferenceManager.getDefaultSharedPreferences(this);
        for (String key : keys)
            f.onSharedPreferenceChanged(s, key);
    }

    /**
     * The preference the fragment shows under key, noted in keys, or the field as it is when the
     * fragment shows none or set the field to it.
     */
    private static <T extends Preference> T shown(AdvancedPrefsFragment f, String key, T field, ArrayList<String> keys)
    {
        T pref = f.findPreference(key);
        // Identity, not equality, is compared: the same object means the fragment already set the
        // field itself, so the key stays out of keys and its summary is not refreshed again.
        if (pref == null || pref == field)
            return field;
        keys.add(key);
        return pref;
    }

    public SIPService Service()
    {
        return SIPService.Instance();
    }

    /**
     * Puts tmpProfile's values into the default shared preferences, which back the screen.
     */
    public void loadTmpPreferences()
    {
        // Writes every profile field under its preference key in one editor, and commit writes
        // synchronously before returning. A null string field removes its key instead of storing
        // it, so saveTmpPreferences later reads it back as the empty-string default; if the
        // fragment is registered at that time, each changed key reaches its listener.
        Profile p = tmpProfile;
        SharedPreferences.Editor e = PreferenceManager.getDefaultSharedPreferences(this).edit();
        e.putBoolean("accountenabled", p.AccountEnabled);
        e.putString("accountname", p.AccountName);
        e.putString("username", p.Username);
        e.putString("password", p.Password);
        e.putString("displayname", p.DisplayName);
        e.putString("authusername", p.AuthUsername);
        e.putString("subdomain", p.Subdomain);
        e.putString("domain", p.Domain);
        e.putString("proxy", p.Proxy);
        e.putBoolean("enable_tunnel", p.EnableTunnel);
        e.putString("tunnelip", p.TunnelIP);
        e.putString("voicemail", p.Voicemail);
        e.putString("balancecheck", p.BalanceCheck);
        e.putString("dtmfmode", p.DtmfMode);
        e.putString("incomingcallerid", p.IncomingCallerId);
        e.putBoolean("incoming", p.Incoming);
        e.putBoolean("subscribe", p.Subscribe);
        e.putString("transport", p.Transport);
        e.putString("encrypt_audio", p.EncryptAudio);
        e.putString("sipregister", p.RegisterExpiry);
        e.putBoolean("proxyrequire", p.ProxyRequire);
        e.putBoolean("pushsingle", p.PushSingleRegister);
        e.putBoolean("blockregister", p.BlockRegister);
        e.putBoolean("udp", p.Udp);
        e.putString("interval", p.UdpInterval);
        e.putBoolean("privateip", p.PrivateIP);
        e.putBoolean("stun", p.Stun);
        e.putBoolean("stun3G", p.Stun3G);
        e.putString("stunserver", p.StunServer);
        e.putBoolean("outbound_proxy_enabled", p.OutboundProxyEnabled);
        e.putString("outbound_domain", p.OutboundDomain);
        e.putString("outbound_transport", p.OutboundTransport);
        e.putBoolean("remoteusername", p.IgnoreDisplayName);
        e.putBoolean("enable_sip_sms", p.EnableSMS);
        e.putBoolean("enable_sip_video", p.EnableVideo);
        e.putBoolean("offer_sip_video", p.OfferVideo);
        e.putBoolean("auto_send_video", p.AutoSendVideo);
        e.putBoolean("auto_speaker_on", p.AutoSpeakerOn);
        e.commit();
    }

    /**
     * Reads the screen's values back into tmpProfile.
     */
    public void saveTmpPreferences()
    {
        Profile p = tmpProfile;
        SharedPreferences s = PreferenceManager.getDefaultSharedPreferences(this);
        // Each read falls back to false or an empty string when the key is missing, so a cleared
        // preference becomes a blank value rather than keeping the profile's old one.
        p.AccountEnabled = s.getBoolean("accountenabled", false);
        p.AccountName = s.getString("accountname", "");
        p.Username = s.getString("username", "");
        p.Password = s.getString("password", "");
        p.DisplayName = s.getString("displayname", "");
        p.AuthUsername = s.getString("authusername", "");
        p.Subdomain = s.getString("subdomain", "");
        p.Domain = s.getString("domain", "");
        p.Proxy = s.getString("proxy", "");
        p.EnableTunnel = s.getBoolean("enable_tunnel", false);
        p.TunnelIP = s.getString("tunnelip", "");
        p.Voicemail = s.getString("voicemail", "");
        p.BalanceCheck = s.getString("balancecheck", "");
        p.DtmfMode = s.getString("dtmfmode", "");
        p.IncomingCallerId = s.getString("incomingcallerid", "");
        p.Incoming = s.getBoolean("incoming", false);
        p.Subscribe = s.getBoolean("subscribe", false);
        p.Transport = s.getString("transport", "");
        p.EncryptAudio = s.getString("encrypt_audio", "");
        p.RegisterExpiry = s.getString("sipregister", "");
        p.ProxyRequire = s.getBoolean("proxyrequire", false);
        p.PushSingleRegister = s.getBoolean("pushsingle", false);
        p.BlockRegister = s.getBoolean("blockregister", false);
        p.Udp = s.getBoolean("udp", false);
        p.UdpInterval = s.getString("interval", "");
        p.PrivateIP = s.getBoolean("privateip", false);
        p.Stun = s.getBoolean("stun", false);
        p.Stun3G = s.getBoolean("stun3G", false);
        p.StunServer = s.getString("stunserver", "");
        p.OutboundProxyEnabled = s.getBoolean("outbound_proxy_enabled", false);
        p.OutboundDomain = s.getString("outbound_domain", "");
        p.OutboundTransport = s.getString("outbound_transport", "");
        p.IgnoreDisplayName = s.getBoolean("remoteusername", false);
        p.EnableSMS = s.getBoolean("enable_sip_sms", false);
        p.EnableVideo = s.getBoolean("enable_sip_video", false);
        p.OfferVideo = s.getBoolean("offer_sip_video", false);
        p.AutoSendVideo = s.getBoolean("auto_send_video", false);
        p.AutoSpeakerOn = s.getBoolean("auto_speaker_on", false);
    }

    /**
     * Stores the profiles, with tmpProfile in place of the stored one of the same id.
     */
    public void saveProfiles()
    {
        // Reloads the stored list rather than keeping one, so the other profiles are written back
        // exactly as they are on disk.
        ArrayList<Profile> profiles = LoadProfiles();
        int i = 0;
        // A linear search by ProfileId, and a duplicate id replaces only the first match. For
        // example, with stored ids 3 and 5, tmpProfile id 5 gives i = 1 and is replaced, while id
        // 7 gives i = 2 and is appended.
        while (i < profiles.size() && profiles.get(i).ProfileId != tmpProfile.ProfileId)
            i++;
        if (i < profiles.size())
            profiles.set(i, tmpProfile);
        else
            profiles.add(tmpProfile);
        // Store logs a write failure and returns normally, so the caller never sees it.
        SharedSettings.Store(PROFILES_FILE, profiles);
    }

    @SuppressWarnings("unchecked")
    static ArrayList<Profile> LoadProfiles()
    {
        // Load returns null when the file is missing or cannot be read, which becomes an empty
        // list; the cast is unchecked, so a list of another element type would fail only when an
        // element is used.
        ArrayList<Profile> profiles = (ArrayList<Profile>) SharedSettings.Load(PROFILES_FILE);
        return profiles != null ? profiles : new ArrayList<Profile>();
    }
}
