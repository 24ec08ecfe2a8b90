/*
 * Checks whether a host is an IPv4 address of four dot-joined parts 0 to 255; null fails.
 */
package com.lib.commonlib.net;

import java.util.regex.Pattern;

public class IpUtils {
    private static final Pattern IPV4 = Pattern.compile("((25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1\\d\\d|[1-9]?\\d)");

    public static boolean checkIsIpv4(String host) {
        return host != null && IPV4.matcher(host).matches();
    }
}
