package com.tallarix.rice.dashboardsuite.tree;

/**
 * Stand-in for the host program's product-tree service: holds the tree's root, to which the host's
 * comms layers add frames, devices and routers.
 */
public class ProductTreeManager {

	private final TreeParent root = new TreeParent("Products");

	public TreeParent getProductTreeRoot() {
		return root;
	}
}
