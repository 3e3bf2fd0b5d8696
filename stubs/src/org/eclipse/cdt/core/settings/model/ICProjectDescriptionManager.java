/* Stand-in for CDT's project description manager (CDT is not served by any registry): keeps the
 * description applied to each project. */
package org.eclipse.cdt.core.settings.model;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.resources.IProject;

public class ICProjectDescriptionManager {
	private final Map<String, ICProjectDescription> descriptions = new ConcurrentHashMap<>();

	public ICProjectDescription createProjectDescription(IProject project, boolean loadIfExists) {
		return new ICProjectDescription();
	}

	public void setProjectDescription(IProject project, ICProjectDescription description) {
		descriptions.put(project.getName(), description);
	}

	public ICProjectDescription getProjectDescription(IProject project) {
		return descriptions.get(project.getName());
	}
}
