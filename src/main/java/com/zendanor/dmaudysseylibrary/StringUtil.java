package com.zendanor.dmaudysseylibrary;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

public class StringUtil {
	
	/**
	 * Converts the host of the specified URL to an IP address.
	 * @param	location	URL containing the host name
	 * @return  IP address, or an empty string if it cannot be resolved
	 */
	public static String locationToIp(String location) {
		// Returns "" instead of throwing when the URL is malformed or the host cannot be resolved.
		// The lookup may block on DNS, so on Android it must not run on the main thread.
		InetAddress address = null;
		try {
			URL url = new URL(location);
			address = InetAddress.getByName(url.getHost());
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
        	e.printStackTrace();
		}
		
		return (address != null) 
				? address.getHostAddress()
						: "";
	}
}
