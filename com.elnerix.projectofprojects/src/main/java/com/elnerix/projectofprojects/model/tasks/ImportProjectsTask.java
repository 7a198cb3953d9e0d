/*
 * Creates workspace projects from project descriptions. Each description that does not already
 * exist and has a path gets its location resolved against the base path and checked on disk. Its
 * project files are made writable if the user agrees, and then the project is created and, if it
 * is marked as opened, opened. A missing path, a missing directory, an existing project or a
 * CoreException is logged to the shared ErrorLogger, and the loop goes on. The three flags hold
 * the user's answers across makeProjectWritable calls within one task instance, so "Yes to All"
 * and "No to All" stop further dialogs, and Cancel ends the run.
 */
package com.elnerix.projectofprojects.model.tasks;

import com.elnerix.projectofprojects.model.ProjectDescription;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Display;

public class ImportProjectsTask implements IRunnableWithProgress {

    private ProjectDescription[] descriptions;

    private IPath basePath;

    private ErrorLogger errorLogger;

    /**
     * These flags are written inside the dialog runnable on the UI thread and read on the thread
     * running the task; AtomicBoolean makes those writes visible across the two threads.
     */
    private final AtomicBoolean yesToAll;
    private final AtomicBoolean noToAll;
    private final AtomicBoolean cancel;

    ImportProjectsTask(ProjectDescription[] descriptions, IPath basePath, ErrorLogger errorLogger) {
        super();
        this.descriptions = descriptions;
        this.basePath = basePath;
        this.errorLogger = errorLogger;

        yesToAll = new AtomicBoolean(false);
        noToAll = new AtomicBoolean(false);
        cancel = new AtomicBoolean(false);
    }

    @Override
    public void run(IProgressMonitor monitor) throws InvocationTargetException,
            InterruptedException {

        // Each project gets 10 units: 1 for creating it and 9 for opening it; for example, 3
        // descriptions give 30 units.
        SubMonitor sub = SubMonitor.convert(monitor, descriptions.length * 10);
        sub.beginTask("Importing projects", descriptions.length * 10);

        IWorkspace workspace = ResourcesPlugin.getWorkspace();

        int counter = descriptions.length;
        for (ProjectDescription description : descriptions) {

            IProject project = workspace.getRoot().getProject(
                    description.getName());

            // A description with no path cannot be created from the file, so it only produces an
            // error.
            if (!description.exists() && description.getPath() == null) {
                // Listed by a working set, but neither in the file nor in the workspace.
                errorLogger.addError("Project " + description.getName()
                        + " is not in the file and not in the workspace");
            } else if (!description.exists()) {

                IProjectDescription projectDescription = workspace
                        .newProjectDescription(description.getName());

                IPath location = new Path(description.getPath());

                // A relative path is joined onto basePath, for example base /work and path libs/a
                // become /work/libs/a; basePath must not be null here, and ImportTask runs this
                // task only when its base directory exists.
                if (!location.isAbsolute()) {
                    location = basePath.append(description.getPath());
                }

                if (directoryExists(location.toOSString())) {
                    projectDescription.setLocation(location);
                    try {
                        sub.subTask("Importing: " + projectDescription.getName());
                        
                        // This runs before create so the read-only check happens before the
                        // project is created; an InterruptedException from Cancel is not caught
                        // here, so it ends the whole run and skips the remaining descriptions.
                        makeProjectWritable(location, project.getName());

                        // Create project
                        project.create(projectDescription, sub.newChild(1));

                        // Open project if it was opened
                        if (description.isOpened()) {
                            // Projects not marked as opened stay closed after create, and their 9
                            // open units are not used.
                            project.open(sub.newChild(9));
                        }
                    } catch (CoreException e) {
                        errorLogger.addError(e.getMessage());
                    }
                } else {
                    errorLogger.addError("Project " + description.getName()
                            + " directory " + location.toOSString()
                            + " does not exist");
                }
            } else {
                errorLogger.addError("Project " + description.getName()
                        + " already exists in the workspace");
            }

            counter--;
            // Resetting the remaining work to 10 units per unhandled project keeps the bar in step
            // whichever branch ran; for example, after the first of 3 projects, 20 units remain.
            sub.setWorkRemaining(counter * 10);
        }

    }

