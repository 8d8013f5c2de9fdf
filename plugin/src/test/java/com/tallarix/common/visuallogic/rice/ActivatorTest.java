/*
 * Boots the plug-in host on a fresh temporary workspace and sets the editor's icon size to 3. It
 * then stops the framework, checks that the activator's default instance is cleared, and reads the
 * workspace's preference file back as Properties. The stored icon size must be the string "3",
 * which shows that stopping the framework wrote the value to disk.
 */
package com.tallarix.common.visuallogic.rice;

import static org.junit.Assert.*;

import com.tallarix.common.visuallogic.OGScriptVisualScriptEditor;

import java.io.File;
import java.io.FileReader;
import java.nio.file.Files;
import java.util.Properties;

import org.junit.Test;
import org.osgi.framework.Bundle;
import org.osgi.framework.launch.Framework;

/** The framework starts the plug-in; its stop stores the editor's icon size in the workspace. */
public class ActivatorTest {

	@Test
	public void stopWritesTheEditorsIconSizeToTheWorkspace() throws Exception {
		File workspace = Files.createTempDirectory("ws").toFile();
		Framework framework = TestHost.boot(workspace);
		assertEquals(Bundle.ACTIVE, Activator.getDefault().getBundle().getState());
		OGScriptVisualScriptEditor.setPreferences(3);
		TestHost.stop(framework);
		assertNull(Activator.getDefault());
		Properties stored = new Properties();
		try (FileReader in = new FileReader(TestHost.prefsFile(workspace))) {
			stored.load(in);
		}
		assertEquals("3", stored.getProperty(Activator.PROP_VL_ICONSIZE));
	}
}
