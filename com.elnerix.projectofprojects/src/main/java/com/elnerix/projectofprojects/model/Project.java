/*
 * Wraps a workspace IProject together with the Workingset that lists it. Name, location, open
 * state, referenced projects and CDT build settings are read from the live project on each call
 * and are never cached.
 */
package com.elnerix.projectofprojects.model;

import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

/**
 * Project
 * 
 */
public class Project {
    private IProject project;
    private Workingset parent;

    /**
     * constructor for a new Project
     * 
     * @param project
     *            project from workspace
     * @param parent
     *            the parent of this Project
     */
    public Project(IProject project, Workingset parent) {
        this.project = project;
        this.parent = parent;
    }

    public String getName() {
        return project.getName();
    }

    public Workingset getParent() {
        return parent;
    }

    public IPath getLocation() {
        return project.getLocation();
    }

    /**
     * The project location is made relative to base, so a project at /ws/a/b with base /ws gives
     * a/b.
     */
    public IPath getLocationRelativeTo(IPath base) {
        return project.getLocation().makeRelativeTo(base);
    }
    
    public boolean isOpen() {
        return project.isOpen();
    }
    
    public String[] getReferencedProjectsNames() {
        List<String> names = new LinkedList<String>();

        // If reading the references throws CoreException, the exception is swallowed and the names
        // collected so far are returned, often an empty array.
        try {
            for (IProject p : project.getReferencedProjects()) {
                names.add(p.getName());
            }
        } catch(CoreException e) {}
        
        return names.toArray(new String[names.size()]);
    }

    /**
     * The managed build default configuration is reported as the active one. Null is returned when
     * the project is closed, has no managed build info, or has no default configuration.
     */
    public String getActiveConfiguration() {
        if (isOpen()) {
            IManagedBuildInfo buildInfo = ManagedBuildManager
                    .getBuildInfo(project);
            if (buildInfo != null) {
                IConfiguration activeConfig = buildInfo
                        .getDefaultConfiguration();
                if (activeConfig != null) {
                    return activeConfig.getName();
                }
            }
        }

        return null;
    }

    /**
     * @return config name - Build Reference Flag map
     */
    public Map<String, String> getBuildReferenceFlagForConfigurations() {
        // A TreeMap keeps configuration names sorted. Each flag is stored as the string "true" or
        // "false".
        Map<String, String> map = new TreeMap<String, String>();

        ICProjectDescription projectDescription = CoreModel.getDefault()
                .getProjectDescription(project);

        if (projectDescription == null) {
            // A project without a CDT description gives an empty map, not null.
            return map;
        }

        for (ICConfigurationDescription configurationDescription : projectDescription
                .getConfigurations()) {
            boolean flag = configurationDescription.getConfigurationData()
                    .getShouldBuildReferences();
            map.put(configurationDescription.getName(), Boolean.toString(flag));
        }

        return map;
    }
}
