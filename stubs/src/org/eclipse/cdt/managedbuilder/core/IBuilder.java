/* Stand-in for CDT's managed build builder (CDT is not served by any registry): a plain class. */
package org.eclipse.cdt.managedbuilder.core;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;

public class IBuilder {
	/** The attribute holding the folder the build runs in. */
	public static final String BUILD_LOCATION = "org.eclipse.cdt.make.core.build.location";

	private final Map<String, String> attributes = new HashMap<>();
	private boolean managedBuildOn = true;
	private String arguments = "";

	/** The build runs in the project's folder until told otherwise. */
	public IBuilder(IProject project) {
		attributes.put(BUILD_LOCATION, project.getLocation().toString());
	}

	public boolean isManagedBuildOn() {
		return managedBuildOn;
	}

	public void setManagedBuildOn(boolean on) {
		managedBuildOn = on;
	}

	public String getArguments() {
		return arguments;
	}

	public void setArguments(String arguments) {
		this.arguments = arguments;
	}

	public String getBuildPath() {
		return attributes.get(BUILD_LOCATION);
	}

	public void setBuildAttribute(String name, String value) {
		attributes.put(name, value);
	}
}
