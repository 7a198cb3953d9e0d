/*
 * Stand-in for CDT's managed build IConfiguration (CDT is served by no registry reachable here):
 * only the member com.elnerix.projectofprojects calls. Implemented by CConfigurationDescription.
 */
package org.eclipse.cdt.managedbuilder.core;

public interface IConfiguration {

    String getName();
}
