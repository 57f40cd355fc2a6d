/*
 * A serializable SIP account record with public fields and no behaviour. SIPAccount copies each
 * field into a shared-preference key and back, and saves the whole list of profiles through
 * SharedSettings.Store.
 */
package co.jalrizo.corelib;

import java.io.Serializable;

/**
 * A SIP account: the values its account screens edit. SIPAccount stores the profiles in the
 * app's storage.
 */
public class Profile implements Serializable
{
    /**
     * The key saveProfiles matches on when it replaces a stored profile; a new Profile has 0 until
     * something sets it.
     */
    public int ProfileId;
    public boolean AccountEnabled;
    public boolean EnableTunnel;

    /**
     * String fields start null; after a round trip through the account screen, a missing value
     * comes back as an empty string.
     */
    public String AccountName;
    public String Username;
    public String Password;
    public String DisplayName;
    public String AuthUsername;
    public String Subdomain;
    public String Domain;
    public String Proxy;
    public String TunnelIP;

    public String Voicemail;
    public String BalanceCheck;
    public String DtmfMode;
    public String IncomingCallerId;
    public boolean Incoming;
    public boolean Subscribe;
    public String Transport;
    public String EncryptAudio;
    public String RegisterExpiry;
    public boolean ProxyRequire;
    public boolean PushSingleRegister;
    public boolean BlockRegister;
    public boolean Udp;
    public String UdpInterval;
    public boolean PrivateIP;
    public boolean Stun;
    public boolean Stun3G;
    public String StunServer;
    public boolean OutboundProxyEnabled;
    public String OutboundDomain;
    public String OutboundTransport;
    public boolean IgnoreDisplayName;
    public boolean EnableSMS;
    public boolean EnableVideo;
    public boolean OfferVideo;
    public boolean AutoSendVideo;
    public boolean AutoSpeakerOn;
}
