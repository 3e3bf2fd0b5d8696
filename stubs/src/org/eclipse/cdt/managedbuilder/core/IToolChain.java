/* Stand-in for CDT's managed build toolchain (CDT is not served by any registry): a plain class whose
 * options are made on demand. */
package org.eclipse.cdt.managedbuilder.core;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class IToolChain {
	private final Map<String, IOption> options = new LinkedHashMap<>();

	public IOption getOptionBySuperClassId(String superClassId) {
		return options.computeIfAbsent(superClassId, IOption::new);
	}

	public Collection<IOption> getOptions() {
		return options.values();
	}
}
