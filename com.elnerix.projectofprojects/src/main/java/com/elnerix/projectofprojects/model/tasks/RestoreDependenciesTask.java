/*
 * Adds each description's referenced projects to the matching workspace project, merged with the
 * references it already has. A closed project is opened for the update and closed again in
 * finally, so its open state is unchanged afterwards. A project missing from the workspace is
 * logged and skipped. Each project gets 9 progress units: 4 to open, 1 to set the description and
 * 4 to close.
 */
package com.elnerix.projectofprojects.model.tasks;

import com.elnerix.projectofprojects.model.ProjectDescription;

import java.lang.reflect.InvocationTargetException;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class RestoreDependenciesTask implements IRunnableWithProgress {

    private ProjectDescription[] descriptions;

    private ErrorLogger errorLogger;

    RestoreDependenciesTask(ProjectDescription[] descriptions,
            ErrorLogger errorLogger) {
        super();
        this.descriptions = descriptions;
        this.errorLogger = errorLogger;
    }

    @Override
    public void run(IProgressMonitor monitor) throws InvocationTargetException,
            InterruptedException {

        SubMonitor sub = SubMonitor.convert(monitor, descriptions.length * 9);
        sub.beginTask("Restoring dependencies", descriptions.length * 9);

        int counter = descriptions.length;
        for (ProjectDescription description : descriptions) {

            IProject project = ResourcesPlugin.getWorkspace().getRoot()
                    .getProject(description.getName());
            if (project.exists()) {

                List<IProject> referencedProjects = new LinkedList<IProject>();

                for (String referencedName : description
                        .getReferencedProjects()) {
                    // getProject returns a handle even for a project not in the workspace, so
                    // references to absent projects are still recorded.
                    IProject referencedProject = ResourcesPlugin.getWorkspace()
                            .getRoot().getProject(referencedName);
                    referencedProjects.add(referencedProject);
                }

                // add dependency on referenced projects
                if (referencedProjects.size() > 0) {
                    boolean closeProject = false;
                    try {
                        // open project
                        if (!project.isOpen()) {
                            // open project
                            project.open(sub.newChild(4));
                            closeProject = true;
                        }

                        IProjectDescription projectDescription = project
                                .getDescription();

                        // append existing references to set referenced projects
                        // if they doesn't exist
                        for (IProject currentReference : projectDescription
                                .getReferencedProjects()) {
                            // Duplicates are skipped; the description's references come first,
                            // then the existing ones. For example, listed [a, b] and existing [b,
                            // c] give [a, b, c].
                            if (!referencedProjects.contains(currentReference)) {
                                referencedProjects.add(currentReference);
                            }
                        }

                        projectDescription
                                .setReferencedProjects(referencedProjects
                                        .toArray(new IProject[referencedProjects
                                                .size()]));

                        project.setDescription(projectDescription,
                                sub.newChild(1));
                    } catch (CoreException e) {
                        // add error
                        errorLogger.addError(e.getMessage());
                    } finally {
                        // close project if it wasn't opened earlier
                        if (closeProject) {
                            try {
                                // A failure to close is ignored so that it neither hides an
                                // earlier error nor stops the loop.
                                project.close(sub.newChild(4));
                            } catch (CoreException e) {
                                // ignore
                            }
                        }
                    }
                }
            } else {
                errorLogger.addError("Project " + description.getName()
                        + " does not exist");
            }
            counter--;
            // Setting the remaining work to 9 units per project not yet handled keeps progress
            // right when the open and close steps are skipped.
            sub.setWorkRemaining(counter * 9);
        }

    }

}
