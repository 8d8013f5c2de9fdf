/*
 * Writes a stored icon size of 1 into a fresh workspace, boots the host and builds the preference
 * page in a shell, then drives its combo. It checks the items, the selection loaded from the store
 * and that performOk writes the chosen index to the store, the editor and the file. It also checks
 * that performDefaults resets to index 0 and that text matching no item is stored as 0.
 */
package com.tallarix.common.visuallogic.rice;

import static org.junit.Assert.*;

import com.tallarix.common.visuallogic.OGScriptVisualScriptEditor;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.Test;
import org.osgi.framework.launch.Framework;

/** The "Icon Size" preference page. */
public class VisualLogicPreferencesPageTest {

	/**
	 * Depth-first search of the control tree for the first Combo; gives null when there is none.
	 */
	static Combo findCombo(Control control) {
		if (control instanceof Combo)
			return (Combo) control;
		if (control instanceof Composite) {
			for (Control child : ((Composite) control).getChildren()) {
				Combo combo = findCombo(child);
				if (combo != null)
					return combo;
			}
		}
		return null;
	}

	@Test
	public void pageLoadsStoresAndRestoresTheIconSize() throws Exception {
		File workspace = Files.createTempDirectory("ws").toFile();
		File prefs = TestHost.prefsFile(workspace);
		prefs.getParentFile().mkdirs();
		try (FileWriter out = new FileWriter(prefs)) {
			out.write(Activator.PROP_VL_ICONSIZE + "=1\n");
		}
		Shell shell = new Shell(Display.getDefault());
		Framework framework = TestHost.boot(workspace);
		VisualLogicPreferencesPage page = new VisualLogicPreferencesPage();
		page.init(null);
		page.createControl(shell);
		Combo combo = findCombo(page.getControl());
		assertArrayEquals(new String[] { "Small", "Medium", "Large", "None" }, combo.getItems());
		// Index 1 is the stored size, so each item's position is the value stored for it: Small 0,
		// Medium 1, Large 2, None 3.
		assertEquals(1, combo.getSelectionIndex());

		combo.select(2);
		assertTrue(page.performOk());
		assertEquals(2, Activator.getDefault().getPreferenceStore().getInt(Activator.PROP_VL_ICONSIZE));
		assertEquals(2, OGScriptVisualScriptEditor.getPreferences());
		// performOk also saves the store to disk, so the file holds the new value at once.
		assertTrue(Files.readString(prefs.toPath()).contains(Activator.PROP_VL_ICONSIZE + "=2"));

		page.performDefaults();
		assertEquals(0, combo.getSelectionIndex());
		page.performOk();
		assertEquals(0, Activator.getDefault().getPreferenceStore().getInt(Activator.PROP_VL_ICONSIZE));

		// Text that names no item leaves no valid selection, and 0 is stored.
		combo.setText("Huge");
		page.performOk();
		assertEquals(0, Activator.getDefault().getPreferenceStore().getInt(Activator.PROP_VL_ICONSIZE));
		TestHost.stop(framework);
		shell.dispose();
	}
}
