/*
 * Stand-in for CDT's CoreModel (CDT is served by no registry reachable here): only the members
 * com.elnerix.projectofprojects calls. A project's CDT data is its own .cproject file, in this
 * stand-in's format (see CProjectDescription and the README).
 */
package org.eclipse.cdt.core.model;

import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;

public class CoreModel {

    private static final CoreModel DEFAULT = new CoreModel();

    public static CoreModel getDefault() {
        return DEFAULT;
    }

    /** null for a closed project or one without a readable .cproject file */
    public ICProjectDescription getProjectDescription(IProject project) {
        if (!project.isOpen()) {
            return null;
        }
        return CProjectDescription.read(project);
    }

    /** writes the description to the project's .cproject; a null description has nothing to write */
    public void setProjectDescription(IProject project, ICProjectDescription description)
            throws CoreException {
        if (description != null) {
            ((CProjectDescription) description).write();
        }
    }
}
