/*
 * Builds a product tree under the root exposed by the host's ProductTreeManager service and checks
 * how the registered IDeviceFromTreeHandler handles a JTree selection. It checks which equipment
 * contexts and API includes the handler adds to a new panel editor, which Device and GearFrame it
 * reports, and how its own tree view shows the service's root. The tree holds a frame with a top
 * device, a sub-device, a plain leaf and a folder, a group of two devices, and two router nodes.
 * Only unit u2 among the routers' devices is registered with the IPS comms registry. All tests
 * share this tree and handler.
 */
package com.tallarix.common.visuallogic.rice;

import static org.junit.Assert.*;

import com.codan.ipscomms.IPSCommsRegistry;
import com.tallarix.common.visuallogic.PanelEditorSyntaxVisualLanguage;
import com.tallarix.common.visuallogic.sidepanels.NewDeviceFromTreeHandler;
import com.tallarix.common.visuallogic.sidepanels.NewDeviceFromTreeHandler.IDeviceFromTreeHandler;
import com.tallarix.example.HostExample;
import com.tallarix.gear.device.Device;
import com.tallarix.gear.device.GearFrame;
import com.tallarix.gear.rice.tree.DeviceWrapper;
import com.tallarix.gear.rice.tree.FrameWrapper;
import com.tallarix.nk.rice.tree.NKDeviceTreeObject;
import com.tallarix.nk.rice.tree.NKTopTreeObject;
import com.tallarix.rice.dashboardsuite.tree.ProductTreeManager;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;
import com.tallarix.rice.dashboardsuite.tree.TreeObjectModel;
import com.tallarix.rice.dashboardsuite.tree.TreeParent;

import java.nio.file.Files;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTree;

import org.eclipse.core.runtime.Platform;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.BundleContext;
import org.osgi.framework.launch.Framework;

/** The product tree view, adding the selection to the panel editor, device and frame of a node. */
public class ProductTreeTest {

	static Framework framework;
	static IDeviceFromTreeHandler handler;
	static TreeParent root;
	/**
	 * The frame and the top device are fields so that the tests can check the handler returns
	 * these exact instances.
	 */
	static GearFrame gearFrame = new GearFrame("F1");
	static Device topDevice = new Device("Top", gearFrame, true, "read");
	static FrameWrapper frame;
	static DeviceWrapper top, sub, group2;
	static TreeObject leaf;
	static TreeParent folder, group;
	static NKTopTreeObject router, deadRouter;
	static NKDeviceTreeObject offline;

	@BeforeClass
	public static void buildTree() throws Exception {
		framework = TestHost.boot(Files.createTempDirectory("ws").toFile());
		handler = NewDeviceFromTreeHandler.getDeviceFromTreeHandler();
		BundleContext context = framework.getBundleContext();
		root = context.getService(context.getServiceReference(ProductTreeManager.class)).getProductTreeRoot();
		frame = root.addChild(new FrameWrapper(gearFrame));
		top = frame.addChild(new DeviceWrapper("top", "top", topDevice));
		sub = top.addChild(new DeviceWrapper("sub", "sub", new Device("Sub", gearFrame, true, "read")));
		leaf = sub.addChild(new TreeObject("leaf"));
		folder = top.addChild(new TreeParent("folder"));
		group = root.addChild(new TreeParent("group"));
		// d2's device passes false as its third argument and comes out with subscription false
		// even when true is requested. d3's device lacks the "read" argument and is not added at
		// all.
		group.addChild(new DeviceWrapper("d2", "d2", new Device("NoSub", null, false, "read")));
		group.addChild(new DeviceWrapper("d3", "d3", new Device("NoRead", null, true)));
		router = root.addChild(new NKTopTreeObject("router"));
		// The ids end in unit names; the expected context for "a:b:u2" is nk-router:u2.
		offline = router.addChild(new NKDeviceTreeObject("A", "a:b:u1"));
		router.addChild(new NKDeviceTreeObject("B", "a:b:u2"));
		deadRouter = root.addChild(new NKTopTreeObject("dead"));
		deadRouter.addChild(new NKDeviceTreeObject("C", "a:b:u3"));
		// Only u2 is registered, so B is the one router device expected to be added, and the dead
		// router, whose only device is u3, adds nothing.
		IPSCommsRegistry.getInstance().registerIPS("u2", "unit 2");
	}

	@AfterClass
	public static void stop() throws Exception {
		TestHost.stop(framework);
	}

