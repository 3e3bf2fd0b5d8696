/* Stand-in for CDT's managed build configuration (CDT is not served by any registry). */
package org.eclipse.cdt.managedbuilder.core;

public interface IConfiguration {
	String getId();
}
