/*
 * Mutable record of a project's name, path, active configuration, its open, exists and read-only
 * flags, referenced project names and per-configuration build-reference flags, plus the
 * WorkingsetDescription that owns it. The name is fixed at construction and every other field is
 * filled through setters and adders. clone produces a copy that shares no collections with the
 * original.
 */
package com.elnerix.projectofprojects.model;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Description of Project.
 * 
 */
public class ProjectDescription {
    private String name;
    private String path;
    private String activeConfiguration;
    private boolean opened;
    private List<String> referencedProjects;
    private Map<String, Boolean> buildReferenceFlags;
    private WorkingsetDescription parent;
    private boolean exists;
    private boolean isReadOnly;

    /**
     * References and flags start empty, path and active configuration start null, and all three
     * booleans start false.
     */
    public ProjectDescription(String name) {
        this.name = name;
        referencedProjects = new LinkedList<String>();
        buildReferenceFlags = new HashMap<String, Boolean>();
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public boolean isOpened() {
        return opened;
    }

    /**
     * Returns a new array in insertion order, duplicates included. Changing the array does not
     * touch the stored list.
     */
    public String[] getReferencedProjects() {
        return referencedProjects
                .toArray(new String[referencedProjects.size()]);
    }

    public void setPath(String path) {
        this.path = path;
    }
    
    public void setOpened(boolean opened) {
        this.opened = opened;
    }

    public void addReferencedProject(String referencedProject) {
        referencedProjects.add(referencedProject);
    }

    public void setParent(WorkingsetDescription parent) {
        this.parent = parent;
    }

    public boolean exists() {
        return exists;
    }
    
    public void setExists(boolean exists) {
        this.exists = exists;
    }
    
    public boolean isReadOnly() {
        return isReadOnly;
    }
    
    public void setReadOnly(boolean isReadOnly) {
        this.isReadOnly = isReadOnly;
    }
    
    public String getActiveConfiguration() {
        return activeConfiguration;
    }
    
    public void setActiveConfiguration(String activeConfiguration) {
        this.activeConfiguration = activeConfiguration;
    }

    /**
     * Add config name - Build Reference Flag pair in project
     * 
     * @param configName
     * @param flag
     */
    public void addBuildReferenceFlag(String configName, Boolean flag) {
        // Adding a configuration name that is already present replaces its earlier flag.
        buildReferenceFlags.put(configName, flag);
    }

    /**
     * Get config name - Build Reference Flag pairs
     * 
     * @return configName - flag map
     */
    public Map<String, Boolean> getBuildReferenceFlagForConfigurations() {
        // Returns the stored map itself, so a caller's changes to it alter this description.
        return buildReferenceFlags;
    }
    
    @Override
    public ProjectDescription clone() {
        // Every field is copied except parent, so the copy has no parent until setParent is
        // called. Path is passed to new String, which throws on null, so path must be set before
        // cloning.
        ProjectDescription description = new ProjectDescription(new String(
                getName()));

        description.setPath(new String(getPath()));
        // The active configuration is copied only when set, so a null value stays null in the
        // copy.
        if (getActiveConfiguration() != null) {
            description.setActiveConfiguration(new String(
                    getActiveConfiguration()));
        }
        description.setOpened(isOpened());
        description.setExists(exists());
        description.setReadOnly(isReadOnly());
        for (String reference : getReferencedProjects()) {
            description.addReferencedProject(new String(reference));
        }
        for (Map.Entry<String, Boolean> entry : buildReferenceFlags.entrySet()) {
            description.addBuildReferenceFlag(new String(entry.getKey()),
                    new Boolean(entry.getValue()));
        }
        
        return description;
    }
    
    /**
     * Get parent
     * 
     * @return parent workingset description
     */
    public WorkingsetDescription getParent() {
        return parent;
    }
}
