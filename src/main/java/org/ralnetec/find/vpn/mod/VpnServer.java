/*
 * Immutable pair of a server's display name and country code, as read from servers.json by
 * VpnManager.
 */
package org.ralnetec.find.vpn.mod;

public class VpnServer {
    private final String name;
    private final String countryCode;

    public VpnServer(String name, String countryCode) {
        this.name = name;
        this.countryCode = countryCode;
    }

    public String getName() {
        return name;
    }

    public String getCountryCode() {
        return countryCode;
    }
}
