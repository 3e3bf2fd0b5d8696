/* Stand-in for CDT's managed build info (CDT is not served by any registry). */
package org.eclipse.cdt.managedbuilder.internal.core;

public class ManagedBuildInfo {
	/** Nothing in the stand-in reads the managed project back. */
	public void setManagedProject(ManagedProject managedProject) {
	}
}
