package co.jalrizo.corelib;

/**
 * The events the account screen hands to the SIP service, each for one profile.
 */
public class Events
{
    public static class Event
    {
        public final int ProfileId;

        Event(int profileId)
        {
            ProfileId = profileId;
        }
    }

    /** Retries the tunnel login. */
    public static class TunnelRegRetryEvent extends Event
    {
        public TunnelRegRetryEvent(int profileId) { super(profileId); }
    }

    /** Starts the registration through the tunnel. */
    public static class StartTunnelRegEvent extends Event
    {
        public StartTunnelRegEvent(int profileId) { super(profileId); }
    }

    /** Logs off the tunnel. */
    public static class TunnelRegReset extends Event
    {
        public TunnelRegReset(int profileId) { super(profileId); }
    }

    /** Starts the registration with the SIP server. */
    public static class RegInitEvent extends Event
    {
        public RegInitEvent(int profileId) { super(profileId); }
    }

    /** Unregisters from the SIP server. */
    public static class BackgroundUnregisterEvent extends Event
    {
        public BackgroundUnregisterEvent(int profileId) { super(profileId); }
    }
}
