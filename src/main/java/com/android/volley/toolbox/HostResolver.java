package com.android.volley.toolbox;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.List;

/**
 * Not in stock Volley: looks up every address that a host name resolves to, for the fetch that
 * retries a request by IP when the host name fails.
 */
public class HostResolver {

	public List<String> resolve(String host) {
		List<String> addresses = new ArrayList<String>();
		try {
			for (InetAddress address : InetAddress.getAllByName(host)) {
				addresses.add(address.getHostAddress());
			}
		} catch (UnknownHostException e) {
			// no address: the list stays empty
		}
		return addresses;
	}
}
