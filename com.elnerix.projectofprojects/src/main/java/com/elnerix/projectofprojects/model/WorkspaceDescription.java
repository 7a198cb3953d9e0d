/*
 * Ordered list of working set descriptions. The getter returns a new array in insertion order,
 * duplicates included, so changing the array does not change the list.
 */
package com.elnerix.projectofprojects.model;

import java.util.LinkedList;
import java.util.List;

public class WorkspaceDescription {

    private List<WorkingsetDescription> workingsetDescriptions = new LinkedList<WorkingsetDescription>();
    
    
    public WorkingsetDescription[] getWorkingsetDescriptions() {
        return workingsetDescriptions
                .toArray(new WorkingsetDescription[workingsetDescriptions
                        .size()]);
    }
    
    public void addWorkingsetDescription(WorkingsetDescription description) {
        workingsetDescriptions.add(description);
    }
}
