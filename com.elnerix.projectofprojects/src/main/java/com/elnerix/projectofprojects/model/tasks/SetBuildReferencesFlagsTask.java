package com.elnerix.projectofprojects.model.tasks;

import com.elnerix.projectofprojects.model.ProjectDescription;

import java.lang.reflect.InvocationTargetException;
import java.util.Map;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

/**
 * Runnable that configures build references for imported projects
 * 
 * For every project that will be imported during workspace import the
 * ProjectDescription structure will contain map of build references for every
 * configuration. The map will be plain. Key of every entry will be
 * configuration name and value will be boolean flag that indicates whether
 * references should be built when this configuration is built.
 * 
 * A task of this class is to set the flags on the imported projects.
 * 
 */
public class SetBuildReferencesFlagsTask implements IRunnableWithProgress {

	private ProjectDescription[] descriptions;
	private ErrorLogger errorLogger;

	SetBuildReferencesFlagsTask(ProjectDescription[] descriptions, ErrorLogger errorLogger) {
		this.descriptions = descriptions;
		this.errorLogger = errorLogger;
	}

	@Override
	public void run(IProgressMonitor monitor) throws InvocationTargetException,
	        InterruptedException {
		// Each description gets 9 work units: up to 4 for opening a closed project, 4 for closing
		// it again, and 1 left over. With 3 descriptions the total is 27.
		SubMonitor sub = SubMonitor.convert(monitor, descriptions.length * 9);
		sub.beginTask("Restoring build references flags", descriptions.length * 9);
		int counter = descriptions.length;
		for (ProjectDescription description : descriptions) {
			IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(description.getName());
			// projects that have not been imported are skipped
			if (project.exists()) {
				// Only a project this task opened is closed again, so a project the user already
				// had open stays open.
				boolean closeProject = false;
				try {
					if (!project.isOpen()) {
						project.open(sub.newChild(4));
						closeProject = true;
					}
					ICProjectDescription projectDescription = CoreModel.getDefault()
					        .getProjectDescription(project);

					for (Map.Entry<String, Boolean> flagEntry : description
					        .getBuildReferenceFlagForConfigurations().entrySet()) {
						ICConfigurationDescription configuration = projectDescription
						        .getConfigurationByName(flagEntry.getKey());
						// Configurations named in the map but missing from the project are skipped
						// without an error.
						if (configuration != null) {
							configuration.getConfigurationData().setShouldBuildReferences(
							        flagEntry.getValue());
						}
					}
					// The flags take effect only once the description is written back. If that
					// write fails, the error is logged and the loop goes on with the next project.
					CoreModel.getDefault().setProjectDescription(project, projectDescription);
				} catch (CoreException e) {
					errorLogger.addError(e.getMessage());
				} finally {
					if (closeProject) {
						try {
							project.close(sub.newChild(4));
						} catch (CoreException e) {
							/*
							 * OK, at least we've tried
							 */
						}
					}
				}
			}
			// The remaining work is reset after every project, skipped ones included, so the
			// monitor stays in step even when open or close used no ticks.
			counter--;
			sub.setWorkRemaining(counter * 9);
		}
	}
}