    /**
     * Asks only when .project or .cproject is present in the directory as a regular file and is
     * not writable; a null path or a path that is not a directory does nothing.
     */
    private void makeProjectWritable(IPath projectPath, final String projectName) throws CoreException, InterruptedException {
        if (projectPath != null) {
            File project = projectPath.toFile();
            if (project != null && project.exists() && project.isDirectory()) {
                //check if .project is read-only. If it is then add dialog to pop up and ask user if project file should be changed to writable
                File dotProject = new File(project, ".project");
                boolean dotProjectIsReadOnly = false;
                if (dotProject != null && dotProject.exists() && dotProject.isFile() && (!dotProject.canWrite())) {
                    dotProjectIsReadOnly = true;
                }
                //check if .cproject is read-only. If it is then add dialog to pop up and ask user if project file should be changed to writable
                File dotCdtProject = new File(project, ".cproject");
                boolean dotCdtProjectIsReadOnly = false;
                if (dotCdtProject != null && dotCdtProject.exists() && dotCdtProject.isFile() && (!dotCdtProject.canWrite())) {
                    dotCdtProjectIsReadOnly = true;
                }
                if (dotProjectIsReadOnly || dotCdtProjectIsReadOnly) {
                    Display display = Display.getDefault();
                    final AtomicBoolean writable = new AtomicBoolean(false);

                    //'return' boolean determines if we should change .project to writable
                    if (!yesToAll.get() && !noToAll.get()) {
                        // syncExec blocks this thread until the dialog on the UI thread has been
                        // answered, so writable and the flags are set before they are read below.
                        display.syncExec(new Runnable() {

                            @Override
                            public void run() {
                                MessageDialog dialog =
                                        new MessageDialog(Display.getCurrent().getActiveShell(), "Project is read-only",
                                                null, "Do you want to make " + projectName + " project writable?", MessageDialog.QUESTION,
                                                new String[] { "Yes", "Yes to All", "No", "No to All", "Cancel" }, 0);

                                int result = dialog.open();
                                // The case numbers follow the order of the button labels: 0 Yes, 1
                                // Yes to All, 2 No, 3 No to All, 4 Cancel; any other return value
                                // counts as No.
                                switch (result) {
                                    case 0:
                                        writable.set(true);
                                        break;
                                    case 1:
                                        writable.set(true);
                                        yesToAll.set(true);
                                        break;
                                    case 2:
                                        writable.set(false);
                                        break;
                                    case 3:
                                        writable.set(false);
                                        noToAll.set(true);
                                        break;
                                    case 4:
                                        // Cancel leaves writable false; the flag is checked right
                                        // after the dialog and stops the run.
                                        cancel.set(true);
                                        break;
                                    default:
                                        writable.set(false);
                                        break;

                                }
                            }
                        });
                    } else if (yesToAll.get()) {
                        writable.set(true);
                    } else if (noToAll.get()) {
                        writable.set(false);
                    }

                    if (cancel.get()) {
                        // stop
                        throw new InterruptedException();
                    }

                    // Only files that were found read-only are changed; a file that was already
                    // writable is left untouched.
                    if (writable.get() && dotProjectIsReadOnly) {
                        dotProject.setWritable(true);
                    }
                    if (writable.get() && dotCdtProjectIsReadOnly) {
                        dotCdtProject.setWritable(true);
                    }
                }
            }
        }
    }

    /**
     * Returns true only for an existing directory; a plain file at the path gives false.
     */
    private boolean directoryExists(String path) {
        File file = new File(path);
        if (file.exists() && file.isDirectory()) {
            return true;
        }
        return false;
    }

}
