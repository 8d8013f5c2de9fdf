package com.tallarix.gear.param;

/**
 * Stand-in for the host program's OID helpers.
 */
public class OIDUtils {

	/** The OID that a descriptor's text names, without surrounding blanks. */
	public static String getFrom(String oid) {
		return oid.trim();
	}
}
