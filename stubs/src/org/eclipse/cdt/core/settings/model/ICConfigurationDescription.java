/* Stand-in for CDT's configuration description (CDT is not served by any registry): a plain class. */
package org.eclipse.cdt.core.settings.model;

public class ICConfigurationDescription {
	private final Object configurationData;

	ICConfigurationDescription(Object configurationData) {
		this.configurationData = configurationData;
	}

	/** @return the build system's configuration that this description stands for */
	public Object getConfigurationData() {
		return configurationData;
	}
}
