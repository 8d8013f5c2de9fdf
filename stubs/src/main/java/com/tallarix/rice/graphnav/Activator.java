package com.tallarix.rice.graphnav;

import com.tallarix.rice.dashboardsuite.tree.ProductTreeManager;

import org.osgi.framework.BundleActivator;
import org.osgi.framework.BundleContext;

/**
 * Stand-in for the activator of the host program's bundle com.tallarix.rice.graphnav: registers the
 * product-tree service at start.
 */
public class Activator implements BundleActivator {

	@Override
	public void start(BundleContext context) {
		context.registerService(ProductTreeManager.class, new ProductTreeManager(), null);
	}

	@Override
	public void stop(BundleContext context) {
	}
}
