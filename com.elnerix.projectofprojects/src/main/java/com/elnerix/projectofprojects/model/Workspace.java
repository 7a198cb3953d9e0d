/*
 * Snapshot, taken at construction, of all working sets known to the workbench working set manager.
 * Each is paired with the CDT working set configuration of the same name. getWorkingsets returns
 * that array without refreshing it.
 */
package com.elnerix.projectofprojects.model;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.cdt.internal.ui.workingsets.WorkingSetConfigurationManager;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.PlatformUI;

/**
 * Workspace
 * 
 */
public class Workspace {

    private Workingset[] workingsets;

    /**
     * Constructor for Workspace
     */
    public Workspace() {
        
        IWorkingSet[] workingSets = PlatformUI.getWorkbench()
                .getWorkingSetManager().getWorkingSets();
        WorkingSetConfigurationManager proxyManager = WorkingSetConfigurationManager.getDefault();
        
        List<Workingset> list = new LinkedList<Workingset>();
        
        for (IWorkingSet workingSet : workingSets) {
            // The CDT manager is looked up by name, so a set with no CDT counterpart gets a null
            // proxy.
            list.add(new Workingset(workingSet, proxyManager.getWorkingSet(workingSet.getName())));
        }
        
        workingsets = list.toArray(new Workingset[list.size()]);
    }
    
    public Workingset[] getWorkingsets() {
        return workingsets;
    }
}
