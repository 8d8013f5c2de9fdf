package com.tallarix.common.visuallogic.rice;

import com.tallarix.common.graphnav.ui.OGScriptEditorFactory;
import com.tallarix.common.visuallogic.OGScriptVisualEditorFactory;

import org.eclipse.ui.plugin.AbstractUIPlugin;
import org.osgi.framework.BundleContext;

/**
 * The activator class controls the plug-in life cycle
 */
public class ActivatorWorking extends AbstractUIPlugin {

	//PROPERTIES USED IN PREFERENCES
	public static final String PROP_VL_ICONSIZE = "visuallogic.iconsize";

	private static BundleContext context;
	static BundleContext getContext() {
		return context;
	}

	// The shared instance
	private static ActivatorWorking singleton;
	
	/**
	 * Returns the shared instance
	 *
	 * @return the shared instance
	 */
	public static ActivatorWorking getDefault() {
		return singleton;
	}

	/**
	 * The constructor
	 */
	public ActivatorWorking() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#start(org.osgi.framework.BundleContext)
	 */
	@Override
	public void start(BundleContext bundleContext) throws Exception {
		// Runs before the shared instance is published, so getDefault() stays null until the base
		// plug-in has started.
		super.start(bundleContext);
		ActivatorWorking.context = bundleContext;
		singleton = this;
		// Installs the visual editor factory at start, so editors created afterwards use it.
		OGScriptEditorFactory.setDefault(new OGScriptVisualEditorFactory());
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.Plugin#stop(org.osgi.framework.BundleContext)
	 */
	@Override
	public void stop(BundleContext bundleContext) throws Exception {
		// Unlike Activator, nothing is written to the preference store on stop.
		singleton = null;
		ActivatorWorking.context = null;
		super.stop(bundleContext);
	}
	
	public void update() {
		ActivatorWorking.getDefault().getPreferenceStore();
	}
}
