/* Stand-in for CDT's managed build project type (CDT is not served by any registry): a plain class. */
package org.eclipse.cdt.managedbuilder.core;

public class IProjectType {
	private final String id;

	IProjectType(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}
}
