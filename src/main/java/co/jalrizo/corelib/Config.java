package co.jalrizo.corelib;

/**
 * The brand's settings. The defaults are the plain brand: without the session cloud the screens
 * show every entry, and the branded values below are read only in cloud mode.
 */
public class Config
{
    public static final int BASIC = 1;
    public static final int ADVANCED = 2;
    public static final int PREMIUM = 3;

    public boolean sessioncloud = false;
    public boolean useTunnel = true;
    /** StandardOnly, PushOnly or PushAndStandard; any other value offers Off and Standard. */
    public String incomingCallMode = "PushAndStandard";

    int brandedConfig = PREMIUM;
    /** 0 and 1 hide the server details, 2 and 3 show the subdomain instead of domain and proxy. */
    int preconfiguredType = 0;
    boolean videoAllowed = true;
    boolean useSMS = true;
    boolean useEncryption = true;
    boolean useLog = true;

    public int BrandedConfig()
    {
        return brandedConfig;
    }

    public int PreconfiguredType()
    {
        return preconfiguredType;
    }

    public boolean VideoAllowed()
    {
        return videoAllowed;
    }

    public boolean UseSMS()
    {
        return useSMS;
    }

    public boolean UseEncryption()
    {
        return useEncryption;
    }

    public boolean UseLog()
    {
        return useLog;
    }
}
