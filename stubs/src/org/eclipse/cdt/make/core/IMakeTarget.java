/* Stand-in for CDT's make target (CDT is not served by any registry): a plain class. */
package org.eclipse.cdt.make.core;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;

public class IMakeTarget {
	/** The attribute holding what is passed to make. */
	public static final String BUILD_TARGET = "org.eclipse.cdt.make.core.buildTarget";

	private final IProject project;
	private final String name;
	private final Map<String, String> attributes = new HashMap<>();

	IMakeTarget(IProject project, String name) {
		this.project = project;
		this.name = name;
	}

	public IProject getProject() {
		return project;
	}

	public String getName() {
		return name;
	}

	public void setBuildAttribute(String name, String value) {
		attributes.put(name, value);
	}

	public String getBuildAttribute(String name) {
		return attributes.get(name);
	}
}
