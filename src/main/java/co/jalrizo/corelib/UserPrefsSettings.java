package co.jalrizo.corelib;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The user's settings, kept by SharedSettings in the app's storage. UserPrefsFragment seeds its
 * screen from these fields and UserPrefs writes the edits back.
 */
public class UserPrefsSettings implements Serializable
{
    public String ringtone;
    public boolean playRingtone;
    public boolean licensed;
    public boolean lowbitrate;
    /** Nothing in this library sets it: while false, SharedSettings.freeVersion() is true. */
    public boolean proversion;
    public boolean vibrate;
    public boolean echoCancellation;
    public boolean allow3G;
    public boolean enableIPV6;
    public boolean siplog;
    public boolean awake;
    public boolean singletouch;
    public boolean contactImage;
    public String inputsource;
    public String playback;
    public String audiomode;
    public boolean integrateDialer;
    public boolean customdns;
    public String nameserver1;
    public String nameserver2;
    public boolean autoStart;
    public boolean verifytls;
    public boolean enableGlobalVideo;
    public boolean enableGlobalSMS;
    public String videoQuality;
    public String incomingCallsMode;
    /** The image shown for calls, as picked through UserPrefs. */
    public String callImage;
    public ArrayList<PushServer> pushservers = new ArrayList<PushServer>();
    /** The domain of the push server in use. */
    public String resolvedpush;
}
