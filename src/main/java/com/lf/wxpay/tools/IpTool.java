/*
 * Finds the device's IPv4 address by walking each network interface and its addresses in the order
 * the system lists them. It returns the first address that is not loopback.
 */
package com.lf.wxpay.tools;

import android.content.Context;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Collections;

/**
 * The device's IPv4 address, sent with WeChat orders as spbill_create_ip.
 */
public class IpTool {
    public String getIp(Context context) {
        try {
            for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress a : Collections.list(ni.getInetAddresses())) {
                    if (!a.isLoopbackAddress() && a instanceof Inet4Address) return a.getHostAddress();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // This fallback is returned when no interface has such an address, or when the lookup
        // throws.
        return "127.0.0.1";
    }
}