	/**
	 * A new JTree over a model of the shared root, with only the given node selected through the
	 * path HostExample.pathTo builds.
	 */
	static JTree select(TreeObject node) {
		JTree tree = new JTree(new TreeObjectModel(root));
		tree.setSelectionPath(HostExample.pathTo(node));
		return tree;
	}

	/** The contexts that selecting the node adds to a new panel editor. */
	static String added(TreeObject node, boolean subscription) {
		PanelEditorSyntaxVisualLanguage panel = new PanelEditorSyntaxVisualLanguage();
		handler.createSelectedDeviceFromTree(select(node), panel, subscription);
		// The contexts list and the includes list are joined into one string that the tests
		// compare as text.
		return panel.getEquipmentContexts() + " " + panel.getDeviceAPIIncludes();
	}

	@Test
	public void selectionResolvesToTheDevicesToAdd() {
		// Selecting the sub-device, the leaf under it or the folder all resolve to the top device
		// under the frame, with the requested subscription flag in its context.
		String topContext = "[opengear:top (Top, model Top, device Top, display name null, subscription true)] [Top]";
		assertEquals(topContext, added(sub, true));
		assertEquals(topContext, added(leaf, true));
		assertEquals(topContext, added(folder, true));
		assertEquals(topContext.replace("true", "false"), added(top, false));
		assertEquals("[opengear:d2 (NoSub, model NoSub, device NoSub, display name null, subscription false)] [NoSub]", added(group, true));
		String nk = "[nk-router:u2 (NK_IPS, model NK_IPS, no device, display name B, subscription false)] [NK_IPS]";
		// Selecting the router, or its unregistered device A, both give B, the router's only
		// registered unit.
		assertEquals(nk, added(router, true));
		assertEquals(nk, added(offline, true));
		// The dead router has no registered unit, so both lists stay empty.
		assertEquals("[] []", added(deadRouter, true));

		// With nothing selected, nothing is added.
		PanelEditorSyntaxVisualLanguage panel = new PanelEditorSyntaxVisualLanguage();
		handler.createSelectedDeviceFromTree(new JTree(new TreeObjectModel(root)), panel, true);
		assertTrue(panel.getEquipmentContexts().isEmpty());
	}

	@Test
	public void treeShowsTheProductTreeService() throws Exception {
		// getTree is called with null. Its tree hides the root and shows the service's root with
		// four top-level children: the frame, the group and the two routers.
		JTree tree = handler.getTree(null);
		assertFalse(tree.isRootVisible());
		assertSame(root, tree.getModel().getRoot());
		assertEquals(4, tree.getModel().getChildCount(root));
		// The renderer shows an icon set on a node, and still gives some icon to a node that has
		// none of its own.
		ImageIcon icon = new ImageIcon(new byte[0]);
		top.setIcon(icon);
		JLabel label = (JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, top, false, false, false, 0, false);
		assertSame(icon, label.getIcon());
		label = (JLabel) tree.getCellRenderer().getTreeCellRendererComponent(tree, group, false, false, false, 0, false);
		assertNotNull(label.getIcon());

		// Uninstalling the graphnav bundle is expected to take the service away, after which
		// getTree gives a tree with no root.
		Platform.getBundle("com.tallarix.rice.graphnav").uninstall();
		assertNull(handler.getTree(null).getModel().getRoot());
	}

	@Test
	public void deviceAndFrameOfTheSelection() {
		PanelEditorSyntaxVisualLanguage panel = new PanelEditorSyntaxVisualLanguage();
		// A sub-device, leaf or folder under top reports top's Device, and the frame comes from
		// the enclosing FrameWrapper.
		assertSame(topDevice, handler.getDeviceFromTree(select(sub), panel));
		assertSame(gearFrame, handler.getFrameFromTree(select(sub), panel));
		assertSame(topDevice, handler.getDeviceFromTree(select(leaf), panel));
		assertSame(topDevice, handler.getDeviceFromTree(select(folder), panel));
		assertSame(gearFrame, handler.getFrameFromTree(select(frame), panel));
		// The frame itself has no device, and a plain group has neither a device nor a frame.
		assertNull(handler.getDeviceFromTree(select(frame), panel));
		assertNull(handler.getDeviceFromTree(select(group), panel));
		assertNull(handler.getFrameFromTree(select(group), panel));
		JTree nothingSelected = new JTree(new TreeObjectModel(root));
		assertNull(handler.getDeviceFromTree(nothingSelected, panel));
		assertNull(handler.getFrameFromTree(nothingSelected, panel));
	}
}
