/*
 * A settings screen that mirrors the app's stored user settings into the default SharedPreferences
 * and then builds preference widgets from those values. onCreate clears the default preferences,
 * rewrites them from the shared settings object and commits them before calling SetupPreferences,
 * which reads them back. SetupPreferences inflates the preference XML, sets summaries and removes
 * categories according to the Config's sessioncloud flag, its feature switches and whether the
 * free version is running. Each widget reference is stored in a field of the host UserPrefs
 * activity. The ringtone entry opens the system picker, and the picked URI is written back into
 * the settings object.
 */
package co.jalrizo.corelib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.util.Log;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

import java.io.File;
import java.util.ArrayList;

/**
 * Keeps almost no widget state of its own: preference references go into the host activity's
 * fields, and the values behind them come from SharedSettings.
 */
public class UserPrefsFragment extends PreferenceFragmentCompat
{
  /**
   * Set by the constructor or by onAttach, and needed before onCreate runs. Used as the Context
   * for SharedPreferences and ringtone lookups, and as the holder for the preference references.
   */
  UserPrefs mActivity;
  /**
   * Assigned in onCreate from SharedSettings. It is the source of the values copied into
   * SharedPreferences and the target of the ringtone picker result.
   */
  UserPrefsSettings mUser;
  /**
   * Ties the picker launched in onPreferenceTreeClick to its result in onActivityResult. Results
   * with any other request code go to super.
   */
  private static int REQUEST_CODE_ALERT_RINGTONE = 4833;

  public UserPrefsFragment(UserPrefs activity)
  {
    mActivity = activity;
  }

  /**
   * Used when the system recreates the fragment, after a rotation or a restore. onAttach then
   * hands it its activity.
   */
  public UserPrefsFragment()
  {
  }

  @Override
  public void onAttach(Context context)
  {
    super.onAttach(context);
    // The host must be a UserPrefs or this cast throws ClassCastException. Fragments are attached
    // before onCreate, so mActivity is set by the time onCreate reads preferences.
    mActivity = (UserPrefs) context;
  }

