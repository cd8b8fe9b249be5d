/*
 * Finds a local IPv4 address by walking the device's network interfaces and their addresses.
 */
package com.taltavik.rvs.viewer.util;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

/**
 * Network helpers of the viewer SDK.
 */
public final class NetUtil {
	private NetUtil() {
	}

	/**
	 * @return the device's first IPv4 address that is not a loopback, such as "192.168.1.5", or
	 *         null when it has none
	 */
	public static String getLocalIp() {
		try {
			// Interfaces and addresses are taken in the order the platform lists them, so the
			// first match depends on that order; an interface that is down is not skipped.
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				for (InetAddress address : Collections.list(nif.getInetAddresses())) {
					if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
						return address.getHostAddress();
					}
				}
			}
		} catch (SocketException e) {
		}
		// Reached when no interface has a non-loopback IPv4 address, or when listing the
		// interfaces fails.
		return null;
	}
}
