package com.tallarix.example;

import com.tallarix.common.visuallogic.OGScriptVisualScriptEditor;
import com.tallarix.common.visuallogic.PanelEditorSyntaxVisualLanguage;
import com.tallarix.common.visuallogic.blocks.BlockDefinition;
import com.tallarix.common.visuallogic.readers.BlockReader;

import com.tallarix.gear.device.Device;
import com.tallarix.gear.device.GearFrame;
import com.tallarix.gear.param.BasicParamInfo;
import com.tallarix.gear.param.ConstraintIntChoice;
import com.tallarix.gear.param.ParamNumber;
import com.tallarix.gear.param.ParamString;
import com.tallarix.gear.param.cmd.Command;

import com.codan.ipscomms.IPSCommsRegistry;
import com.tallarix.common.visuallogic.sidepanels.NewDeviceFromTreeHandler;
import com.tallarix.gear.rice.tree.DeviceWrapper;
import com.tallarix.gear.rice.tree.FrameWrapper;
import com.tallarix.nk.rice.tree.NKDeviceTreeObject;
import com.tallarix.nk.rice.tree.NKTopTreeObject;
import com.tallarix.rice.dashboardsuite.tree.ProductTreeManager;
import com.tallarix.rice.dashboardsuite.tree.TreeObject;
import com.tallarix.rice.dashboardsuite.tree.TreeParent;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JTree;
import javax.swing.tree.TreePath;

import org.apache.felix.atomos.Atomos;
import org.eclipse.core.runtime.ContributorFactoryOSGi;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.preference.PreferenceNode;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.osgi.framework.Bundle;
import org.osgi.framework.Constants;
import org.osgi.framework.launch.Framework;
import org.osgi.framework.startlevel.BundleStartLevel;

/**
 * The example, doing the host program's part: boots the OSGi framework as the host starts it (so
 * the framework starts the plug-in and Declarative Services runs its auto-start), then drives the
 * plug-in's jobs. Arguments: the host install folder (default stubs) and the workspace folder
 * (default target/workspace).
 */
public class HostExample {

	/** Boots the framework: every bundle on the class path is installed and started. */
	public static Framework boot(File install, File workspace) throws Exception {
		String home = install.getAbsoluteFile().toURI().toString();
		System.setProperty("eclipse.home.location", home);
		Map<String, String> config = new HashMap<String, String>();
		config.put("eclipse.home.location", home);
		config.put("osgi.instance.area", workspace.getAbsoluteFile().toURI().toString());
		config.put(Constants.FRAMEWORK_STORAGE, new File(workspace, ".framework").getAbsolutePath());
		config.put(Constants.FRAMEWORK_STORAGE_CLEAN, Constants.FRAMEWORK_STORAGE_CLEAN_ONFIRSTINIT);
		config.put(Constants.FRAMEWORK_BEGINNING_STARTLEVEL, "4");
		Framework framework = Atomos.newAtomos().newFramework(config);
		framework.init();
		// As the host's configuration does: the runtime's bundles start first and stop last, its
		// own bundles and plug-ins start at level 4.
		for (Bundle bundle : framework.getBundleContext().getBundles()) {
			if (bundle.getBundleId() != 0)
				bundle.adapt(BundleStartLevel.class).setStartLevel(bundle.getSymbolicName().startsWith("com.tallarix.") ? 4 : 3);
		}
		framework.start();
		return framework;
	}

	static void print(String what, BlockDefinition block) {
		System.out.println(what + " " + block.getName() + ", title \"" + block.getTitle() + "\", arguments " + block.getArguments().keySet()
				+ ", translation " + block.getTranslation());
	}

	/** The tree path from the root to the node, as a selection in the side panel's tree gives it. */
	public static TreePath pathTo(TreeObject node) {
		return node.getParent() == null ? new TreePath(node) : pathTo(node.getParent()).pathByAddingChild(node);
	}

