/*
 * Robolectric tests of the account screen's advanced page, driving SIPAccount through its activity
 * controller. Each test sets the brand config and the user settings through the fixture's config()
 * and user(). openAdvanced then starts a fresh activity for a seeded profile and taps the
 * account_advanced item, and the fixture's shown() gives the displayed fragment. The assertions
 * check which keys the fragment keeps or drops, the summaries the listeners write, and that the
 * advanced page survives Back and recreation.
 */
package co.jalrizo.corelib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;

import androidx.preference.EditTextPreference;
import androidx.preference.ListPreference;
import androidx.preference.Preference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AdvancedPrefsTest extends ScreenFixture
{
    /**
     * Reassigned by each openAdvanced, so a test that opens the screen twice works on the newer
     * activity.
     */
    private ActivityController<SIPAccount> controller;
    private SIPAccount activity;

    /** Starts the account screen for a profile with voicemail *97, RFC2833 and TCP, and taps Advanced. */
    private AdvancedPrefsFragment openAdvanced()
    {
        // tmpProfile is set before the activity is built, so onCreate edits this profile rather
        // than loading a stored one.
        SIPAccount.tmpProfile = new Profile();
        SIPAccount.tmpProfile.Voicemail = "*97";
        SIPAccount.tmpProfile.DtmfMode = "RFC2833";
        SIPAccount.tmpProfile.Transport = "TCP";
        // setup() drives the activity through create, start and resume, so the account fragment is
        // in place.
        controller = Robolectric.buildActivity(SIPAccount.class).setup();
        activity = controller.get();
        return tapAdvanced();
    }

    private AdvancedPrefsFragment tapAdvanced()
    {
        // Clicking the nested screen item goes through onPreferenceStartScreen; idling the looper
        // runs whatever the click posted before the displayed fragment is read.
        shown(activity).findPreference("account_advanced").performClick();
        ShadowLooper.idleMainLooper();
        return (AdvancedPrefsFragment) shown(activity);
    }

    private static void assertSummaries(AdvancedPrefsFragment f, String... keysAndSummaries)
    {
        // Arguments alternate key and expected summary, so i steps by two; an odd count would
        // index past the end.
        for (int i = 0; i < keysAndSummaries.length; i += 2)
            assertEquals(keysAndSummaries[i], keysAndSummaries[i + 1],
                    String.valueOf(f.findPreference(keysAndSummaries[i]).getSummary()));
    }

    private static void assertGone(AdvancedPrefsFragment f, String... keys)
    {
        for (String key : keys)
            assertNull(key, f.findPreference(key));
    }

    private static void assertKept(AdvancedPrefsFragment f, String... keys)
    {
        for (String key : keys)
            assertNotNull(key, f.findPreference(key));
    }

    @Test
    public void opensRootedAtAccountAdvancedOnALightBackground()
    {
        AdvancedPrefsFragment f = openAdvanced();
        assertEquals("account_advanced", f.getPreferenceScreen().getKey());
        // The background is read as a ColorDrawable, so another drawable type fails here with a
        // ClassCastException.
        assertEquals(0xfffafafa, ((ColorDrawable) f.getView().getBackground()).getColor());
        // the free version drops video, messaging and video codecs
        assertGone(f, "video_category", "message_category", "videocodeccategory");
        assertKept(f, "voicemail", "sip_registration", "codecs");
        assertSummaries(f, "voicemail", "*97", "dtmfmode", "RFC2833", "transport", "TCP", "stun", "Disabled",
                "encrypt_audio", "None");

        // Back pops the advanced fragment; tapping again must rebuild the summaries from the
        // stored values.
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(activity) instanceof SipPrefsFragment);
        assertSummaries(tapAdvanced(), "voicemail", "*97", "transport", "TCP");

        // turning the device keeps the advanced screen, and back still leads to the account
        activity = controller.recreate().get();
        // After the recreate, onCreate ran with saved state and called showAdvanced for the
        // restored page, so its summaries are set.
        assertSummaries((AdvancedPrefsFragment) shown(activity), "voicemail", "*97", "transport", "TCP");
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertTrue(shown(activity) instanceof SipPrefsFragment);
        // One fragment after Back shows that onCreate added no second account fragment on
        // recreation.
        assertEquals(1, activity.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void editsUpdateSummariesAndVideoDrivesItsSubSwitches()
    {
        // Pro version with global video on, so the video switch is shown and can be toggled.
        user().proversion = true;
        user().enableGlobalVideo = true;
        AdvancedPrefsFragment f = openAdvanced();
        assertSummaries(f, "voicemail", "*97", "dtmfmode", "RFC2833", "transport", "TCP", "stun", "Disabled");
        ((EditTextPreference) f.findPreference("voicemail")).setText("*86");
        ((ListPreference) f.findPreference("dtmfmode")).setValue("Inband");
        ((ListPreference) f.findPreference("encrypt_audio")).setValue("srtp");
        f.findPreference("stun").performClick();
        // The encryption summary is the entry label SRTP (SDES) for the value srtp, and clicking
        // the stun switch flips its summary to Enabled.
        assertSummaries(f, "voicemail", "*86", "dtmfmode", "Inband", "encrypt_audio", "SRTP (SDES)", "stun", "Enabled");

        Preference video = f.findPreference("enable_sip_video");
        assertEquals("Disabled", video.getSummary());
        assertFalse(f.findPreference("offer_sip_video").isEnabled());
        // Each click toggles the switch, and its three sub switches follow its state.
        video.performClick();
        assertEquals("Enabled", video.getSummary());
        assertKeysEnabled(f, true, "offer_sip_video", "auto_send_video", "auto_speaker_on");
        video.performClick();
        assertKeysEnabled(f, false, "offer_sip_video", "auto_send_video", "auto_speaker_on");
    }

    private static void assertKeysEnabled(AdvancedPrefsFragment f, boolean enabled, String... keys)
    {
        for (String key : keys)
            assertEquals(key, enabled, f.findPreference(key).isEnabled());
    }

    @Test
    public void codecItemsOpenTheirScreens()
    {
        user().proversion = true;
        AdvancedPrefsFragment f = openAdvanced();
        String[] keys = {"codecs", "codecs3G", "videocodecs", "videocodecs3G"};
        Class<?>[] screens = {CodecActivity.class, Codec3GActivity.class, VideoCodecActivity.class, VideoCodec3GActivity.class};
        for (int i = 0; i < keys.length; i++)
        {
            f.findPreference(keys[i]).performClick();
            // getNextStartedActivity takes the started intents in order, so each click is matched
            // with its own screen.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void basicBrandRemovesCallerIdTransportAndEncryptionToo()
    {
        // Cloud mode makes the branded values count; BASIC with SMS off drops most items but keeps
        // incoming and codecs.
        config().sessioncloud = true;
        config().brandedConfig = Config.BASIC;
        config().useSMS = false;
        AdvancedPrefsFragment f = openAdvanced();
        assertGone(f, "voicemail", "balancecheck", "dtmfmode", "incomingcallerid", "subscribe", "transport",
                "encrypt_audio", "sip_registration", "udp_keepalive", "network_traversal", "stun_settings",
                "outbound_proxy", "nortel", "web_xml", "remoteusername_category", "message_category");
        assertKept(f, "incoming", "codecs");
    }

    @Test
    public void advancedBrandKeepsTransportAndEncryptionOnlyWhenEncryptionIsAllowed()
    {
        config().sessioncloud = true;
        config().brandedConfig = Config.ADVANCED;
        AdvancedPrefsFragment f = openAdvanced();
        assertGone(f, "voicemail", "balancecheck", "dtmfmode", "subscribe", "sip_registration", "web_xml");
        assertKept(f, "incomingcallerid", "transport", "encrypt_audio", "message_category");

        // The config change only shows on a newly opened screen, so openAdvanced is called again.
        config().useEncryption = false;
        f = openAdvanced();
        assertGone(f, "transport", "encrypt_audio");
        assertKept(f, "incomingcallerid");
    }

    @Test
    public void videoFollowsTheBrandAndGlobalVideo()
    {
        user().proversion = true;
        AdvancedPrefsFragment f = openAdvanced();
        // global video off: the switch stays, disabled
        assertFalse(activity.mEnableSipVideo.isEnabled());
        assertKept(f, "video_category", "videocodeccategory");

        config().sessioncloud = true;
        // In cloud mode, a brand without video removes the video categories altogether.
        config().videoAllowed = false;
        f = openAdvanced();
        assertGone(f, "video_category", "videocodeccategory");
    }

    @Test
    public void messagingFollowsGlobalSmsAndTheBrand()
    {
        user().proversion = true;
        AdvancedPrefsFragment f = openAdvanced();
        // In plain mode with global SMS off, the messaging category is gone, yet the field still
        // holds a disabled switch.
        assertGone(f, "message_category");
        assertFalse(activity.mEnableSipSMS.isEnabled());

        user().enableGlobalSMS = true;
        f = openAdvanced();
        assertKept(f, "message_category");
        assertTrue(activity.mEnableSipSMS.isEnabled());
        assertEquals("Disabled", activity.mEnableSipSMS.getSummary());

        user().enableGlobalSMS = false;
        // In cloud mode the messaging switch still responds with global SMS off.
        config().sessioncloud = true;
        f = openAdvanced();
        assertEquals("Disabled", activity.mEnableSipSMS.getSummary());
        activity.mEnableSipSMS.performClick();
        assertEquals("Enabled", activity.mEnableSipSMS.getSummary());
    }
}
