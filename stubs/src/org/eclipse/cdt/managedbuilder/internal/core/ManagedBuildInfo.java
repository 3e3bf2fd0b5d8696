/* Stand-in for CDT's managed build info (CDT is not served by any registry). */
package org.eclipse.cdt.managedbuilder.internal.core;

public class ManagedBuildInfo {
	private ManagedProject managedProject;

	public void setManagedProject(ManagedProject managedProject) {
		this.managedProject = managedProject;
	}
}
