package com.tallarix.gear.param;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the host program's parameter description: OID, name, array flag and config
 * properties (such as "p.help").
 */
public class BasicParamInfo {

	private final String oid, name;
	private final boolean array;
	private final Map<String, String> config = new HashMap<String, String>();

	public BasicParamInfo(String oid, String name, boolean array) {
		this.oid = oid;
		this.name = name;
		this.array = array;
	}

	public String getOid() {
		return oid;
	}

	public String getName() {
		return name;
	}

	public boolean isArrayParameter() {
		return array;
	}

	public String getConfigProperty(String key) {
		return config.get(key);
	}

	public void setConfigProperty(String key, String value) {
		config.put(key, value);
	}
}
