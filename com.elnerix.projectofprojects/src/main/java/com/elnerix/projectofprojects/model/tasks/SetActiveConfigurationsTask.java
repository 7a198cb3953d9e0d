/*
 * Sets the CDT managed-build default configuration of each project that exists and is marked as
 * opened to the active configuration name from its description. Projects without managed build
 * info are skipped without an error, and a false result from setDefaultConfiguration is logged to
 * the shared ErrorLogger. Progress advances by one unit per description.
 */
package com.elnerix.projectofprojects.model.tasks;

import com.elnerix.projectofprojects.model.ProjectDescription;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class SetActiveConfigurationsTask implements IRunnableWithProgress {

    private ProjectDescription[] descriptions;

    private ErrorLogger errorLogger;

    SetActiveConfigurationsTask(ProjectDescription[] descriptions,
            ErrorLogger errorLogger) {
        super();
        this.descriptions = descriptions;
        this.errorLogger = errorLogger;
    }

    @Override
    public void run(IProgressMonitor monitor) throws InvocationTargetException,
            InterruptedException {

        SubMonitor sub = SubMonitor.convert(monitor, descriptions.length);
        sub.beginTask("Setting active configurations", descriptions.length);

        for (ProjectDescription description : descriptions) {

            IProject project = ResourcesPlugin.getWorkspace().getRoot()
                    .getProject(description.getName());

            // Projects marked as closed are skipped; ImportProjectsTask opens only projects marked
            // as opened.
            if (project.exists() && description.isOpened()) {

                // A null or blank name is skipped; a non-blank name is passed as it is, without
                // trimming.
                if (description.getActiveConfiguration() != null
                        && description.getActiveConfiguration().trim().length() > 0) {

                    IManagedBuildInfo buildInfo = ManagedBuildManager
                            .getBuildInfo(project);

                    // A null build info is skipped without an error.
                    if (buildInfo != null) {
                        boolean success = buildInfo
                                .setDefaultConfiguration(description
                                        .getActiveConfiguration());

                        if (!success) {
                            errorLogger.addError("Problems occurred during setting configuration "
                                    + description.getActiveConfiguration()
                                    + " for project "
                                    + description.getName());

                        }

                    }
                }

            }

            sub.worked(1);
        }
    }

}
