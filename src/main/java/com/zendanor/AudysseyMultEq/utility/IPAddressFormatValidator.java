package com.zendanor.AudysseyMultEq.utility;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Accepts only a full dotted IPv4 address: four octets, each 0 to 255.
 */
public class IPAddressFormatValidator {

    private static final String OCTET = "(25[0-5]|2[0-4][0-9]|1[0-9][0-9]|[1-9]?[0-9])";

    private static final String IPADDRESS_PATTERN =
            "^" + OCTET + "\\." + OCTET + "\\." + OCTET + "\\." + OCTET + "$";

    private Pattern pattern;
    private Matcher matcher;

    public IPAddressFormatValidator() {
        pattern = Pattern.compile(IPADDRESS_PATTERN);
    }

    /**
     * @param ip the address to check
     * @return true for a valid IPv4 address, false otherwise (also for null)
     */
    public boolean validate(final String ip) {
        if (ip == null) {
            return false;
        }
        matcher = pattern.matcher(ip);
        return matcher.matches();
    }
}
