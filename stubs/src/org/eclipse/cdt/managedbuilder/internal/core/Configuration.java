/* Stand-in for CDT's managed build configuration (CDT is not served by any registry). */
package org.eclipse.cdt.managedbuilder.internal.core;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IToolChain;

public class Configuration implements IConfiguration {
	private final String id;
	private final IToolChain toolChain = new IToolChain();
	private final IBuilder builder;
	private String name;
	private String artifactName;

	/** A base configuration, as a toolchain's extension defines it. */
	public Configuration(String id) {
		this.id = id;
		this.builder = null;
	}

	/** A project's own configuration, made from a base one; it starts with no options set. */
	public Configuration(ManagedProject managedProject, Configuration base, String id, boolean cloneChildren,
			boolean temporary) {
		this.id = id;
		this.builder = new IBuilder(managedProject.getProject());
	}

	@Override
	public String getId() {
		return id;
	}

	public Object getConfigurationData() {
		return this;
	}

	/** The description already holds this configuration; nothing here reads the link back. */
	public void setConfigurationDescription(ICConfigurationDescription configurationDescription) {
	}

	/** CDT publishes the artifact to the description here; the stand-in keeps it in this object. */
	public void exportArtifactInfo() {
	}

	public IBuilder getEditableBuilder() {
		return builder;
	}

	public IToolChain getToolChain() {
		return toolChain;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getArtifactName() {
		return artifactName;
	}

	public void setArtifactName(String artifactName) {
		this.artifactName = artifactName;
	}
}
