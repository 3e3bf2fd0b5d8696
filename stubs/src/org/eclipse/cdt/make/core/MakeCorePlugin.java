/* Stand-in for CDT's make plug-in (CDT is not served by any registry). */
package org.eclipse.cdt.make.core;

public class MakeCorePlugin {
	private static final MakeCorePlugin DEFAULT = new MakeCorePlugin();
	private final IMakeTargetManager targetManager = new IMakeTargetManager();

	public static MakeCorePlugin getDefault() {
		return DEFAULT;
	}

	public IMakeTargetManager getTargetManager() {
		return targetManager;
	}
}
