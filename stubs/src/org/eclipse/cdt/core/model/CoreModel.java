/* Stand-in for CDT's core model (CDT is not served by any registry). */
package org.eclipse.cdt.core.model;

import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class CoreModel {
	private static final CoreModel DEFAULT = new CoreModel();
	private final ICProjectDescriptionManager descriptionManager = new ICProjectDescriptionManager();

	public static CoreModel getDefault() {
		return DEFAULT;
	}

	/**
	 * @return the C project of an open project with CDT's C nature, else null
	 */
	public ICProject create(IProject project) {
		try {
			return project.isOpen() && project.hasNature("org.eclipse.cdt.core.cnature") ? () -> project : null;
		} catch (CoreException e) {
			return null;
		}
	}

	public ICProjectDescriptionManager getProjectDescriptionManager() {
		return descriptionManager;
	}
}
