package com.tallarix.common.visuallogic;

import com.tallarix.common.oglml.context.IStyledElementContext;
import com.tallarix.gear.device.Device;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JPanel;

/**
 * Stand-in for the host program's visual-language panel editor: keeps the API includes and the
 * equipment contexts added to it, and finds them again as the panel's contexts.
 */
public class PanelEditorSyntaxVisualLanguage extends JPanel implements IContextFinder {

	private static final long serialVersionUID = 1L;

	/** An equipment context of the panel. */
	public static class EquipmentContext implements IStyledElementContext {
		public final String contextType, objectID, objectType, model, displayName;
		public final Device device;
		public final boolean subscription;

		EquipmentContext(String contextType, String objectID, String objectType, String model, Device device,
				String displayName, boolean subscription) {
			this.contextType = contextType;
			this.objectID = objectID;
			this.objectType = objectType;
			this.model = model;
			this.device = device;
			this.displayName = displayName;
			this.subscription = subscription;
		}

		/** The long context ID, as the panel's scripts name the context. */
		public String getLongID() {
			return contextType + ":" + objectID;
		}

		@Override
		public String toString() {
			return getLongID() + " (" + objectType + ", model " + model + ", " + (device != null ? "device " + device.getBaseName() : "no device")
					+ ", display name " + displayName + ", subscription " + subscription + ")";
		}
	}

	private final Set<String> includes = new LinkedHashSet<String>();
	private final List<EquipmentContext> contexts = new ArrayList<EquipmentContext>();

	public void addDeviceAPIIncludes(String include) {
		includes.add(include);
	}

	public Set<String> getDeviceAPIIncludes() {
		return includes;
	}

	public EquipmentContext addNewEquipmentContext(String contextType, String objectID, String objectType, String model,
			Device device, String displayName, boolean subscription) {
		EquipmentContext context = new EquipmentContext(contextType, objectID, objectType, model, device, displayName, subscription);
		contexts.add(context);
		return context;
	}

	public List<EquipmentContext> getEquipmentContexts() {
		return contexts;
	}

	@Override
	public IStyledElementContext findContext(String contextID, IStyledElementContext current) {
		for (EquipmentContext context : contexts) {
			if (context.objectID.equals(contextID) || context.getLongID().equals(contextID))
				return context;
		}
		return null;
	}

	@Override
	public boolean isCurrentContext(String contextID, IStyledElementContext current) {
		return current != null && current == findContext(contextID, current);
	}

	@Override
	public String getContextID(String contextID) {
		IStyledElementContext context = findContext(contextID, null);
		return context == null ? null : ((EquipmentContext) context).getLongID();
	}
}
