package com.tallarix.gear.device;

import com.tallarix.common.oglml.context.IStyledElementContext;
import com.tallarix.common.visuallogic.PanelEditorSyntaxVisualLanguage.EquipmentContext;

/**
 * Stand-in for the host program's matcher of panel contexts to devices.
 */
public class DeviceContextMatcher {

	/** The device of an equipment context, or null. */
	public Device getDevice(IStyledElementContext context) {
		return context instanceof EquipmentContext ? ((EquipmentContext) context).device : null;
	}
}
