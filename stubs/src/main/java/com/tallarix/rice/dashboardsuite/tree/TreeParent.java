/*
 * Keeps children in order; addChild sets the child's parent.
 */
package com.tallarix.rice.dashboardsuite.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host program's product-tree node that holds other nodes.
 */
public class TreeParent extends TreeObject {

	private final List<TreeObject> children = new ArrayList<TreeObject>();

	public TreeParent(String name) {
		super(name);
	}

	public <T extends TreeObject> T addChild(T child) {
		children.add(child);
		child.setParent(this);
		return child;
	}

	public TreeObject[] getChildren() {
		return children.toArray(new TreeObject[0]);
	}

	public boolean hasChildren() {
		return !children.isEmpty();
	}
}
