/*
 * Stand-in for CDT's ManagedBuildManager (CDT is served by no registry reachable here): only the
 * member com.elnerix.projectofprojects calls. The build info is read from the project's .cproject.
 */
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.cdt.core.model.CProjectDescription;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.core.resources.IProject;

public class ManagedBuildManager {

    /** null for a closed project or one without CDT data */
    public static IManagedBuildInfo getBuildInfo(IProject project) {
        return (CProjectDescription) CoreModel.getDefault().getProjectDescription(project);
    }
}
