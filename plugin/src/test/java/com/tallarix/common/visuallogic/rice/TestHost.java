package com.tallarix.common.visuallogic.rice;

import com.tallarix.example.HostExample;

import java.io.File;

import org.osgi.framework.launch.Framework;

/** Boots the framework as the host does, with the host install in stubs/; once per test JVM. */
class TestHost {

	static Framework boot(File workspace) throws Exception {
		return HostExample.boot(new File("../stubs"), workspace);
	}

	static void stop(Framework framework) throws Exception {
		framework.stop();
		framework.waitForStop(10000);
	}

	static File prefsFile(File workspace) {
		return new File(workspace, ".metadata/.plugins/org.eclipse.core.runtime/.settings/com.tallarix.common.visuallogic.rice.prefs");
	}
}
