/*
 * Boots the host once with a workspace whose preference file already stores icon size 2. It then
 * checks what plug-in start-up installed: that size in the script editor, the visual editor
 * factory, the registry's BlockDescriptorLoader and the DeviceFromTreeHandler.
 * AutoStartBootstrap.activate is then called by hand twice to see how a repeated start treats the
 * icon size and the loader. ActivatorWorking is also started directly against the booted bundle's
 * context.
 */
package com.tallarix.common.visuallogic.rice;

import static org.junit.Assert.*;

import com.tallarix.common.graphnav.ui.OGScriptEditorFactory;
import com.tallarix.common.visuallogic.OGScriptVisualEditorFactory;
import com.tallarix.common.visuallogic.OGScriptVisualScriptEditor;
import com.tallarix.common.visuallogic.readers.BlockReader;
import com.tallarix.common.visuallogic.sidepanels.NewDeviceFromTreeHandler;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.osgi.framework.launch.Framework;

/** The auto-start run by Declarative Services, and ActivatorWorking. */
public class PluginStartTest {

	static Framework framework;

	@BeforeClass
	public static void bootWithStoredSize() throws Exception {
		File workspace = Files.createTempDirectory("ws").toFile();
		File prefs = TestHost.prefsFile(workspace);
		// The file has to exist before boot so that start-up finds the stored size.
		prefs.getParentFile().mkdirs();
		try (FileWriter out = new FileWriter(prefs)) {
			out.write(Activator.PROP_VL_ICONSIZE + "=2\n");
		}
		framework = TestHost.boot(workspace);
	}

	@AfterClass
	public static void stop() throws Exception {
		TestHost.stop(framework);
	}

	@Test
	public void autoStartAppliesTheStoredSizeAndRegistersOnce() throws Exception {
		assertEquals(2, OGScriptVisualScriptEditor.getPreferences());
		assertTrue(OGScriptEditorFactory.getDefault() instanceof OGScriptVisualEditorFactory);
		BlockReader.IBlockDescriptorLoader loader = BlockReader.getSharedRegistry().getDescriptorLoader();
		assertTrue(loader instanceof BlockDescriptorLoader);
		assertTrue(NewDeviceFromTreeHandler.getDeviceFromTreeHandler() instanceof DeviceFromTreeHandler);

		// After a stored -1, the first manual activate is expected to leave 0 in the editor and to
		// install a new loader in place of the one from boot.
		Activator.getDefault().getPreferenceStore().setValue(Activator.PROP_VL_ICONSIZE, -1);
		AutoStartBootstrap bootstrap = new AutoStartBootstrap();
		bootstrap.activate();
		assertEquals(0, OGScriptVisualScriptEditor.getPreferences());
		BlockReader.IBlockDescriptorLoader second = BlockReader.getSharedRegistry().getDescriptorLoader();
		assertNotSame(loader, second);
		// The second activate changes neither: the loader stays the same instance and the size 3
		// set in the editor survives, even though the store still holds -1.
		OGScriptVisualScriptEditor.setPreferences(3);
		bootstrap.activate();
		assertSame(second, BlockReader.getSharedRegistry().getDescriptorLoader());
		assertEquals(3, OGScriptVisualScriptEditor.getPreferences());
	}

	@Test
	public void activatorWorkingInstallsTheVisualEditorFactory() throws Exception {
		// Resets the default factory first, so the following assertion shows that
		// ActivatorWorking.start installed the visual one.
		OGScriptEditorFactory.setDefault(new OGScriptEditorFactory());
		ActivatorWorking working = new ActivatorWorking();
		working.start(Activator.getDefault().getBundle().getBundleContext());
		assertTrue(OGScriptEditorFactory.getDefault() instanceof OGScriptVisualEditorFactory);
		working.stop(Activator.getDefault().getBundle().getBundleContext());
	}
}
