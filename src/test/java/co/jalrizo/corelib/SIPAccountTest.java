/*
 * Drives the SIP account settings screen under Robolectric and checks three things: the preference
 * summaries, which keys the brand and version settings remove, and what toggling the account hands
 * to SIPService. Each test sets static state before open(), because the screen reads it while it
 * is being created. That state is SIPAccount.tmpProfile and the config and user settings reached
 * through ScreenFixture, which clears it before each test. Events land in
 * SIPService.Instance().handed in call order, so tests compare against that list or index into it.
 */
package co.jalrizo.corelib;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.preference.PreferenceFragmentCompat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SIPAccountTest extends ScreenFixture
{
    /**
     * Kept so a test can recreate, pause, stop or destroy the same activity after open(); each
     * call to open() replaces it.
     */
    private ActivityController<SIPAccount> controller;

    /**
     * setup() runs the activity through create, start and resume, so the preferences and their
     * summaries are filled in by the time the screen is returned.
     */
    private SIPAccount open()
    {
        controller = Robolectric.buildActivity(SIPAccount.class).setup();
        return controller.get();
    }

    /**
     * Builds the bare profile that tests hand over through SIPAccount.tmpProfile; only the id and
     * tunnel flag are set, and the id is the number that ends each handed entry.
     */
    private static Profile profile(int id, boolean tunnel)
    {
        Profile p = new Profile();
        p.ProfileId = id;
        p.EnableTunnel = tunnel;
        return p;
    }

    @Test
    public void opensTheAccountWithItsValuesAsSummaries()
    {
        Profile p = profile(7, false);
        p.Username = "alice";
        p.Password = "abc1";
        p.Domain = "sip.example";
        p.AccountEnabled = true;
        p.Transport = "TCP";
        p.EncryptAudio = "srtp";
        // Assigned before open() so that the screen edits this exact profile.
        SIPAccount.tmpProfile = p;
        SIPAccount a = open();
        PreferenceFragmentCompat f = shown(a);

        assertEquals("alice", a.mUsername.getSummary());
        // The password summary masks each character with one asterisk, so "abc1" gives four.
        assertEquals("****", a.mPassword.getSummary());
        assertEquals("sip.example", a.mDomain.getSummary());
        assertEquals("Enabled", a.mAccountEnabled.getSummary());
        assertEquals("TCP", a.mTransport.getSummary());
        // The summary is the display entry for the stored value "srtp", not the value itself.
        assertEquals("SRTP (SDES)", a.mEncryptAudio.getSummary());
        assertEquals("Disabled", a.mEnableTunnel.getSummary());
        // the plain brand drops the subdomain; the free version drops the dial plan
        assertNull(f.findPreference("subdomain"));
        assertNull(f.findPreference("dial_plan"));
        // The tunnel category stays here, whereas the cloud brand removes it for every
        // preconfigured type.
        assertNotNull(f.findPreference("tunnel_category"));

        // turning the device recreates the screen with the same account
        a = controller.recreate().get();
        assertEquals("alice", a.mUsername.getSummary());
        // After recreate exactly one fragment is attached, so the restored screen does not gain a
        // second preference fragment.
        assertEquals(1, a.getSupportFragmentManager().getFragments().size());
    }

    @Test
    public void withoutAProfileItEditsTheSavedOneAndKeepsTheEdits()
    {
        // tmpProfile is null after the reset, so the screen works on the saved profile, and a new
        // one takes the first transport entry.
        SIPAccount a = open();
        // a new profile: empty transports take the first entry
        assertEquals("UDP", a.mTransport.getSummary());
        assertEquals("UDP", a.mOutboundTransport.getSummary());
        a.mUsername.setText("bob");
        // Destroying the activity is the point where the edit must be saved, because the next open
        // and LoadProfiles read it back.
        controller.pause().stop().destroy();

        // Cleared again so the second screen loads the saved profile rather than whatever the
        // first one left in tmpProfile.
        SIPAccount.tmpProfile = null;
        SIPAccount b = open();
        assertEquals("bob", b.mUsername.getSummary());
        // Index 0 is the profile edited above; it confirms the edit reached the saved copy and not
        // just the screen.
        assertEquals("bob", SIPAccount.LoadProfiles().get(0).Username);
    }

    @Test
    public void editsUpdateTheirSummaries()
    {
        SIPAccount a = open();
        a.mUsername.setText("carol");
        a.mPassword.setText("secret");
        a.mStun.setChecked(true);
        assertEquals("carol", a.mUsername.getSummary());
        // "secret" has six characters, hence six asterisks.
        assertEquals("******", a.mPassword.getSummary());
        assertEquals("Enabled", a.mStun.getSummary());
    }

    @Test
    public void cloudEditsUpdateTheCloudKeys()
    {
        // preconfiguredType 2 is one of the types that keep the subdomain preference, so
        // mSubdomain is shown and can be edited.
        config().sessioncloud = true;
        config().preconfiguredType = 2;
        SIPAccount a = open();
        a.mSubdomain.setText("acme");
        a.mUsername.setText("dora");
        assertEquals("acme", a.mSubdomain.getSummary());
        assertEquals("dora", a.mUsername.getSummary());
    }

    @Test
    public void enablingWithoutTunnelRegistersAndDisablingUnregisters()
    {
        Profile p = profile(5, false);
        SIPAccount.tmpProfile = p;
        SIPAccount a = open();

        // performClick toggles the switch as a tap would, which updates the profile, the summary,
        // the saved copy and SIPService.
        a.mAccountEnabled.performClick();
        assertTrue(p.AccountEnabled);
        assertEquals("Enabled", a.mAccountEnabled.getSummary());
        // Without a tunnel, enabling hands over exactly one registration event carrying profile id
        // 5.
        assertEquals(asList("SendRegistrationEvent RegInitEvent 5"), SIPService.Instance().handed);
        assertTrue(SIPAccount.LoadProfiles().get(0).AccountEnabled);

        a.mAccountEnabled.performClick();
        assertFalse(p.AccountEnabled);
        assertEquals("Disabled", a.mAccountEnabled.getSummary());
        // Index 1, because index 0 still holds the enable event.
        assertEquals("SendRegistrationEvent BackgroundUnregisterEvent 5", SIPService.Instance().handed.get(1));
        assertFalse(SIPAccount.LoadProfiles().get(0).AccountEnabled);
    }

    @Test
    public void enablingWithTunnelStartsItTwoSecondsLaterAndDisablingDeletesThePushProfileFirst()
    {
        SIPAccount.tmpProfile = profile(9, true);
        SIPAccount a = open();

        a.mAccountEnabled.performClick();
        assertEquals(asList("SendTunnelEvent TunnelRegRetryEvent 9"), SIPService.Instance().handed);
        // Robolectric's main looper runs only when idled: at 1999 ms the delayed start is still
        // pending, and one more millisecond runs it, which pins the delay to exactly 2000 ms.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1999));
        assertEquals(1, SIPService.Instance().handed.size());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals("SendTunnelEvent StartTunnelRegEvent 9", SIPService.Instance().handed.get(1));

        a.mAccountEnabled.performClick();
        // subList(2, 4) skips the two enable entries, and the order shows the push profile is
        // deleted before the tunnel is reset.
        assertEquals(asList("DeletePushProfile 9", "SendTunnelEvent TunnelRegReset 9"),
                SIPService.Instance().handed.subList(2, 4));
    }

    @Test
    public void dialRulesOpenWithTheSavedProfile()
    {
        // The pro version keeps the dial plan preference, which the free version removes.
        user().proversion = true;
        SIPAccount a = open();
        a.mUsername.setText("erin");
        shown(a).findPreference("dialrulepref").performClick();

        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(DialRulesList.class.getName(), next.getComponent().getClassName());
        assertSame(SIPAccount.tmpProfile, DialRulesList.prof);
        assertEquals("erin", DialRulesList.prof.Username);
    }

    @Test
    public void cloudBrandPrunesByPreconfiguredType()
    {
        config().sessioncloud = true;
        // Rows are indexed by preconfiguredType 0 to 3: each gone row lists keys that type
        // removes, and each kept row lists keys it must still show.
        String[][] gone = {
                {"server_details", "authusername"},
                {"server_details"},
                {"domain", "proxy"},
                {"domain", "proxy", "authusername"}};
        String[][] kept = {{"username"}, {"authusername"}, {"subdomain", "authusername"}, {"subdomain"}};
        for (int type = 0; type < 4; type++)
        {
            config().preconfiguredType = type;
            // Reset on each pass so every type opens on the saved profile; the activity from the
            // previous pass is not destroyed.
            SIPAccount.tmpProfile = null;
            PreferenceFragmentCompat f = shown(open());
            assertNull(f.findPreference("tunnel_category"));
            assertNull(f.findPreference("dial_plan"));
            for (String key : gone[type])
                assertNull(type + " " + key, f.findPreference(key));
            for (String key : kept[type])
                assertNotNull(type + " " + key, f.findPreference(key));
            // Only types 2 and 3 keep the subdomain, so only they have a title to check.
            if (type >= 2)
                assertEquals("Company subdomain", f.findPreference("subdomain").getTitle());
        }
    }
}
