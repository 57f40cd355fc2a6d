/*
 * Drives the user settings screen under Robolectric. It checks summaries, which preferences the
 * version and brand remove, the ringtone, image and log actions, and what is written back to the
 * user settings. Tests set fields on user() and config() before open(), since the screen reads
 * them while being created. Setting SharedSettings.instance to null makes the next user() call
 * reload the settings, which is how tests check what was saved. Activity results are fed back with
 * shadowOf(a).receiveResult, using the intent the screen started.
 */
package co.jalrizo.corelib;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;

import androidx.preference.PreferenceFragmentCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class UserPrefsTest extends ScreenFixture
{
    /**
     * Holds the latest activity so a test can recreate, pause or destroy it; each open() replaces
     * it.
     */
    private ActivityController<UserPrefs> controller;

    private UserPrefs open()
    {
        controller = Robolectric.buildActivity(UserPrefs.class).setup();
        return controller.get();
    }

    /**
     * Adds two push servers in order, EU at eu.example and US at us.example; tests rely on EU
     * being the first entry.
     */
    private static void addPushServers()
    {
        String[][] servers = {{"EU", "eu.example"}, {"US", "us.example"}};
        for (String[] s : servers)
        {
            PushServer server = new PushServer();
            server.region = s[0];
            server.domain = s[1];
            user().pushservers.add(server);
        }
    }

    @Test
    public void opensWithTheUserSettings()
    {
        user().proversion = true;
        user().allow3G = true;
        user().autoStart = true;
        user().incomingCallsMode = "Push";
        user().resolvedpush = "us.example";
        addPushServers();
        UserPrefs a = open();

        assertEquals("Enabled", a.mAllow3G.getSummary());
        assertEquals("Enabled", a.mAutoStart.getSummary());
        // The autoStart flag is also written to the private preferences file named by the app_name
        // string.
        assertTrue(a.getSharedPreferences(a.getString(R.string.app_name), Context.MODE_PRIVATE).getBoolean("autoStart", false));
        assertEquals("Push", a.mIncomingCalls.getSummary());
        assertArrayEquals(new CharSequence[]{"EU", "US"}, a.mPushServers.getEntries());
        // The summary is the region whose domain matches resolvedpush, so "us.example" shows "US".
        assertEquals("US", a.mPushServers.getSummary());
        assertEquals("Voice Communication", a.mInputsource.getSummary());
        assertEquals("Voice Call", a.mPlayback.getSummary());
        assertEquals("Normal", a.mAudioMode.getSummary());
        assertNull(shown(a).findPreference("native"));

        // turning the device recreates the screen with the same settings
        a = controller.recreate().get();
        assertEquals("Enabled", a.mAllow3G.getSummary());
        assertEquals("US", a.mPushServers.getSummary());
    }

    @Test
    public void ringtonePickerStartsAtTheCurrentToneAndKeepsThePick()
    {
        // An empty stored ringtone makes the picker start at the system default ringtone URI.
        user().ringtone = "";
        UserPrefs a = open();
        shown(a).findPreference("ringtone_pref").performClick();
        Intent picker = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(RingtoneManager.ACTION_RINGTONE_PICKER, picker.getAction());
        assertEquals(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE),
                picker.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI));

        Uri tone = Uri.parse("content://media/internal/audio/media/12");
        // Registers the URI with Robolectric's MediaPlayer, with a 1000 ms duration and no
        // preparation delay, so the tone can be loaded for its title.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(a, tone), new ShadowMediaPlayer.MediaInfo(1000, 0));
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, tone));
        assertEquals(tone.toString(), user().ringtone);
        // The summary is the ringtone's own title, not its URI.
        assertEquals(RingtoneManager.getRingtone(a, tone).getTitle(a), a.mRingtone.getSummary());

        shown(a).findPreference("ringtone_pref").performClick();
        picker = shadowOf(a).getNextStartedActivityForResult().intent;
        // A result without a picked URI shows "Silent" but leaves the stored ringtone at the
        // earlier pick.
        shadowOf(a).receiveResult(picker, Activity.RESULT_OK, new Intent());
        assertEquals("Silent", a.mRingtone.getSummary());
        assertEquals(tone.toString(), user().ringtone);
    }

    @Test
    public void deleteLogRemovesTheLogFile() throws Exception
    {
        UserPrefs a = open();
        // The file is created at appdata/<package>.log under external storage so that the click
        // has a log to remove.
        File log = new File(Environment.getExternalStorageDirectory(), "appdata/" + a.getPackageName() + ".log");
        log.getParentFile().mkdirs();
        assertTrue(log.createNewFile());
        shown(a).findPreference("deletelog").performClick();
        assertFalse(log.exists());
    }

    @Test
    public void callImagePickIsKeptInTheUserSettings()
    {
        UserPrefs a = open();
        shown(a).findPreference("callimgpref").performClick();
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());

        Uri image = Uri.parse("content://media/external/images/media/3");
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        // Dropping the cached settings makes user() reload them, so the assertion reads the saved
        // value and not the in-memory one.
        SharedSettings.instance = null;
        assertEquals(image.toString(), user().callImage);
    }

    @Test
    public void editsFollowTheirSummariesAndAreKeptButNotThePurchase()
    {
        UserPrefs a = open();
        a.mAllow3G.performClick();
        a.mInputsource.setValue("Mic");
        assertEquals("Enabled", a.mAllow3G.getSummary());
        assertEquals("Mic", a.mInputsource.getSummary());
        // Writes the purchase flags straight into the default shared preferences; after the reload
        // both still read false and freeVersion stays true.
        prefs().edit().putBoolean("proversion", true).putBoolean("licensed", true).commit();
        // Destroying the activity is where the edits must be saved, since the reload below reads
        // them back.
        controller.pause().stop().destroy();

        SharedSettings.instance = null;
        assertTrue(user().allow3G);
        assertEquals("Mic", user().inputsource);
        assertFalse(user().proversion);
        assertFalse(user().licensed);
        assertTrue(SharedSettings.Instance().freeVersion());
        UserPrefs b = open();
        assertEquals("Enabled", b.mAllow3G.getSummary());
        assertEquals("Mic", b.mInputsource.getSummary());
    }

    @Test
    public void pushRegionIsShownForPushAndWrittenBackAsItsDomain()
    {
        user().proversion = true;
        user().incomingCallsMode = "Standard";
        addPushServers();
        // In Standard mode the region preference is removed from the screen.
        assertNull(shown(open()).findPreference("region"));

        controller.pause().stop().destroy();
        user().incomingCallsMode = "Push";
        // An unknown domain matches no server, so the region falls back to the first entry, EU.
        user().resolvedpush = "unknown.example";
        UserPrefs a = open();
        assertEquals("EU", a.mPushServers.getValue());
        a.mPushServers.setValue("US");
        assertEquals("US", a.mPushServers.getSummary());
        // Pausing is enough to write the chosen region back as its domain, us.example.
        controller.pause();
        assertEquals("us.example", user().resolvedpush);
    }

    @Test
    public void cloudModesSetTheIncomingCallChoices()
    {
        config().sessioncloud = true;
        // Parallel arrays indexed by mode: stored is the user's saved mode, entries are the
        // offered values, and chosen is the expected value and summary. Traced: StandardOnly with
        // nothing stored picks Standard, PushOnly overrides a stored Standard with Push,
        // PushAndStandard with nothing stored picks Push, and an unrecognised mode offers Off and
        // Standard and picks Off.
        String[] modes = {"StandardOnly", "PushOnly", "PushAndStandard", "Other"};
        String[] stored = {"", "Standard", "", ""};
        String[][] entries = {{"Off", "Standard"}, {"Off", "Push"}, {"Off", "Standard", "Push"}, {"Off", "Standard"}};
        String[] chosen = {"Standard", "Push", "Push", "Off"};
        addPushServers();
        for (int i = 0; i < modes.length; i++)
        {
            config().incomingCallMode = modes[i];
            user().incomingCallsMode = stored[i];
            // controller is replaced on each pass; earlier activities are not destroyed.
            UserPrefs a = open();
            assertArrayEquals(modes[i], entries[i], a.mIncomingCalls.getEntryValues());
            assertEquals(modes[i], chosen[i], a.mIncomingCalls.getValue());
            assertEquals(modes[i], chosen[i], a.mIncomingCalls.getSummary());
            // Under the cloud brand the region preference is absent even in the push modes.
            assertNull(modes[i], shown(a).findPreference("region"));
        }
    }

    @Test
    public void freeVersionOffersOffAndStandardWithoutVideoSmsOrRegion()
    {
        addPushServers();
        // proversion is left unset, so the screen opens as the free version.
        UserPrefs a = open();
        PreferenceFragmentCompat f = shown(a);
        assertArrayEquals(new CharSequence[]{"Off", "Standard"}, a.mIncomingCalls.getEntries());
        // With freshly loaded settings the free version selects Standard.
        assertEquals("Standard", a.mIncomingCalls.getSummary());
        // The SMS field still exists and reads disabled, even though its category is removed from
        // the screen.
        assertFalse(a.mEnableSMS.isEnabled());
        assertNull(f.findPreference("region"));
        assertNull(f.findPreference("prefs_sms"));
        assertNull(f.findPreference("prefs_video"));
    }

    @Test
    public void cloudLogAndEncryptionFollowTheBrand()
    {
        config().sessioncloud = true;
        PreferenceFragmentCompat f = shown(open());
        // With the cloud brand's default config the log and verify preferences are shown, while
        // custom DNS and name servers are removed.
        assertNotNull(f.findPreference("sip_log"));
        assertNotNull(f.findPreference("verify"));
        assertNull(f.findPreference("custom_dns"));
        assertNull(f.findPreference("nameservers"));

        // Turning off the brand's log and encryption removes sip_log and verify.
        config().useLog = false;
        config().useEncryption = false;
        f = shown(open());
        assertNull(f.findPreference("sip_log"));
        assertNull(f.findPreference("verify"));

        // the free version without the brand's video still sets up the rest
        config().videoAllowed = false;
        UserPrefs a = open();
        assertNull(shown(a).findPreference("prefs_video"));
        // The playback summary is still filled after the video category is removed.
        assertEquals("Voice Call", a.mPlayback.getSummary());
    }

    @Test
    public void nameServersShowOnlyWithCustomDns()
    {
        // With custom DNS off, the name server preference is not shown.
        assertNull(shown(open()).findPreference("nameservers"));

        user().customdns = true;
        user().nameserver1 = "ns1.example";
        UserPrefs a = open();
        assertEquals("Enabled", a.mCustomDns.getSummary());
        // Once custom DNS is on, the name server summary shows the stored host.
        assertEquals("ns1.example", a.mNameServer1.getSummary());
    }

    @Test
    public void videoQualityShowsOnlyWithVideoOn()
    {
        user().proversion = true;
        UserPrefs a = open();
        // The field exists but is disabled while its preference is off the screen.
        assertNull(shown(a).findPreference("video_quality"));
        assertFalse(a.mVideoQuality.isEnabled());

        user().enableGlobalVideo = true;
        a = open();
        assertEquals("medium", a.mVideoQuality.getValue());
        // The stored value "medium" is shown as its entry "Medium".
        assertEquals("Medium", a.mVideoQuality.getSummary());
    }
}
