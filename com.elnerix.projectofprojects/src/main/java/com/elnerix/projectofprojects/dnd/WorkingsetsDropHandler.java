/*
 * Imports a dropped file by parsing it with XmlParser into a workspace description, with the
 * file's parent directory as the base folder. It gathers every project description of every
 * working set description, followed by the working set descriptions themselves, and runs an
 * ImportTask over them in a cancellable progress dialog. A parse failure, a task that reports
 * itself not correct, and errors collected during the run are each shown to the user in a dialog.
 */
package com.elnerix.projectofprojects.dnd;

import com.elnerix.core.ide.dropSupport.IHandler;
import com.elnerix.projectofprojects.model.WorkingsetDescription;
import com.elnerix.projectofprojects.model.WorkspaceDescription;
import com.elnerix.projectofprojects.model.tasks.ImportTask;
import com.elnerix.projectofprojects.model.xml.XmlParser;
import com.elnerix.projectofprojects.wizards.dialogs.ErrorDialog;

import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.swt.widgets.Display;

public class WorkingsetsDropHandler implements IHandler {
    private XmlParser xmlParser = new XmlParser();
    /**
     * Holds the result of the most recent parse, or null after a failed parse so that no import is
     * attempted.
     */
    private WorkspaceDescription workspace;

    @Override
    public void handle(final IPath path) {
        // java.io.File.getParent returns null for a path with no parent directory, and that null
        // is then used as the base folder.
        String baseFolderPath = path.toFile().getParent();

        try {
            workspace = xmlParser.getWorkspaceDescription(path.toOSString(),
                    baseFolderPath);
        } catch (Exception e) {
            MessageDialog.openError(Display.getCurrent().getActiveShell(),
                    "Error occurred", e.getMessage());
            // Resetting to null keeps a description left over from an earlier drop from being
            // imported.
            workspace = null;
        }

        if (workspace != null) {
            // Projects come before working sets: sets A (p1, p2) and B (p3) give [p1, p2, p3, A,
            // B]. A project listed in two sets appears twice here.
            List<Object> items = new LinkedList<Object>();
            for (WorkingsetDescription workingset : workspace
                    .getWorkingsetDescriptions()) {
                items.addAll(Arrays.asList(workingset.getProjectDescriptions()));
            }
            items.addAll(Arrays.asList(workspace.getWorkingsetDescriptions()));
            ImportTask importTask = new ImportTask(items.toArray(),
                    baseFolderPath);

            if (importTask.isCorrect()) {
                ProgressMonitorDialog dialog = new ProgressMonitorDialog(
                        Display.getCurrent().getActiveShell());

                try {
                    // JFace runs the task on a separate thread (fork true) and lets the user
                    // cancel it (cancelable true). An exception thrown by the task arrives wrapped
                    // in InvocationTargetException, whose cause message is shown.
                    dialog.run(true, true, importTask);
                } catch (InvocationTargetException e) {
                    MessageDialog.openError(Display.getCurrent()
                            .getActiveShell(), "Error occured", e.getCause()
                            .getMessage());
                } catch (InterruptedException e) {
                }

                // Collected errors are checked even after a failed or cancelled run, so partial
                // results are still reported.
                if (importTask.errorsOccurred()) {
                    ErrorDialog errorDialog = new ErrorDialog(Display
                            .getCurrent().getActiveShell(),
                            importTask.getErrors());
                    errorDialog.open();
                }
            } else {
                MessageDialog.openError(
                        Display.getCurrent().getActiveShell(),
                        "Error occurred",
                        "Wrong base path or no Working Set selected");
            }
        }
    }
}
