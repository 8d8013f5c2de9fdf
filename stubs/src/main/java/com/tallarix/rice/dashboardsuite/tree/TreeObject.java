/*
 * A named tree node with a parent link and an optional icon.
 */
package com.tallarix.rice.dashboardsuite.tree;

import javax.swing.Icon;

/**
 * Stand-in for the host program's product-tree node.
 */
public class TreeObject {

	private final String name;
	private TreeParent parent;
	private Icon icon;

	public TreeObject(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return name;
	}

	public TreeParent getParent() {
		return parent;
	}

	void setParent(TreeParent parent) {
		this.parent = parent;
	}

	public Icon getIcon() {
		return icon;
	}

	public void setIcon(Icon icon) {
		this.icon = icon;
	}

	@Override
	public String toString() {
		return name;
	}
}
