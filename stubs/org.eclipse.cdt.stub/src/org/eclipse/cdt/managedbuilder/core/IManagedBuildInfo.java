/*
 * Stand-in for CDT's IManagedBuildInfo (CDT is served by no registry reachable here): only the
 * members com.elnerix.projectofprojects calls. Implemented by CProjectDescription, whose active
 * configuration is kept in the project's .cproject file.
 */
package org.eclipse.cdt.managedbuilder.core;

public interface IManagedBuildInfo {

    /** the project's active configuration, null when none is set */
    IConfiguration getDefaultConfiguration();

    /** makes the named configuration the active one; false when the project has none of that name */
    boolean setDefaultConfiguration(String configName);
}
