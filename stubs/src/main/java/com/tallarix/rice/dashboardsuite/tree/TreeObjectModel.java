/*
 * Serves a TreeObject hierarchy to Swing, filtering each parent's children again on every call, so
 * results follow a new filter at once; listeners are stored but never sent events.
 */
package com.tallarix.rice.dashboardsuite.tree;

import java.util.ArrayList;
import java.util.List;

import javax.swing.Icon;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreeModel;
import javax.swing.tree.TreePath;

/**
 * Stand-in for the host program's Swing tree model over the product tree: shows the nodes that its
 * filter lets through, with their icons.
 */
public class TreeObjectModel implements TreeModel {

	public interface TreeObjectFilter {
		boolean accept(TreeObject node);
	}

	/** Lets every node through. */
	public static class DefaultTreeObjectFilter implements TreeObjectFilter {
		@Override
		public boolean accept(TreeObject node) {
			return true;
		}
	}

	private final TreeObject root;
	private TreeObjectFilter filter = new DefaultTreeObjectFilter();
	private final List<TreeModelListener> listeners = new ArrayList<TreeModelListener>();

	public TreeObjectModel(TreeObject root) {
		this.root = root;
	}

	public void setFilter(TreeObjectFilter filter) {
		this.filter = filter;
	}

	public Icon getIconFor(Object node) {
		return node instanceof TreeObject ? ((TreeObject) node).getIcon() : null;
	}

	private List<TreeObject> visibleChildren(Object parent) {
		List<TreeObject> visible = new ArrayList<TreeObject>();
		if (parent instanceof TreeParent) {
			for (TreeObject child : ((TreeParent) parent).getChildren()) {
				if (filter.accept(child))
					visible.add(child);
			}
		}
		return visible;
	}

	@Override
	public Object getRoot() {
		return root;
	}

	@Override
	public Object getChild(Object parent, int index) {
		return visibleChildren(parent).get(index);
	}

	@Override
	public int getChildCount(Object parent) {
		return visibleChildren(parent).size();
	}

	@Override
	public boolean isLeaf(Object node) {
		return !(node instanceof TreeParent);
	}

	@Override
	public int getIndexOfChild(Object parent, Object child) {
		return visibleChildren(parent).indexOf(child);
	}

	@Override
	public void valueForPathChanged(TreePath path, Object newValue) {
	}

	@Override
	public void addTreeModelListener(TreeModelListener l) {
		listeners.add(l);
	}

	@Override
	public void removeTreeModelListener(TreeModelListener l) {
		listeners.remove(l);
	}
}
