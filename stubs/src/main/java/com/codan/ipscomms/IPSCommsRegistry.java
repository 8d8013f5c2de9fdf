package com.codan.ipscomms;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host program's registry of the IPS units that its comms layer is connected to.
 */
public class IPSCommsRegistry {

	private static final IPSCommsRegistry INSTANCE = new IPSCommsRegistry();

	private final Map<String, Object> units = new ConcurrentHashMap<String, Object>();

	public static IPSCommsRegistry getInstance() {
		return INSTANCE;
	}

	public void registerIPS(String id, Object unit) {
		units.put(id, unit);
	}

	public Object findIPS(String id) {
		return units.get(id);
	}
}
