/* Stand-in for CDT's project description (CDT is not served by any registry): a plain class. */
package org.eclipse.cdt.core.settings.model;

import java.util.ArrayList;
import java.util.List;

public class ICProjectDescription {
	private final List<ICConfigurationDescription> configurations = new ArrayList<>();

	public ICConfigurationDescription createConfiguration(String buildSystemId, Object configurationData) {
		ICConfigurationDescription configuration = new ICConfigurationDescription(configurationData);
		configurations.add(configuration);
		return configuration;
	}

	public List<ICConfigurationDescription> getConfigurations() {
		return configurations;
	}
}
