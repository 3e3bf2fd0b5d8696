/* Stand-in for CDT's managed project (CDT is not served by any registry). */
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.core.resources.IProject;

public class ManagedProject {
	private final IProject project;

	public ManagedProject(IProject project, IProjectType projectType) {
		this.project = project;
	}

	public IProject getProject() {
		return project;
	}
}
