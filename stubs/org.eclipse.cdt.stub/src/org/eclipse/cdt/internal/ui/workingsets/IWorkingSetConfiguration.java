/*
 * Stand-in for CDT's IWorkingSetConfiguration (CDT is served by no registry reachable here): only
 * the member com.elnerix.projectofprojects calls. Implemented by WorkingSetProxy.Configuration.
 */
package org.eclipse.cdt.internal.ui.workingsets;

import java.util.Collection;

public interface IWorkingSetConfiguration {

    Collection<IWorkingSetProjectConfiguration> getProjectConfigurations();
}
