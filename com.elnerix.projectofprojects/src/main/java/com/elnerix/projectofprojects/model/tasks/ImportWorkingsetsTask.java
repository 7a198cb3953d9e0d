/*
 * Recreates workbench working sets from saved mementos. Each description's memento is turned into
 * an IWorkingSet by the workbench element factory named in it. Any working set already registered
 * under the description's name is then removed, and the new one is added. When conversion fails,
 * the failure goes to the plugin log and is also recorded as a corrupted description in the shared
 * ErrorLogger. Progress advances by one unit per description.
 */
package com.elnerix.projectofprojects.model.tasks;

import com.elnerix.projectofprojects.Activator;
import com.elnerix.projectofprojects.model.WorkingsetDescription;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IElementFactory;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.IWorkingSetManager;
import org.eclipse.ui.PlatformUI;

public class ImportWorkingsetsTask implements IRunnableWithProgress {

    private WorkingsetDescription[] descriptions;

    private ErrorLogger errorLogger;

    ImportWorkingsetsTask(WorkingsetDescription[] descriptions, ErrorLogger errorLogger) {
        super();
        this.descriptions = descriptions;
        this.errorLogger = errorLogger;
    }

    @Override
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

        SubMonitor sub = SubMonitor.convert(monitor, descriptions.length);
        sub.beginTask("Importing working sets", descriptions.length);

        IWorkingSetManager workingSetManager = PlatformUI.getWorkbench().getWorkingSetManager();

        for (WorkingsetDescription description : descriptions) {
            // convertMemento returns null for every failure case: unknown factory, null element or
            // an element that is not a working set.
            IWorkingSet workingSet = convertMemento(description.getMemento());

            if (workingSet != null) {
                try {
                    // The existing set is looked up by the description's name, not by the name
                    // stored in the memento.
                    IWorkingSet ws = workingSetManager.getWorkingSet(description.getName());
                    if (ws != null) {
                        workingSetManager.removeWorkingSet(ws);
                    }
                    workingSetManager.addWorkingSet(workingSet);
                } catch (Exception e) {
                    errorLogger.addError("Following error has occurred during importing of  " + description.getName() + " workingset: "
                            + e.getMessage());
                }
            } else {
                errorLogger.addError("Working Set " + description.getName() + " description is corrupted");
            }
            sub.worked(1);
        }
    }

    private IWorkingSet convertMemento(IMemento memento) {

        String factoryID = memento.getString("factoryID"); //$NON-NLS-1$
        String workingsetName = memento.getString("name");

        // A memento without a factoryID attribute is built with the workbench's standard working
        // set factory.
        if (factoryID == null) {
            factoryID = "org.eclipse.ui.internal.WorkingSetFactory"; //$NON-NLS-1$
        }

        IElementFactory elementFactory = PlatformUI.getWorkbench().getElementFactory(factoryID);
        if (elementFactory == null) {
            logErrorImportingWorkingset(workingsetName);
            return null;
        }

        IAdaptable element = elementFactory.createElement(memento);
        if (element == null) {
            logErrorImportingWorkingset(workingsetName);
            return null;
        }

        if (element instanceof IWorkingSet) {
            return (IWorkingSet) element;
        }
        logErrorImportingWorkingset(workingsetName);
        return null;
    }

    /**
     * Writes an ERROR status to this plugin's log; run adds the user-facing message to the
     * ErrorLogger on its own.
     */
    private void logErrorImportingWorkingset(String workingsetName) {
        Activator.getDefault().getLog().log(new Status(Status.ERROR, "com.elnerix.projectofprojects", "Erorr during importing " + workingsetName
                + " Working Set"));
    }

}