	public static void main(String[] args) throws Exception {
		File install = new File(args.length > 0 ? args[0] : "stubs");
		File workspace = new File(args.length > 1 ? args[1] : "target/workspace");
		// The host's UI thread owns the Display; the loader re-reads changed block files on it.
		Display display = new Display();
		Framework framework = boot(install, workspace);
		System.out.println("Icon size applied by the auto-start: " + OGScriptVisualScriptEditor.getPreferences());

		BlockReader registry = BlockReader.getSharedRegistry();
		registry.loadBlocks();
		BlockReader.IBlockDescriptorLoader loader = registry.getDescriptorLoader();
		System.out.println("Control blocks:");
		for (Map.Entry<String, String[]> entry : loader.getControlBlocks().entrySet())
			System.out.println("  " + entry.getKey() + "  " + String.join("  ", entry.getValue()));
		for (String object : loader.getObjectNames())
			System.out.println("Object " + object + ", arguments " + loader.getObjectArguments(object));
		for (String device : loader.getDeviceNames())
			System.out.println("Device " + device + ", API blocks " + loader.getDeviceAPIBlocks(device) + ", includes " + loader.getDeviceAPIIncludes(device));

		// A device on the panel, with a command that takes arguments and a callback.
		Device switcher = new Device("Switcher", new GearFrame("Frame 1"), true, "read");
		Command recall = new Command(new BasicParamInfo("0x3000", "Recall preset (1-8)", false), "recall_preset", true);
		recall.getDefinition().setConfigProperty("p.help", "Recalls a stored preset.");
		Map<Integer, String> presets = new TreeMap<Integer, String>();
		presets.put(1, "Studio");
		presets.put(2, "Field");
		recall.addArgument("preset", new ParamNumber("0x3001", "Preset", new ConstraintIntChoice(presets), false, 1));
		recall.addArgument("label", new ParamString("0x3002", "Label", null, false, "Main"));
		switcher.addCommand(recall);
		PanelEditorSyntaxVisualLanguage panel = new PanelEditorSyntaxVisualLanguage();
		panel.addNewEquipmentContext("opengear", "switcher1", "Switcher", "Switcher", switcher, "Switcher 1", false);

		print("Parameter block", loader.createParamBlock(new ParamNumber("0x1201", "Gain", null, false, 5), null, "switcher1", null, "Switcher 1"));
		print("Command block", loader.getBlockDefinition("{\"type\":\"command\",\"oid\":\"0x3000\",\"contextid\":\"switcher1\",\"deviceid\":\"switcher1\"}", null, panel));

		// The product tree: a frame holding the switcher (with a sub-device) and an NK router.
		TreeParent root = framework.getBundleContext().getService(framework.getBundleContext().getServiceReference(ProductTreeManager.class))
				.getProductTreeRoot();
		FrameWrapper frame = root.addChild(new FrameWrapper(switcher.getFrame()));
		DeviceWrapper switcherNode = frame.addChild(new DeviceWrapper("Switcher 1", "switcher1", switcher));
		DeviceWrapper cardNode = switcherNode.addChild(new DeviceWrapper("Input card", "switcher1.card", new Device("InputCard", switcher.getFrame(), false, "read")));
		NKTopTreeObject router = root.addChild(new NKTopTreeObject("NK router"));
		router.addChild(new NKDeviceTreeObject("IPS offline", "nk:ips:ips-1"));
		router.addChild(new NKDeviceTreeObject("IPS main", "nk:ips:ips-2"));
		IPSCommsRegistry.getInstance().registerIPS("ips-2", "IPS main");

		NewDeviceFromTreeHandler.IDeviceFromTreeHandler handler = NewDeviceFromTreeHandler.getDeviceFromTreeHandler();
		JTree tree = handler.getTree(null);
		PanelEditorSyntaxVisualLanguage editor = new PanelEditorSyntaxVisualLanguage();
		for (TreeObject selected : new TreeObject[] { cardNode, router }) {
			tree.setSelectionPath(pathTo(selected));
			handler.createSelectedDeviceFromTree(tree, editor, true);
			Device device = handler.getDeviceFromTree(tree, editor);
			System.out.println("Selected " + selected + ": device " + (device == null ? null : device.getBaseName()) + ", frame " + handler.getFrameFromTree(tree, editor));
		}
		System.out.println("Panel editor contexts " + editor.getEquipmentContexts() + ", includes " + editor.getDeviceAPIIncludes());

		// The host's Preferences dialog, with the plug-in's preference pages created from their class
		// as the workbench creates them; it runs the event loop until it is closed.
		PreferenceManager pages = new PreferenceManager();
		IContributor plugin = ContributorFactoryOSGi.createContributor(Platform.getBundle("com.tallarix.common.visuallogic.rice"));
		for (IExtension extension : Platform.getExtensionRegistry().getExtensions(plugin)) {
			if (extension.getExtensionPointUniqueIdentifier().equals("org.eclipse.ui.preferencePages")) {
				for (IConfigurationElement element : extension.getConfigurationElements()) {
					IWorkbenchPreferencePage page = (IWorkbenchPreferencePage) element.createExecutableExtension("class");
					page.init(null);
					page.setTitle(element.getAttribute("name"));
					pages.addToRoot(new PreferenceNode(element.getAttribute("id"), page));
				}
			}
		}
		new PreferenceDialog(null, pages).open();
		System.out.println("Preferences dialog closed; the editor's icon size is " + OGScriptVisualScriptEditor.getPreferences());

		framework.stop();
		framework.waitForStop(10000);
		display.dispose();
		System.out.println("Framework stopped; preferences saved in " + workspace);
	}
}
