/*
 * Stand-in for the SIP service of the larger program. The real engine, which registers accounts
 * with the SIP, tunnel and push servers, lies outside this library and is not rebuilt: this
 * stand-in keeps and logs each event and push profile deletion it is handed, with the profile id.
 */
package co.jalrizo.corelib;

import android.util.Log;

import java.util.ArrayList;

public class SIPService
{
    private static SIPService instance;

    /** What was handed, in order: "SendTunnelEvent TunnelRegReset 3", "DeletePushProfile 3", ... */
    public final ArrayList<String> handed = new ArrayList<String>();

    public static SIPService Instance()
    {
        if (instance == null)
            instance = new SIPService();
        return instance;
    }

    public void SendTunnelEvent(Events.Event event)
    {
        keep("SendTunnelEvent " + event.getClass().getSimpleName() + " " + event.ProfileId);
    }

    public void SendRegistrationEvent(Events.Event event)
    {
        keep("SendRegistrationEvent " + event.getClass().getSimpleName() + " " + event.ProfileId);
    }

    /** The push control of the service; the stand-in serves it itself. */
    public SIPService Control()
    {
        return this;
    }

    public void DeletePushProfile(int profileId)
    {
        keep("DeletePushProfile " + profileId);
    }

    private void keep(String entry)
    {
        handed.add(entry);
        Log.i("SIPService", entry);
    }
}
