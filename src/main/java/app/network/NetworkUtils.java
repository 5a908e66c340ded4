/*
 * Scans network interfaces in the order the system lists them and returns the first non-loopback
 * IPv4 address as text. IPv6 addresses are skipped, and a socket error yields the empty string.
 */
package app.network;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Network information of this device.
 */
public class NetworkUtils {

    /**
     * Returns the first IPv4 address that is not a loopback address, or "" when there is none.
     */
    public static String getLocalIpAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (!address.isLoopbackAddress() && address instanceof Inet4Address) {
                        return address.getHostAddress();
                    }
                }
            }
        } catch (SocketException e) {
            // no network interface
        }
        return "";
    }
}
