/*
 * Stand-in for CDT's WorkingSetConfigurationManager (CDT is served by no registry reachable
 * here): only the members com.elnerix.projectofprojects calls. The working sets' CDT
 * configurations live in workingSetConfigurations.xml in this bundle's state location.
 */
package org.eclipse.cdt.internal.ui.workingsets;

import java.io.File;

import org.eclipse.core.runtime.Platform;
import org.osgi.framework.FrameworkUtil;

public class WorkingSetConfigurationManager {

    private static final WorkingSetConfigurationManager DEFAULT = new WorkingSetConfigurationManager();

    public static WorkingSetConfigurationManager getDefault() {
        return DEFAULT;
    }

    /** the saved CDT configurations of a working set, null when it has none */
    public IWorkingSetProxy getWorkingSet(String name) {
        return createWorkspaceSnapshot().getSavedWorkingSet(name);
    }

    public WorkspaceSnapshot createWorkspaceSnapshot() {
        File stateLocation = Platform.getStateLocation(FrameworkUtil.getBundle(getClass())).toFile();
        return new WorkspaceSnapshot(new File(stateLocation, "workingSetConfigurations.xml"));
    }
}
