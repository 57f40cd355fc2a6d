/*
 * Shows the advanced SIP account settings screen inflated from R.xml.sipaccount. It trims the
 * screen according to the cloud flag, the branded tier, a free or paid build and the video/SMS
 * permissions, and keeps each preference's summary in step with its stored value.
 * onCreatePreferences inflates the screen, registers the fragment as a listener on the default
 * SharedPreferences, and then runs the removal and setup methods; onDestroy unregisters it.
 * Preference objects are stored in fields of the host SIPAccount, and onSharedPreferenceChanged
 * reads them back to update summaries when a key changes. The codec entries open separate
 * activities through onPreferenceTreeClick.
 */
package co.jalrizo.corelib;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SwitchPreferenceCompat;

public class AdvancedPrefsFragment extends PreferenceFragmentCompat implements
        SharedPreferences.OnSharedPreferenceChangeListener {
    /**
     * Host activity whose preference fields this fragment fills in and updates. onAttach replaces
     * it with the attached context, so from then on it is the live host.
     */
    SIPAccount mActivity = null;
    /**
     * Captured once from the static SIPAccount.tmpProfile when the fragment is constructed,
     * including through the no-argument constructor.
     */
    Profile tmpProfile = null;

    /**
     * Takes the host up front, so mActivity is set even before onAttach runs.
     */
    public AdvancedPrefsFragment(SIPAccount activity) {
        mActivity = activity;
        tmpProfile = SIPAccount.tmpProfile;
    }

    /**
     * Used when the system recreates the fragment, after a rotation or a restore. onAttach then
     * hands it its activity.
     */
    public AdvancedPrefsFragment() {
        // mActivity stays null here. onAttach runs before onCreatePreferences, which uses it as
        // the Context for the default preferences.
        this(null);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host must be a SIPAccount; any other activity makes this cast throw
        // ClassCastException during attachment.
        mActivity = (SIPAccount) context;
    }

    /**
     * Called for each key written to the default preferences while registered, and sets the
     * summary of the matching preference held by the activity. Boolean keys show the literal
     * "Enabled" or "Disabled", while string keys show the stored text; the initial summaries set
     * elsewhere in this class come from string resources instead.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
                                          String key) {
        try {
            Log.v("AdvancedPrefs", "onSharedPreferenceChanged");
            // The cloud flag picks the key set. Without it most account keys are handled here;
            // with it only the branch further down applies.
            if (!SharedSettings.Instance().GetConfig().sessioncloud) {

                if (key.equals("enable_tunnel")) {
                    // Boolean keys default to false, so a key removed from the preferences reads
                    // as "Disabled".
                    if (sharedPreferences.getBoolean("enable_tunnel", false)) {
                        mActivity.mEnableTunnel.setSummary("Enabled");
                    } else {
                        mActivity.mEnableTunnel.setSummary("Disabled");
                    }
                } else if (key.equals("tunnelip")) {
                    // String keys default to an empty string, so a removed value clears the
                    // summary instead of leaving the old text.
                    String s = sharedPreferences.getString("tunnelip", "");
                    mActivity.mTunnelIP.setSummary(s);
                } else if (key.equals("voicemail")) {
                    String s = sharedPreferences.getString("voicemail", "");
                    mActivity.mVoicemail.setSummary(s);
                } else if (key.equals("balancecheck")) {
                    String s = sharedPreferences.getString("balancecheck", "");
                    mActivity.mBalanceCheck.setSummary(s);
                } else if (key.equals("dtmfmode")) {
                    String s = sharedPreferences.getString("dtmfmode", "");
                    mActivity.mDtmf.setSummary(s);
                } else if (key.equals("incomingcallerid")) {
                    String s = sharedPreferences.getString("incomingcallerid",
                            "");
                    mActivity.mIncomingCallerId.setSummary(s);
                } else if (key.equals("transport")) {
                    String s = sharedPreferences.getString("transport", "");
                    mActivity.mTransport.setSummary(s);
                } else if (key.equals("incoming")) {
                    if (sharedPreferences.getBoolean("incoming", false)) {
                        mActivity.mIncoming.setSummary("Enabled");
                    } else {
                        mActivity.mIncoming.setSummary("Disabled");
                    }
                } else if (key.equals("sipregister")) {
                    String s = sharedPreferences.getString("sipregister", "");
                    mActivity.mRegexpiry.setSummary(s);
                } else if (key.equals("interval")) {
                    String s = sharedPreferences.getString("interval", "");
                    mActivity.mUdpinterval.setSummary(s);
                } else if (key.equals("udp")) {
                    if (sharedPreferences.getBoolean("udp", false)) {
                        mActivity.mUdpenabled.setSummary("Enabled");
                    } else {
                        mActivity.mUdpenabled.setSummary("Disabled");
                    }
                } else if (key.equals("subscribe")) {
                    if (sharedPreferences.getBoolean("subscribe", false)) {
                        mActivity.mSubscribe.setSummary("Enabled");
                    } else {
                        mActivity.mSubscribe.setSummary("Disabled");
                    }
                } else if (key.equals("proxyrequire")) {
                    if (sharedPreferences.getBoolean("proxyrequire", false)) {
                        mActivity.mProxyRequire.setSummary("Enabled");
                    } else {
                        mActivity.mProxyRequire.setSummary("Disabled");
                    }
                } else if (key.equals("globalip")) {
                    if (sharedPreferences.getBoolean("globalip", false)) {
                        mActivity.mGlobalip.setSummary("Enabled");
                    } else {
                        mActivity.mGlobalip.setSummary("Disabled");
                    }
                } else if (key.equals("globalip3G")) {
                    if (sharedPreferences.getBoolean("globalip3G", false)) {
                        mActivity.mGlobalip3G.setSummary("Enabled");
                    } else {
                        mActivity.mGlobalip3G.setSummary("Disabled");
                    }
                } else if (key.equals("stun")) {
                    if (sharedPreferences.getBoolean("stun", false)) {
                        mActivity.mStun.setSummary("Enabled");
                    } else {
                        mActivity.mStun.setSummary("Disabled");
                    }
                } else if (key.equals("stun3G")) {
                    if (sharedPreferences.getBoolean("stun3G", false)) {
                        mActivity.mStun3G.setSummary("Enabled");
                    } else {
                        mActivity.mStun3G.setSummary("Disabled");
                    }
                } else if (key.equals("stunserver")) {
                    String s = sharedPreferences.getString("stunserver", "");
                    mActivity.mStunserver.setSummary(s);
                } else if (key.equals("outbound_proxy_enabled")) {
                    if (sharedPreferences.getBoolean("outbound_proxy_enabled",
                            false)) {
                        mActivity.mOutboundenabled.setSummary("Enabled");
                    } else {
                        mActivity.mOutboundenabled.setSummary("Disabled");
                    }
                } else if (key.equals("outbound_domain")) {
                    String s = sharedPreferences
                            .getString("outbound_domain", "");
                    mActivity.mOutboundDomain.setSummary(s);
                } else if (key.equals("outbound_transport")) {
                    mActivity.mOutboundTransport
                            .setSummary(sharedPreferences.getString(
                                    "outbound_transport", ""));
                } else if (key.equals("encrypt_audio")) {
                    // Shows the label of the selected list entry rather than the stored value,
                    // read from the preference object instead of from sharedPreferences.
                    mActivity.mEncryptAudio.setSummary(mActivity.mEncryptAudio.getEntry());
                } else if (key.equals("enable_sip_sms")) {
                    if (sharedPreferences.getBoolean("enable_sip_sms", false)) {
                        mActivity.mEnableSipSMS.setSummary("Enabled");
                    } else {
                        mActivity.mEnableSipSMS.setSummary("Disabled");
                    }
                } else if (key.equals("enable_sip_video")) {
                    // Turning video on re-enables the three dependent switches. Turning it off
                    // greys them out but leaves their stored values untouched; for example
                    // auto_send_video stays true if it was true.
                    if (sharedPreferences.getBoolean("enable_sip_video", false)) {
                        mActivity.mEnableSipVideo.setSummary("Enabled");
                        mActivity.mOfferSipVideo.setEnabled(true);
                        mActivity.mAutoSendVideo.setEnabled(true);
                        mActivity.mAutoSpeakerOn.setEnabled(true);
                    } else {
                        mActivity.mEnableSipVideo.setSummary("Disabled");
                        mActivity.mOfferSipVideo.setEnabled(false);
                        mActivity.mAutoSendVideo.setEnabled(false);
                        mActivity.mAutoSpeakerOn.setEnabled(false);
                    }
                } else if (key.equals("offer_sip_video")) {
                    if (sharedPreferences.getBoolean("offer_sip_video", false)) {
                        mActivity.mOfferSipVideo.setSummary("Enabled");
                    } else {
                        mActivity.mOfferSipVideo.setSummary("Disabled");
                    }
                } else if (key.equals("auto_send_video")) {
                    if (sharedPreferences.getBoolean("auto_send_video", false)) {
                        mActivity.mAutoSendVideo.setSummary("Enabled");
                    } else {
                        mActivity.mAutoSendVideo.setSummary("Disabled");
                    }
                } else if (key.equals("auto_speaker_on")) {
                    if (sharedPreferences.getBoolean("auto_speaker_on", false)) {
                        mActivity.mAutoSpeakerOn.setSummary("Enabled");
                    } else {
                        mActivity.mAutoSpeakerOn.setSummary("Disabled");
                    }
                } else if (key.equals("remoteusername")) {
                    if (sharedPreferences.getBoolean("remoteusername", false)) {
                        mActivity.mIgnoreDisplayName.setSummary("Enabled");
                    } else {
                        mActivity.mIgnoreDisplayName.setSummary("Disabled");
                    }
                } else if (key.equals("privateip")) {
                    if (sharedPreferences.getBoolean("privateip", false)) {
                        mActivity.mPrivateIP.setSummary("Enabled");
                    } else {
                        mActivity.mPrivateIP.setSummary("Disabled");
                    }
                } else if (key.equals("pushsingle")) {
                    if (sharedPreferences.getBoolean("pushsingle", false)) {
                        mActivity.mPushSingleRegister.setSummary("Enabled");
                    } else {
                        mActivity.mPushSingleRegister.setSummary("Disabled");
                    }
                } else if (key.equals("blockregister")) {
                    if (sharedPreferences.getBoolean("blockregister", false)) {
                        mActivity.mBlockregister.setSummary("Enabled");
                    } else {
                        mActivity.mBlockregister.setSummary("Disabled");
                    }
                }
            } else {
                if (key.equals("enable_sip_sms")) {
                    if (sharedPreferences.getBoolean("enable_sip_sms", false)) {
                        mActivity.mEnableSipSMS.setSummary("Enabled");
                    } else {
                        mActivity.mEnableSipSMS.setSummary("Disabled");
                    }
                } else if (key.equals("enable_tunnel")) {
                    if (sharedPreferences.getBoolean("enable_tunnel", false)) {
                        mActivity.mEnableTunnel.setSummary("Enabled");
                    } else {
                        mActivity.mEnableTunnel.setSummary("Disabled");
                    }
                } else if (key.equals("enable_sip_video")) {
                    if (sharedPreferences.getBoolean("enable_sip_video", false)) {
                        mActivity.mEnableSipVideo.setSummary("Enabled");
                        mActivity.mOfferSipVideo.setEnabled(true);
                        mActivity.mAutoSendVideo.setEnabled(true);
                        mActivity.mAutoSpeakerOn.setEnabled(true);
                    } else {
                        mActivity.mEnableSipVideo.setSummary("Disabled");
                        mActivity.mOfferSipVideo.setEnabled(false);
                        mActivity.mAutoSendVideo.setEnabled(false);
                        mActivity.mAutoSpeakerOn.setEnabled(false);
                    }
                } else if (key.equals("offer_sip_video")) {
                    if (sharedPreferences.getBoolean("offer_sip_video", false)) {
                        mActivity.mOfferSipVideo.setSummary("Enabled");
                    } else {
                        mActivity.mOfferSipVideo.setSummary("Disabled");
                    }
                } else if (key.equals("auto_send_video")) {
                    if (sharedPreferences.getBoolean("auto_send_video", false)) {
                        mActivity.mAutoSendVideo.setSummary("Enabled");
                    } else {
                        mActivity.mAutoSendVideo.setSummary("Disabled");
                    }
                } else if (key.equals("auto_speaker_on")) {
                    if (sharedPreferences.getBoolean("auto_speaker_on", false)) {
                        mActivity.mAutoSpeakerOn.setSummary("Enabled");
                    } else {
                        mActivity.mAutoSpeakerOn.setSummary("Disabled");
                    }
                }
            }
        } catch (Exception ex) {
            Log.v("", "");
        }
    }

    /**
     * Builds the screen in a fixed order: inflate, register the listener, apply the cloud tier
     * removals, apply the free-build removals, then set up video and messaging in paid builds. An
     * exception at any step is swallowed by the empty catch, so the later steps are not run and
     * the screen stays as far as it got.
     */
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey)
    {
        try
        {
            // Must come first, because every findPreference call below looks up keys in this
            // inflated hierarchy.
            setPreferencesFromResource(R.xml.sipaccount, rootKey);

            // Registered on the app-wide default preferences, so writes to these keys from
            // anywhere else also reach onSharedPreferenceChanged, until onDestroy.
            PreferenceManager.getDefaultSharedPreferences(mActivity)
                    .registerOnSharedPreferenceChangeListener(this);

            Config cfg = SharedSettings.Instance().GetConfig();

            // Cloud tiers: BASIC removes the most entries through RemoveBasicPreferences, while
            // ADVANCED and PREMIUM share RemoveAdvancedPreferences. Any other BrandedConfig value
            // removes nothing here.
            if (cfg.sessioncloud) {
                if (cfg.BrandedConfig() == Config.BASIC) {
                    PreferenceScreen screen = (PreferenceScreen) findPreference("account_advanced");
                    RemoveBasicPreferences(screen);
                } else if (cfg.BrandedConfig() == Config.ADVANCED) {
                    PreferenceScreen screen = (PreferenceScreen) findPreference("account_advanced");
                    RemoveAdvancedPreferences(screen);
                } else if (cfg.BrandedConfig() == Config.PREMIUM) {
                    PreferenceScreen screen = (PreferenceScreen) findPreference("account_advanced");
                    RemoveAdvancedPreferences(screen);

                }
            }

            // Applies only to free builds without the cloud flag. A free cloud build skips both
            // this block and the paid-only setup below.
            if (SharedSettings.Instance().freeVersion() && !SharedSettings.Instance().GetConfig().sessioncloud)
            {
                // remove video, messaging and video codec categories

                PreferenceCategory vcat = (PreferenceCategory) findPreference("video_category");
                PreferenceScreen screen = (PreferenceScreen) findPreference("account_advanced");
                screen.removePreference(vcat);

                PreferenceCategory messageCategory = (PreferenceCategory) findPreference("message_category");
                screen.removePreference(messageCategory);

                PreferenceCategory categoryVideoCodec = (PreferenceCategory) findPreference("videocodeccategory");
				screen.removePreference(categoryVideoCodec);
            }

            // Paid builds, cloud or not, get the video and messaging setup. In free builds this
            // fragment does not assign the activity's video and SMS fields.
            if (!SharedSettings.Instance().freeVersion()) {
                HandleVideoPrefs();
                HandleMessagingPrefs();
            }
        }
        catch (Exception ex) {}
    }


    /**
     * Looks up the video switches into the activity's fields and sets their initial summaries and
     * enabled states from the stored values. onSharedPreferenceChanged then keeps them current.
     */
    public void HandleVideoPrefs() {
        SharedSettings ss = SharedSettings.Instance();

        UserPrefsSettings user = ss.UserPrefs();

        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(mActivity);

        mActivity.mOfferSipVideo = (SwitchPreferenceCompat) findPreference("offer_sip_video");
        mActivity.mAutoSendVideo = (SwitchPreferenceCompat) findPreference("auto_send_video");
        mActivity.mAutoSpeakerOn = (SwitchPreferenceCompat) findPreference("auto_speaker_on");

        Config cfg = ss.GetConfig();

        // Removes the categories from the root screen. The fields above still refer to the removed
        // switches, so later updates go to detached objects. The master switch left with them, so
        // there is nothing more to set up.
        if (cfg.sessioncloud && !cfg.VideoAllowed()) {
            // remove video codec and video categories

            PreferenceCategory categoryVideoCodec = (PreferenceCategory) findPreference(
                    "videocodeccategory");
            PreferenceScreen screen = getPreferenceScreen();
            screen.removePreference(categoryVideoCodec);

            PreferenceCategory vcat = (PreferenceCategory) findPreference(
                    "video_category");
            screen.removePreference(vcat);
            return;
        }

        // enableGlobalVideo from the user settings decides whether the master video switch is
        // usable at all.
        if (user.enableGlobalVideo) {
            mActivity.mEnableSipVideo = (SwitchPreferenceCompat) findPreference("enable_sip_video");

            // Despite the name, this holds the stored master switch value, which defaults to false
            // when it has never been written.
            boolean offerVideo = sharedPreferences.getBoolean("enable_sip_video", false);
            if (offerVideo)
                mActivity.mEnableSipVideo.setSummary(getString(R.string.checkbox_enabled));
            else
                mActivity.mEnableSipVideo.setSummary(getString(R.string.checkbox_disabled));

            // The dependents follow the master switch. For example, with enable_sip_video false
            // the master summary reads checkbox_disabled, and the three dependents are disabled
            // with their summaries left as inflated.
            if (offerVideo) {
                if (sharedPreferences.getBoolean("offer_sip_video", false))
                    mActivity.mOfferSipVideo.setSummary(getString(R.string.checkbox_enabled));
                else
                    mActivity.mOfferSipVideo.setSummary(getString(R.string.checkbox_disabled));

                if (sharedPreferences.getBoolean("auto_send_video", false))
                    mActivity.mAutoSendVideo.setSummary(getString(R.string.checkbox_enabled));
                else
                    mActivity.mAutoSendVideo.setSummary(getString(R.string.checkbox_disabled));

                if (sharedPreferences.getBoolean("auto_speaker_on", false))
                    mActivity.mAutoSpeakerOn.setSummary(getString(R.string.checkbox_enabled));
                else
                    mActivity.mAutoSpeakerOn.setSummary(getString(R.string.checkbox_disabled));
            } else {
                mActivity.mOfferSipVideo.setEnabled(false);
                mActivity.mAutoSendVideo.setEnabled(false);
                mActivity.mAutoSpeakerOn.setEnabled(false);
            }
        } else {
            // With global video off the master switch is greyed out. The dependent switches keep
            // the enabled state they were inflated with.
            mActivity.mEnableSipVideo = (SwitchPreferenceCompat) findPreference("enable_sip_video");
            mActivity.mEnableSipVideo.setEnabled(false);
        }
    }

    /**
     * Sets up the SMS switch and may remove the messaging category. Cloud builds follow the
     * config's UseSMS flag; other builds follow the user's enableGlobalSMS setting.
     */
    public void HandleMessagingPrefs() {
        SharedSettings ss = SharedSettings.Instance();

        Config cfg = ss.GetConfig();
        UserPrefsSettings user = ss.UserPrefs();

        SharedPreferences sharedPreferences = PreferenceManager
                .getDefaultSharedPreferences(mActivity);

        if (cfg.sessioncloud) {
            // With UseSMS off nothing happens here, and mEnableSipSMS is not assigned. In the
            // branded cloud tiers, RemoveCommonPrefs has already removed the message category in
            // that case.
            if (cfg.UseSMS()) {
                mActivity.mEnableSipSMS = (SwitchPreferenceCompat) findPreference("enable_sip_sms");
                boolean sendSMS = sharedPreferences.getBoolean("enable_sip_sms", false);
                if (sendSMS)
                    mActivity.mEnableSipSMS.setSummary(getString(R.string.checkbox_enabled));
                else
                    mActivity.mEnableSipSMS.setSummary(getString(R.string.checkbox_disabled));
            }
        } else if (user.enableGlobalSMS) {
            mActivity.mEnableSipSMS = (SwitchPreferenceCompat) findPreference("enable_sip_sms");
            boolean sendSMS = sharedPreferences.getBoolean("enable_sip_sms", false);
            if (sendSMS)
                mActivity.mEnableSipSMS.setSummary(getString(R.string.checkbox_enabled));
            else
                mActivity.mEnableSipSMS.setSummary(getString(R.string.checkbox_disabled));
        } else {
            // The switch is disabled before its category is removed, so the activity's field keeps
            // a disabled switch that is no longer on the screen.
            PreferenceCategory messageCategory = (PreferenceCategory) findPreference("message_category");
            mActivity.mEnableSipSMS = (SwitchPreferenceCompat) findPreference("enable_sip_sms");

            mActivity.mEnableSipSMS.setEnabled(false);

            PreferenceScreen screen = (PreferenceScreen) findPreference("account_advanced");
            screen.removePreference(messageCategory);

        }
    }

    /**
     * Handles clicks on the four codec entries by starting the matching activity and returning
     * true to mark the click consumed. Any other key returns false, so the base class applies its
     * default handling.
     */
    public boolean onPreferenceTreeClick(Preference preference) {
        if (preference.getKey().equals("codecs")) {
            startActivity(new Intent(getActivity(), CodecActivity.class));
            return true;
        } else if (preference.getKey().equals("codecs3G")) {
            startActivity(new Intent(getActivity(), Codec3GActivity.class));
            return true;
        } else if (preference.getKey().equals("videocodecs")) {
            startActivity(new Intent(getActivity(), VideoCodecActivity.class));
            return true;
        } else if (preference.getKey().equals("videocodecs3G")) {
            startActivity(new Intent(getActivity(), VideoCodec3GActivity.class));
            return true;
        } else {
            return false;
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreatePreferences on the same default
        // SharedPreferences, so changes after the fragment is destroyed no longer reach it.
        PreferenceManager.getDefaultSharedPreferences(mActivity)
                .unregisterOnSharedPreferenceChangeListener(this);
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after super, so the list view exists; it is painted with the light material
        // background colour.
        view.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.background_material_light));
    }

    /**
     * Strips the networking categories shared by both cloud tiers from the root "account_advanced"
     * screen, plus the messaging category when the config has SMS off. Both callers run it last,
     * after their own per-item removals.
     */
    public void RemoveCommonPrefs() {
        PreferenceCategory sipregcat = (PreferenceCategory) findPreference("sip_registration");
        PreferenceCategory udpkacat = (PreferenceCategory) findPreference("udp_keepalive");
        PreferenceCategory ntcat = (PreferenceCategory) findPreference("network_traversal");
        PreferenceCategory stuncat = (PreferenceCategory) findPreference("stun_settings");
        PreferenceCategory outproxycat = (PreferenceCategory) findPreference("outbound_proxy");
        PreferenceCategory nortelcat = (PreferenceCategory) findPreference("nortel");
        PreferenceCategory webxmlcat = (PreferenceCategory) findPreference("web_xml");
        PreferenceScreen screen = (PreferenceScreen) findPreference("account_advanced");



        PreferenceCategory remoteusernamecat = (PreferenceCategory) findPreference("remoteusername_category");

        screen.removePreference(sipregcat);
        screen.removePreference(udpkacat);
        screen.removePreference(ntcat);
        screen.removePreference(outproxycat);
        screen.removePreference(stuncat);
        screen.removePreference(nortelcat);
        screen.removePreference(webxmlcat);
        screen.removePreference(remoteusernamecat);

        SharedSettings ss = SharedSettings.Instance();

        Config cfg = ss.GetConfig();

        // The SMS category survives only when UseSMS is true, and HandleMessagingPrefs then sets
        // it up in paid builds.
        if (!cfg.UseSMS()) {
            PreferenceCategory messageCategory = (PreferenceCategory) findPreference("message_category");
            screen.removePreference(messageCategory);
        }
    }


    /**
     * Used for the ADVANCED and PREMIUM cloud tiers. It removes voicemail, balance check, DTMF
     * mode and subscribe, keeps incoming caller ID, and keeps transport and audio encryption when
     * the config allows encryption. Each removed preference is also stored in the activity's
     * field, but in cloud mode onSharedPreferenceChanged reads none of those fields.
     */
    public void RemoveAdvancedPreferences(PreferenceScreen screen) {
        try {
            SharedSettings ss = SharedSettings.Instance();
            Config cfg = ss.GetConfig();

            mActivity.mVoicemail = (EditTextPreference) findPreference("voicemail");
            screen.removePreference(mActivity.mVoicemail);

            mActivity.mBalanceCheck = (EditTextPreference) findPreference("balancecheck");
            screen.removePreference(mActivity.mBalanceCheck);

            mActivity.mDtmf = (ListPreference) findPreference("dtmfmode");
            screen.removePreference(mActivity.mDtmf);

            mActivity.mSubscribe = (SwitchPreferenceCompat) findPreference("subscribe");
            screen.removePreference(mActivity.mSubscribe);

            // With UseEncryption true, the transport and encrypt_audio entries stay visible and
            // their activity fields are not assigned here.
            if (!cfg.UseEncryption()) {
                mActivity.mTransport = (ListPreference) findPreference("transport");
                screen.removePreference(mActivity.mTransport);

                mActivity.mEncryptAudio = (ListPreference) findPreference("encrypt_audio");
                screen.removePreference(mActivity.mEncryptAudio);
            }
            RemoveCommonPrefs();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Used for the BASIC cloud tier and removes more than RemoveAdvancedPreferences: incoming
     * caller ID as well, plus transport and audio encryption regardless of UseEncryption. It has
     * no catch of its own, so an exception here also skips the rest of onCreatePreferences.
     */
    public void RemoveBasicPreferences(PreferenceScreen screen) {

        mActivity.mVoicemail = (EditTextPreference) findPreference("voicemail");
        screen.removePreference(mActivity.mVoicemail);

        mActivity.mBalanceCheck = (EditTextPreference) findPreference("balancecheck");
        screen.removePreference(mActivity.mBalanceCheck);

        mActivity.mDtmf = (ListPreference) findPreference("dtmfmode");
        screen.removePreference(mActivity.mDtmf);

        mActivity.mIncomingCallerId = (ListPreference) findPreference("incomingcallerid");
        screen.removePreference(mActivity.mIncomingCallerId);

        mActivity.mSubscribe = (SwitchPreferenceCompat) findPreference("subscribe");
        screen.removePreference(mActivity.mSubscribe);


        mActivity.mTransport = (ListPreference) findPreference("transport");
        screen.removePreference(mActivity.mTransport);

        mActivity.mEncryptAudio = (ListPreference) findPreference("encrypt_audio");
        screen.removePreference(mActivity.mEncryptAudio);

        // Done last, after the per-item removals, in the same order as in
        // RemoveAdvancedPreferences.
        RemoveCommonPrefs();

    }


}
