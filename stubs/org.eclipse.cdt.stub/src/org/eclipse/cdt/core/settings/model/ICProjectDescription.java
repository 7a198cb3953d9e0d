/*
 * Stand-in for CDT's ICProjectDescription (CDT is served by no registry reachable here): only the
 * members com.elnerix.projectofprojects calls. Implemented by CProjectDescription.
 */
package org.eclipse.cdt.core.settings.model;

public interface ICProjectDescription {

    String getName();

    ICConfigurationDescription[] getConfigurations();

    /** null when the project has no configuration of that name */
    ICConfigurationDescription getConfigurationByName(String name);
}
