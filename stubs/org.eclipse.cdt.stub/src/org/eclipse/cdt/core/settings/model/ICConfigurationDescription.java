/*
 * Stand-in for CDT's ICConfigurationDescription (CDT is served by no registry reachable here):
 * only the members com.elnerix.projectofprojects calls. Implemented by CConfigurationDescription.
 */
package org.eclipse.cdt.core.settings.model;

import org.eclipse.cdt.core.settings.model.extension.CConfigurationData;

public interface ICConfigurationDescription {

    String getName();

    String getId();

    CConfigurationData getConfigurationData();
}
