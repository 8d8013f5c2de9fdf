package com.tallarix.common.visuallogic.rice;

import com.tallarix.common.visuallogic.OGScriptVisualScriptEditor;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class Activator extends AbstractUIPlugin {
	/**
	 * Closed and cleared in stop() when set; nothing in this class assigns it.
	 */
	private BlockDescriptorLoader bdl = null;

	//PROPERTIES USED IN PREFERENCES
	public static final String PROP_VL_ICONSIZE = "visuallogic.iconsize";

	private static BundleContext context;
	static BundleContext getContext() {
		return context;
	}

	// The shared instance
	private static Activator singleton;
	
	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static Activator getDefault() {
		return singleton;
	}

	/**
	 * The constructor
	 */
	public Activator() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext bundleContext) throws Exception {
		// Runs before the shared instance is published, so getDefault() stays null until the base
		// plug-in has started.
		super.start(bundleContext);
		Activator.context = bundleContext;
		singleton = this;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext bundleContext) throws Exception {
		// Must run before the shared instance is cleared, because getDefault() returns null
		// afterwards.
		IPreferenceStore preferences = Activator.getDefault().getPreferenceStore();
		preferences.setValue(PROP_VL_ICONSIZE,OGScriptVisualScriptEditor.getPreferences() );
		singleton = null;
		Activator.context = null;
		if(bdl!=null) {
			bdl.close();
			bdl = null;
		}
		// Called last, after this plug-in's own state is released.
		super.stop(bundleContext);
	}
	
	public void update() {
		Activator.getDefault().getPreferenceStore();
	}
}
