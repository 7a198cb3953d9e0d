/*
 * Stand-in for CDT's IWorkingSetProxy (CDT is served by no registry reachable here): only the
 * members com.elnerix.projectofprojects calls. Implemented by WorkingSetProxy.
 */
package org.eclipse.cdt.internal.ui.workingsets;

import java.util.Collection;

import org.eclipse.ui.IMemento;

public interface IWorkingSetProxy {

    /**
     * Writes the working set's configurations into the memento:
     * name="..", then <config name=".."><project name=".." config="<configuration id>"/></config>
     */
    void saveState(IMemento memento);

    Collection<IWorkingSetConfiguration> getConfigurations();

    /** A working set's configurations in a WorkspaceSnapshot, to be changed and saved. */
    interface ISnapshot extends IWorkingSetProxy {

        /** null when the working set has no configuration of that name */
        IWorkingSetConfiguration getConfiguration(String name);

        void removeConfiguration(IWorkingSetConfiguration configuration);

        /** adds the memento's config children, in the form saveState writes */
        void loadState(IMemento memento);
    }
}
