/*
 * Stand-in for CDT's IWorkingSetProjectConfiguration (CDT is served by no registry reachable
 * here): only the member com.elnerix.projectofprojects calls.
 */
package org.eclipse.cdt.internal.ui.workingsets;

import java.util.Collection;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;

public interface IWorkingSetProjectConfiguration {

    /** the project's configurations that this entry chooses, found by id in its .cproject */
    Collection<ICConfigurationDescription> resolveConfigurations();
}
