package com.tallarix.common.visuallogic.sidepanels;

import com.tallarix.common.visuallogic.PanelEditorSyntaxVisualLanguage;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.device.GearFrame;

import javax.swing.JTree;
import javax.swing.tree.TreeCellRenderer;

/**
 * Stand-in for the host program's side panel that adds product-tree devices to the panel editor:
 * keeps the registered handler.
 */
public class NewDeviceFromTreeHandler {

	/** What the host's side panel calls on the registered handler. */
	public interface IDeviceFromTreeHandler {
		void createSelectedDeviceFromTree(JTree tree, PanelEditorSyntaxVisualLanguage panelEditor, boolean addSubscription);

		JTree getTree(TreeCellRenderer cellRenderer);

		Device getDeviceFromTree(JTree tree, PanelEditorSyntaxVisualLanguage panelEditor);

		GearFrame getFrameFromTree(JTree tree, PanelEditorSyntaxVisualLanguage panelEditor);
	}

	private static volatile IDeviceFromTreeHandler handler;

	public static void registerDeviceFromTreeHandler(IDeviceFromTreeHandler deviceFromTreeHandler) {
		handler = deviceFromTreeHandler;
	}

	public static IDeviceFromTreeHandler getDeviceFromTreeHandler() {
		return handler;
	}
}
