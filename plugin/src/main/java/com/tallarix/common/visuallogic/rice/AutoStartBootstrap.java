/*
 * Hooks the visual script editor into the host on activation. It installs the visual editor
 * factory as the default, applies the stored icon size to the editor, and registers a block
 * descriptor loader and a tree device handler. deactivate closes that loader. Activator must
 * already be started, because its shared instance supplies the preference store.
 */
package com.tallarix.common.visuallogic.rice;

import com.tallarix.common.graphnav.ui.OGScriptEditorFactory;
import com.tallarix.common.visuallogic.OGScriptVisualEditorFactory;
import com.tallarix.common.visuallogic.OGScriptVisualScriptEditor;
import com.tallarix.common.visuallogic.readers.BlockReader;
import com.tallarix.common.visuallogic.sidepanels.NewDeviceFromTreeHandler;
import com.tallarix.rice.dashboardsuite.tree.ProductTreeManager;

import org.eclipse.jface.preference.IPreferenceStore;

public class AutoStartBootstrap {
	
	private boolean activated = false;
	private BlockDescriptorLoader bdl = null;

// Auto-Start
	public void activate() {
		// Keeps a second call from registering another loader and handler.
		if( activated )
			return;
		activated = true;
		
		OGScriptEditorFactory.setDefault(new OGScriptVisualEditorFactory());
		IPreferenceStore preferences = Activator.getDefault().getPreferenceStore();
		if (preferences.contains(Activator.PROP_VL_ICONSIZE)) {
			int size = preferences.getInt(Activator.PROP_VL_ICONSIZE);
			// A negative stored size is raised to 0 before it reaches the editor.
			if(size<0)
				size = 0;
			OGScriptVisualScriptEditor.setPreferences(size);
		}
		bdl = new BlockDescriptorLoader();
		BlockReader.registerDescriptorLoader(bdl);

		DeviceFromTreeHandler dfth = new DeviceFromTreeHandler();
		NewDeviceFromTreeHandler.registerDeviceFromTreeHandler(dfth);
	}

	
// Auto-Start
	public void setProductManager(ProductTreeManager ptm) {
	}
	
// Auto-Start	
	public void deactivate() {
		// Stops the registered loader's watching of the block library.
		if(bdl!=null) {
			bdl.close();
			bdl = null;
		}
	}
	

}
