package com.tallarix.nk.rice.tree;

import com.tallarix.rice.dashboardsuite.tree.TreeObject;

/**
 * Stand-in for the host program's product-tree node of an NK router's IPS unit; its identifier is
 * "a:b:&lt;IPS id&gt;".
 */
public class NKDeviceTreeObject extends TreeObject {

	private final String primaryIdentifier;

	public NKDeviceTreeObject(String displayName, String primaryIdentifier) {
		super(displayName);
		this.primaryIdentifier = primaryIdentifier;
	}

	public String getPrimaryIdentifier() {
		return primaryIdentifier;
	}
}
