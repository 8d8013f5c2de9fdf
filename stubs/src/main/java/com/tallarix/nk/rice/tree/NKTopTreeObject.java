package com.tallarix.nk.rice.tree;

import com.tallarix.rice.dashboardsuite.tree.TreeParent;

/**
 * Stand-in for the host program's product-tree node of an NK router, whose children are its IPS
 * units.
 */
public class NKTopTreeObject extends TreeParent {

	public NKTopTreeObject(String name) {
		super(name);
	}
}