  /**
   * Expects onCreate to have already committed the mirrored values, since every summary here is
   * read back from the default SharedPreferences. A switch whose key is missing counts as false.
   */
  public void SetupPreferences()
  {
    addPreferencesFromResource(R.xml.userpreferences);
    SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(mActivity);

    // Almost every branch below splits on sessioncloud: with it, sections are gated by Config
    // switches; without it, most sections stay and only the free version trims them.
    Config config = SharedSettings.Instance().GetConfig();

    // Under sessioncloud the delete-log entry exists only when UseLog is true; otherwise the whole
    // sip_log category is removed. Without sessioncloud the entry is always wired.
    if (config.sessioncloud)
    {
      if (config.UseLog()) {
        Preference deletelog = findPreference("deletelog");
        deletelog.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
          @Override
          public boolean onPreferenceClick(Preference preference) {
            try {
              // The path is external storage, then appdata, then the package name plus ".log"; for
              // package a.b that is .../appdata/a.b.log. Any exception is swallowed, and returning
              // true marks the click as handled.
              File logdir = getLogStorageDir("appdata");
              String filename = logdir.getAbsolutePath() + "/" + SessionTalkApp.getContext().getPackageName() + ".log";
              File logfile = new File(filename);
              logfile.delete();
            } catch (Exception e) {
            }
            return true;
          }
        });
      }
      else
      {
        PreferenceCategory cat=(PreferenceCategory)findPreference("sip_log");
        getPreferenceScreen().removePreference(cat);
      }
    }
    else
    {
      // Same log deletion as the sessioncloud branch, wired unconditionally here.
      Preference deletelog = findPreference("deletelog");
      deletelog.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
        @Override
        public boolean onPreferenceClick(Preference preference)
        {
          try {
            File logdir = getLogStorageDir("appdata");
            String filename = logdir.getAbsolutePath() + "/" + SessionTalkApp.getContext().getPackageName() + ".log";
            File logfile = new File(filename);
            logfile.delete();
          } catch (Exception e) {
          }
          return true;
        }
      });
    }

    // The summary shows the stored ringtone's title, or the default ringtone's title when the
    // value is missing or empty. If getRingtone returns null, the summary from the XML stays.
    mActivity.mRingtone = findPreference("ringtone_pref");
    Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
    String ringtone = data.getString("ringtone_pref",defaultUri.toString());

    if (ringtone == null || ringtone.equals(""))
      ringtone = defaultUri.toString();

    Ringtone realRingtone = RingtoneManager.getRingtone(mActivity, Uri.parse(ringtone));
    if (realRingtone != null)
      mActivity.mRingtone.setSummary(realRingtone.getTitle(mActivity));

    // Forwards this preference's events to the host activity.
    CallImagePreference preference = (CallImagePreference)findPreference("callimgpref");
    preference.setExternalListener(mActivity);

    // Switch summaries follow one pattern: the enabled or disabled string, matching the stored
    // boolean.
    mActivity.mAllow3G = (SwitchPreferenceCompat)findPreference("use3g");
    if (data.getBoolean("use3g",false) == true)
      mActivity.mAllow3G.setSummary(getString(R.string.checkbox_enabled));
    else
      mActivity.mAllow3G.setSummary(getString(R.string.checkbox_disabled));

    // Under sessioncloud both DNS categories are always removed, and the TLS verify category is
    // kept only when UseEncryption is true.
    if (config.sessioncloud)
    {
      PreferenceScreen cat=getPreferenceScreen();

      if (config.UseEncryption()) {
        mActivity.mVerifytls = (SwitchPreferenceCompat) findPreference("verifytls");
        if (data.getBoolean("verifytls", false) == true)
          mActivity.mVerifytls.setSummary(getString(R.string.checkbox_enabled));
        else
          mActivity.mVerifytls.setSummary(getString(R.string.checkbox_disabled));
      }
      else
      {
        PreferenceCategory encryption = (PreferenceCategory) findPreference("verify");
        cat.removePreference(encryption);
      }
      PreferenceCategory dns=(PreferenceCategory)findPreference("custom_dns");
      PreferenceCategory ns=(PreferenceCategory)findPreference("nameservers");
      cat.removePreference(dns);
      cat.removePreference(ns);
    }
    else
    {
      mActivity.mVerifytls = (SwitchPreferenceCompat) findPreference("verifytls");
      if (data.getBoolean("verifytls", false) == true)
        mActivity.mVerifytls.setSummary(getString(R.string.checkbox_enabled));
      else
        mActivity.mVerifytls.setSummary(getString(R.string.checkbox_disabled));

      mActivity.mCustomDns = (SwitchPreferenceCompat) findPreference("dnscheck");

      // The name server fields appear only while custom DNS is on. Their summaries show the stored
      // addresses, or an empty string when none is stored.
      if (data.getBoolean("dnscheck", false) == true)
      {
        mActivity.mCustomDns.setSummary(getString(R.string.checkbox_enabled));

        mActivity.mNameServer1 = (EditTextPreference) findPreference("nameserver1");
        mActivity.mNameServer1.setSummary(data.getString("nameserver1", ""));
        mActivity.mNameServer2 = (EditTextPreference) findPreference("nameserver2");
        mActivity.mNameServer2.setSummary(data.getString("nameserver2", ""));
      }
      else
      {
        mActivity.mCustomDns.setSummary(getString(R.string.checkbox_disabled));
        PreferenceCategory ns = (PreferenceCategory) findPreference("nameservers");
        PreferenceScreen cat = getPreferenceScreen();
        // Guarded because the XML may lack this category.
        if (ns != null)
          cat.removePreference(ns);
      }
    }

    mActivity.mEnableVideo = (SwitchPreferenceCompat)findPreference("enable_video");
    // Kept in a local because the video quality logic further down depends on it.
    boolean enableVideo = data.getBoolean("enable_video",false);
    if (enableVideo)
      mActivity.mEnableVideo.setSummary(getString(R.string.checkbox_enabled));
    else
      mActivity.mEnableVideo.setSummary(getString(R.string.checkbox_disabled));

    mActivity.mEnableSMS = (SwitchPreferenceCompat)findPreference("enable_sms");

    // SMS: under sessioncloud the UseSMS switch decides; otherwise only the free version removes
    // it. The switch is disabled before its category is removed.
    if (config.sessioncloud)
    {
      if (!config.VideoAllowed())
      {
        PreferenceCategory video = (PreferenceCategory)findPreference("prefs_video");
        getPreferenceScreen().removePreference(video);
      }
      if (config.UseSMS()) {
        if (data.getBoolean("enable_sms", false))
          mActivity.mEnableSMS.setSummary(getString(R.string.checkbox_enabled));
        else
          mActivity.mEnableSMS.setSummary(getString(R.string.checkbox_disabled));
      }
      else
      {
        mActivity.mEnableSMS.setEnabled(false);
        PreferenceCategory sms = (PreferenceCategory) findPreference("prefs_sms");
        getPreferenceScreen().removePreference(sms);
      }
    }
    else
    {
      if (SharedSettings.Instance().freeVersion())
      {
        mActivity.mEnableSMS.setEnabled(false);
        PreferenceCategory sms = (PreferenceCategory) findPreference("prefs_sms");
        getPreferenceScreen().removePreference(sms);
      }
    }

    if (SharedSettings.Instance().freeVersion()) {
      // The sessioncloud branch above may already have removed prefs_video.
      PreferenceCategory cat = (PreferenceCategory) findPreference("prefs_video");
      if (cat != null)
        getPreferenceScreen().removePreference(cat);
    }
    else
    {
      // In the paid version the quality list is removed when video is off. When video is on and no
      // quality is stored, index 1 (the second entry of the XML array) is selected.
      PreferenceCategory cat=(PreferenceCategory)findPreference("prefs_video");
      mActivity.mVideoQuality = (ListPreference) findPreference("video_quality");
      if (cat != null){
        if (mActivity.mVideoQuality != null)
        {
          if (!enableVideo)
          {
            mActivity.mVideoQuality.setEnabled(false);
            cat.removePreference(mActivity.mVideoQuality);
          }
          else {
            String vq = data.getString("video_quality", "");
            if (vq.equals(""))
              mActivity.mVideoQuality.setValueIndex(1);

            // getEntry gives the display label of the current value, not the value itself.
            mActivity.mVideoQuality.setSummary(mActivity.mVideoQuality.getEntry());
          }
        }
      }
    }

    // The ringtone-play and vibrate switches are set up only when this resource string is exactly
    // "Yes"; the comparison is case-sensitive.
    if (getString(R.string.use_ring_pref).equals("Yes")) {
      mActivity.mPlayringtone = (SwitchPreferenceCompat) findPreference("playringtone");
      if (data.getBoolean("playringtone", false) == true)
        mActivity.mPlayringtone.setSummary(getString(R.string.checkbox_enabled));
      else
        mActivity.mPlayringtone.setSummary(getString(R.string.checkbox_disabled));
    }

    PreferenceCategory nat=(PreferenceCategory)findPreference("native");
    PreferenceScreen cat=getPreferenceScreen();
    // The native category is removed in every configuration.
    cat.removePreference(nat);

    mActivity.mAutoStart = (SwitchPreferenceCompat)findPreference("autoStart");

    if (data.getBoolean("autoStart",false) == true)
      mActivity.mAutoStart.setSummary(getString(R.string.checkbox_enabled));
    else
      mActivity.mAutoStart.setSummary(getString(R.string.checkbox_disabled));

    // Under sessioncloud the siplog switch is set up only with UseLog, matching the sip_log
    // category being removed otherwise.
    if (config.sessioncloud)
    {
      if (config.UseLog()) {
        mActivity.mSiplog = (SwitchPreferenceCompat) findPreference("siplog");
        if (data.getBoolean("siplog", false) == true)
          mActivity.mSiplog.setSummary(getString(R.string.checkbox_enabled));
        else
          mActivity.mSiplog.setSummary(getString(R.string.checkbox_disabled));
      }
    }
    else
    {
      mActivity.mSiplog = (SwitchPreferenceCompat) findPreference("siplog");
      if (data.getBoolean("siplog", false) == true)
        mActivity.mSiplog.setSummary(getString(R.string.checkbox_enabled));
      else
        mActivity.mSiplog.setSummary(getString(R.string.checkbox_disabled));
    }

    if (getString(R.string.use_ring_pref).equals("Yes")) {
      mActivity.mVibrate = (SwitchPreferenceCompat) findPreference("vibrate");
      if (data.getBoolean("vibrate", false) == true)
        mActivity.mVibrate.setSummary(getString(R.string.checkbox_enabled));
      else
        mActivity.mVibrate.setSummary(getString(R.string.checkbox_disabled));
    }

    // The contact image, wifi awake and echo switches are always present and follow the same
    // summary pattern.
    mActivity.mContactimage = (SwitchPreferenceCompat)findPreference("contactimage");
    if (data.getBoolean("contactimage",false) == true)
      mActivity.mContactimage.setSummary(getString(R.string.checkbox_enabled));
    else
      mActivity.mContactimage.setSummary(getString(R.string.checkbox_disabled));

    mActivity.mWifiawake = (SwitchPreferenceCompat)findPreference("wifiawake");
    if (data.getBoolean("wifiawake",false) == true)
      mActivity.mWifiawake.setSummary(getString(R.string.checkbox_enabled));
    else
      mActivity.mWifiawake.setSummary(getString(R.string.checkbox_disabled));

    mActivity.mEcho = (SwitchPreferenceCompat)findPreference("echo");
    if (data.getBoolean("echo",false) == true)
      mActivity.mEcho.setSummary(getString(R.string.checkbox_enabled));
    else
      mActivity.mEcho.setSummary(getString(R.string.checkbox_disabled));

    // Without sessioncloud, the free version offers only Off and Standard. An empty stored mode
    // selects index 1 ("Standard"), and the push region category is dropped.
    if (!config.sessioncloud) {
      if (SharedSettings.Instance().freeVersion())
      {
        mActivity.mIncomingCalls = (ListPreference) findPreference("incoming_calls_mode");
        mActivity.mIncomingCalls.setEntries(new String[]{"Off", "Standard"});
        mActivity.mIncomingCalls.setEntryValues(new String[]{"Off", "Standard"});
        String incomingMode = data.getString("incoming_calls_mode", "");
        if (incomingMode.equals(""))
          mActivity.mIncomingCalls.setValueIndex(1);

        mActivity.mIncomingCalls.setSummary(mActivity.mIncomingCalls.getEntry());
        PreferenceCategory serverscat = (PreferenceCategory) findPreference("region");
        cat.removePreference(serverscat);
      }
      else {
        mActivity.mIncomingCalls = (ListPreference) findPreference("incoming_calls_mode");
        mActivity.mPushServers = (ListPreference) findPreference("pushregion");
        // incomingMode is read before setValueIndex. On a first run with an empty value the region
        // category is therefore removed, even though index 1 gets selected.
        String incomingMode = data.getString("incoming_calls_mode", "");
        if (incomingMode.equals(""))
          mActivity.mIncomingCalls.setValueIndex(1);

        mActivity.mIncomingCalls.setSummary(mActivity.mIncomingCalls.getEntry());
        if (incomingMode.equals("Push")) {
          mActivity.mPushServers.setEnabled(true);
          mActivity.mPushServers.setShouldDisableView(false);
        } else {
          PreferenceCategory serverscat = (PreferenceCategory) findPreference("region");
          cat.removePreference(serverscat);
        }
      }
    }
    else
    {
      mActivity.mIncomingCalls = (ListPreference) findPreference("incoming_calls_mode");
      // The config mode decides which entries are offered. PushOnly with a stored "Standard"
      // resets to index 1, "Push". PushAndStandard with nothing stored selects index 2, "Push". An
      // unrecognised mode with nothing stored selects index 0, "Off". Only PushOnly and
      // PushAndStandard keep the region category.
      String mode = config.incomingCallMode;
      if (mode.equals("StandardOnly")) {
        mActivity.mIncomingCalls.setEntries(new String[]{"Off", "Standard"});
        mActivity.mIncomingCalls.setEntryValues(new String[]{"Off", "Standard"});
        String incomingMode = data.getString("incoming_calls_mode", "");
        if (incomingMode.equals(""))
          mActivity.mIncomingCalls.setValueIndex(1);
        PreferenceCategory serverscat = (PreferenceCategory) findPreference("region");
        cat.removePreference(serverscat);
      } else if (mode.equals("PushOnly")) {
        mActivity.mIncomingCalls.setEntries(new String[]{"Off", "Push"});
        mActivity.mIncomingCalls.setEntryValues(new String[]{"Off", "Push"});
        String incomingMode = data.getString("incoming_calls_mode", "");
        if (incomingMode.equals("") || incomingMode.equals("Standard"))
          mActivity.mIncomingCalls.setValueIndex(1);
      } else if (mode.equals("PushAndStandard")) {
        mActivity.mIncomingCalls.setEntries(new String[]{"Off", "Standard", "Push"});
        mActivity.mIncomingCalls.setEntryValues(new String[]{"Off", "Standard", "Push"});
        String incomingMode = data.getString("incoming_calls_mode", "");
        if (incomingMode.equals(""))
          mActivity.mIncomingCalls.setValueIndex(2);
      } else {
        mActivity.mIncomingCalls.setEntries(new String[]{"Off", "Standard"});
        mActivity.mIncomingCalls.setEntryValues(new String[]{"Off", "Standard"});
        String incomingMode = data.getString("incoming_calls_mode", "");
        if (incomingMode.equals(""))
          mActivity.mIncomingCalls.setValueIndex(0);
        PreferenceCategory serverscat = (PreferenceCategory) findPreference("region");
        cat.removePreference(serverscat);
      }

      mActivity.mIncomingCalls.setSummary(mActivity.mIncomingCalls.getEntry());
    }

    // Looked up again for every path. The region list is filled only outside sessioncloud and only
    // when push servers exist.
    mActivity.mPushServers = (ListPreference) findPreference("pushregion");
    if (mActivity.mPushServers != null)
    {
      UserPrefsSettings pushprefs = SharedSettings.Instance().UserPrefs();
      ArrayList<PushServer> servers = pushprefs.pushservers;
      if (config.sessioncloud || servers.size() == 0) {
        PreferenceCategory serverscat = (PreferenceCategory) findPreference("region");
        cat.removePreference(serverscat);
      }
      else {
        // Region names serve as both entries and values, so the stored pushregion value is a
        // region name, in server order.
        ArrayList<CharSequence> regions = new ArrayList<CharSequence>();

        for (PushServer server : pushprefs.pushservers)
          regions.add(server.region);

        CharSequence[] aregions = regions.toArray(new CharSequence[regions.size()]);
        mActivity.mPushServers.setEntries(aregions);
        mActivity.mPushServers.setEntryValues(aregions);

        String region = null;

        UserPrefsSettings uprefs = SharedSettings.Instance().UserPrefs();

        // Picks the region of the last server whose domain equals resolvedpush. For servers [(EU,
        // a), (US, b)] and resolvedpush b, region becomes US and index 1 is selected; with no
        // match, index 0 is used.
        for (PushServer server : uprefs.pushservers) {
          if (server.domain.equals(uprefs.resolvedpush))
            region = server.region;
        }

        if (region != null) {
          int index = regions.indexOf(region);
          mActivity.mPushServers.setValueIndex(index);
        } else
          mActivity.mPushServers.setValueIndex(0);

        // ListPreference persists the value chosen by setValueIndex, so this reads back the region
        // just selected.
        mActivity.mPushServers.setSummary(data.getString("pushregion", ""));
      }
    }

    // An empty stored input source selects index 4, the fifth entry of the XML array. Playback and
    // audio mode fall back to index 0. Each summary then shows the stored value, not its label.
    mActivity.mInputsource = (ListPreference) findPreference("inputsource");
    String inputsource = data.getString("inputsource","");
    if (inputsource.equals(""))
      mActivity.mInputsource.setValueIndex(4);

    mActivity.mInputsource.setSummary(data.getString("inputsource",""));

    mActivity.mPlayback = (ListPreference) findPreference("playbackstream");
    String playback = data.getString("playbackstream","");
    if (playback.equals(""))
      mActivity.mPlayback.setValueIndex(0);

    mActivity.mPlayback.setSummary(data.getString("playbackstream",""));

    mActivity.mAudioMode = (ListPreference) findPreference("audiomode");
    String mode = data.getString("audiomode","");
    if (mode.equals(""))
      mActivity.mAudioMode.setValueIndex(0);

    mActivity.mAudioMode.setSummary(data.getString("audiomode",""));
  }

  @Override
  public boolean onPreferenceTreeClick(Preference preference)
  {
    // Only the ringtone key is intercepted; every other click goes to the default handling.
    if (preference.getKey().equals("ringtone_pref"))
    {
      Intent ringtone = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
      // Set some values
      ringtone.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_RINGTONE);
      // The picker also offers the default and silent choices.
      ringtone.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_DEFAULT, true);
      ringtone.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, true);
      ringtone.putExtra(RingtoneManager.EXTRA_RINGTONE_DEFAULT_URI, Settings.System.DEFAULT_RINGTONE_URI);

      // Preselects the stored ringtone, falling back to the default ringtone URI when nothing is
      // stored.
      SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(mActivity);
      Uri defaultUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE);
      String ringtone_string = data.getString("ringtone_pref",defaultUri.toString());

      if (ringtone_string == null || ringtone_string.equals(""))
        ringtone_string = defaultUri.toString();

      if (ringtone_string != null)
      {
        if (ringtone_string.length() == 0)
          ringtone.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
        else
          ringtone.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(ringtone_string));
      }
      else
        ringtone.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Settings.System.DEFAULT_RINGTONE_URI);

      // Launched from the fragment, so the result arrives in this fragment's onActivityResult.
      startActivityForResult(ringtone, REQUEST_CODE_ALERT_RINGTONE);

      return true;
    }
    return super.onPreferenceTreeClick(preference);
  }

  @Override
  public void onActivityResult(int reqCode, int resultCode, Intent data)
  {
    // A null Intent, as on cancel, goes to super with nothing changed.
    if (reqCode == REQUEST_CODE_ALERT_RINGTONE && data != null)
    {
      Uri ringtone = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
      // A null picked URI means silent was chosen: only the summary changes, and mUser.ringtone
      // keeps its old value.
      if (ringtone != null)
      {
        // Only the settings object is updated; the ringtone_pref key in SharedPreferences is not
        // written here.
        mUser.ringtone = ringtone.toString();
        Ringtone realRingtone = RingtoneManager.getRingtone(mActivity, ringtone);
        mActivity.mRingtone.setSummary(realRingtone.getTitle(mActivity));
      }
      else
      {
        mActivity.mRingtone.setSummary("Silent");
      }
    }
    else
      super.onActivityResult(reqCode, resultCode, data);
  }

  /**
   * Left empty: super.onCreate calls this first, and inflation happens later in SetupPreferences,
   * once the values are mirrored.
   */
  @Override
  public void onCreatePreferences(Bundle bundle, String s) {

  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    try
    {
      SharedSettings settings = SharedSettings.Instance();
      mUser = settings.UserPrefs();
      SharedPreferences data = PreferenceManager.getDefaultSharedPreferences(mActivity);
      SharedPreferences.Editor editor = data.edit();
      // clear is applied at commit time before the puts, so every key not re-written below is
      // dropped. After this, mUser alone decides what the widgets start from.
      editor.clear();

      // Fills in the default ringtone URI on the settings object itself when none is stored.
      if (mUser.ringtone == null || mUser.ringtone.equals(""))
      {
        String defaultRingtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString();
        if (defaultRingtone != null)
          mUser.ringtone = defaultRingtone;
      }

      editor.putString("ringtone_pref",mUser.ringtone);
      editor.putBoolean("playringtone",mUser.playRingtone);
      editor.putBoolean("licensed",mUser.licensed);
      editor.putBoolean("lowbitrate",mUser.lowbitrate);
      editor.putBoolean("proversion",mUser.proversion);
      editor.putBoolean("vibrate",mUser.vibrate);
      editor.putBoolean("echo",mUser.echoCancellation);
      editor.putBoolean("use3g",mUser.allow3G);
      editor.putBoolean("useIPV6",mUser.enableIPV6);
      editor.putBoolean("siplog",mUser.siplog);
      editor.putBoolean("wifiawake",mUser.awake);
      editor.putBoolean("singletouch",mUser.singletouch);
      editor.putBoolean("contactimage",mUser.contactImage);
      editor.putString("inputsource",mUser.inputsource);
      editor.putString("playbackstream",mUser.playback);
      editor.putString("audiomode",mUser.audiomode);
      editor.putBoolean("integrateDialer",mUser.integrateDialer);
      editor.putBoolean("dnscheck",mUser.customdns);
      editor.putString("nameserver1",mUser.nameserver1);
      editor.putString("nameserver2",mUser.nameserver2);

      // autoStart is also written to the app-named private preferences file, which is committed
      // separately before the main editor.
      SharedPreferences appdata = mActivity.getSharedPreferences(getString(R.string.app_name), Context.MODE_PRIVATE);
      SharedPreferences.Editor appeditor = appdata.edit();
      appeditor.putBoolean("autoStart",mUser.autoStart);
      editor.putBoolean("autoStart",mUser.autoStart);
      appeditor.commit();

      editor.putBoolean("verifytls",mUser.verifytls);
      editor.putBoolean("enable_video",mUser.enableGlobalVideo);
      editor.putBoolean("enable_sms",mUser.enableGlobalSMS);
      editor.putString("video_quality",mUser.videoQuality);
      editor.putString("incoming_calls_mode",mUser.incomingCallsMode);
      // commit is synchronous, so the values are in place before SetupPreferences reads them back.
      editor.commit();

      SetupPreferences();
    }
    catch (Exception e)
    {
      // Any exception, including one thrown inside SetupPreferences, is only printed, and the
      // screen may then be partly built.
      e.printStackTrace();
    }
  }

  /**
   * Returns the named directory under external storage, creating it when it is absent.
   */
  public File getLogStorageDir(String dirName)
  {
    File file = new File(Environment.getExternalStorageDirectory(), dirName);
    // mkdirs also returns false when the directory already exists, so this message can appear even
    // then. The File is returned either way.
    if (!file.mkdirs())
      Log.e("","Directory not created");

    return file;
  }

  @Override
  public void onResume() {
    // Exceptions thrown by super.onResume are swallowed, so resuming never fails from here.
    try
    {
      super.onResume();
    }
    catch (Exception e)
    {

    }
  }
}
