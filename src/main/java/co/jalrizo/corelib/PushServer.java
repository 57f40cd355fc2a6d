package co.jalrizo.corelib;

import java.io.Serializable;

/**
 * A push server the user can choose by region.
 */
public class PushServer implements Serializable
{
    public String region;
    public String domain;
}
