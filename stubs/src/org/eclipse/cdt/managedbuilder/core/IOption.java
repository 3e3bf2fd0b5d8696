/* Stand-in for CDT's managed build option (CDT is not served by any registry): a plain class. */
package org.eclipse.cdt.managedbuilder.core;

public class IOption {
	private final String id;
	private String value;

	IOption(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public String getValue() {
		return value;
	}

	void setValue(String value) {
		this.value = value;
	}
}
