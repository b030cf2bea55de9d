package com.jalbevio.commons.util;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class IPUtils {

    /**
     * Returns the first address of this device that is not a loopback address, as text: an IPv4
     * address when useIPv4 is true, otherwise an IPv6 address in upper case without its zone
     * suffix ("%wlan0"). Returns an empty string when there is no such address or the interfaces
     * cannot be read.
     */
    public static String getIPAddress(boolean useIPv4) {
        try {
            // With no interfaces the enumeration is null and Collections.list throws; the catch
            // below turns that into the empty string.
            List<NetworkInterface> interfaces = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface networkInterface : interfaces) {
                List<InetAddress> addresses = Collections.list(networkInterface.getInetAddresses());
                for (InetAddress address : addresses) {
                    if (address.isLoopbackAddress()) continue;

                    String hostAddress = address.getHostAddress();
                    // Only IPv6 text contains a colon, so its absence marks IPv4.
                    boolean isIPv4 = hostAddress.indexOf(':') < 0;
                    if (useIPv4) {
                        if (isIPv4) return hostAddress;
                    } else if (!isIPv4) {
                        int zone = hostAddress.indexOf('%');
                        // The zone after '%' names the interface and is dropped.
                        return (zone < 0 ? hostAddress : hostAddress.substring(0, zone)).toUpperCase(Locale.ROOT);
                    }
                }
            }
        } catch (Exception e) {
            Debug.err("Failed to read the IP address: " + e);
        }
        return "";
    }

}
