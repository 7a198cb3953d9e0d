/*
 * For each working set description whose name is found in a CDT workspace snapshot, configurations
 * named in its CDT memento are removed from that snapshot, and then the memento's state is loaded
 * into it. All changes are kept in the one snapshot and saved together after the loop. A failure
 * inside one working set is recorded in the shared ErrorLogger and the loop moves on to the next.
 * Progress advances by one unit per description, and descriptions with no matching working set are
 * skipped without an error.
 */
package com.elnerix.projectofprojects.model.tasks;

import com.elnerix.projectofprojects.model.WorkingsetDescription;
import com.elnerix.projectofprojects.model.xml.XmlTagsDefinitions;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.cdt.internal.ui.workingsets.IWorkingSetConfiguration;
import org.eclipse.cdt.internal.ui.workingsets.IWorkingSetProxy;
import org.eclipse.cdt.internal.ui.workingsets.WorkingSetConfigurationManager;
import org.eclipse.cdt.internal.ui.workingsets.WorkspaceSnapshot;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.IMemento;

public class ImportCdtConfigurationsTask implements IRunnableWithProgress {

    private WorkingsetDescription[] descriptions;

    private ErrorLogger errorLogger;

    ImportCdtConfigurationsTask(WorkingsetDescription[] descriptions, ErrorLogger errorLogger) {
        super();
        this.descriptions = descriptions;
        this.errorLogger = errorLogger;
    }

    @Override
    public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {

        SubMonitor sub = SubMonitor.convert(monitor, descriptions.length);
        sub.beginTask("Importing CDT configurations", descriptions.length);

        // Waits one second before taking the snapshot; an interrupt here leaves run through
        // InterruptedException before anything is changed.
        Thread.sleep(1000);

        // ImportTask runs this task after ImportWorkingsetsTask, so working sets added there can
        // be looked up by name in this snapshot.
        WorkspaceSnapshot workspaceSnapshot = WorkingSetConfigurationManager.getDefault().createWorkspaceSnapshot();

        for (WorkingsetDescription description : descriptions) {
            IWorkingSetProxy.ISnapshot workingSetSnapshot = workspaceSnapshot.getWorkingSet(description.getName());

            if (workingSetSnapshot != null) {
                description.updateCdtMementoIds();
                IMemento cdtMemento = description.getCdtMemento();

                try {
                    if (cdtMemento != null) {

                        // Any existing configuration whose name appears in the memento is removed
                        // before loadState, so the imported definition takes its place; config
                        // entries without a name attribute remove nothing.
                        for (IMemento configMemento : cdtMemento.getChildren(XmlTagsDefinitions.CDT_CONFIG)) {
                            String name = configMemento.getString(XmlTagsDefinitions.CDT_NAME_ATTR);
                            if (name != null) {
                                IWorkingSetConfiguration configuration = workingSetSnapshot.getConfiguration(name);
                                if (configuration != null) {
                                    workingSetSnapshot.removeConfiguration(configuration);
                                }
                            }
                        }

                        workingSetSnapshot.loadState(cdtMemento);
                    }
                } catch (Exception e) {
                    // Catching Exception also covers runtime failures from the CDT calls, so one
                    // bad memento cannot stop the other working sets.
                    errorLogger.addError("Error occurred during importing CDT Working Set ("
                            + description.getName() + ") configurations: " + e.getMessage());
                }
            }

            sub.worked(1);
        }

        // Snapshot changes take effect only here, once, after every description has been handled.
        workspaceSnapshot.save();

    }

}
