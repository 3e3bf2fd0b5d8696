package com.st.stm32cube.common.projectcreation.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;

/**
 * Creates workspace projects and gives them natures.
 */
public class ProjectUtilities {

	/**
	 * The nature of CDT's C projects.
	 */
	public static final String C_NATURE_ID = "org.eclipse.cdt.core.cnature";

	private ProjectUtilities() {
	}

	/**
	 * @return the workspace project of that name; with create, a project that does not exist yet is
	 *         created with its contents at location and opened
	 */
	public static IProject getProject(String location, String name, boolean create) throws CoreException {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		IProject project = workspace.getRoot().getProject(name);
		if (create && !project.exists()) {
			IProjectDescription description = workspace.newProjectDescription(name);
			description.setLocation(new Path(location));
			project.create(description, null);
			project.open(null);
		}
		return project;
	}

	public static IProject convertToCDTProject(IProject project, IProgressMonitor monitor) throws CoreException {
		setProjectNature(project, C_NATURE_ID);
		return project;
	}

	/**
	 * Adds the nature to the project. The nature is kept even when no installed plug-in defines it.
	 */
	public static void setProjectNature(IProject project, String natureId) throws CoreException {
		IProjectDescription description = project.getDescription();
		if (!description.hasNature(natureId)) {
			String[] natures = description.getNatureIds();
			String[] newNatures = new String[natures.length + 1];
			System.arraycopy(natures, 0, newNatures, 0, natures.length);
			newNatures[natures.length] = natureId;
			description.setNatureIds(newNatures);
			project.setDescription(description, IResource.AVOID_NATURE_CONFIG, null);
		}
	}
}
