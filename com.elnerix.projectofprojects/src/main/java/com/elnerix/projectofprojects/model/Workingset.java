/*
 * Wraps an Eclipse IWorkingSet and an optional CDT working set proxy. On construction it resolves
 * the set's elements into Project objects, one per project name and sorted by name, and builds a
 * map from CDT configuration id to configuration name using the proxy. It can also serialize
 * either the plain working set or the proxy state as an XML string under a "workingSet" root
 * element.
 */
package com.elnerix.projectofprojects.model;

import java.io.IOException;
import java.io.StringWriter;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.internal.ui.workingsets.IWorkingSetConfiguration;
import org.eclipse.cdt.internal.ui.workingsets.IWorkingSetProjectConfiguration;
import org.eclipse.cdt.internal.ui.workingsets.IWorkingSetProxy;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.XMLMemento;

/**
 * Workingset
 * 
 */
public class Workingset {
    private IWorkingSet workingSet;
    private IWorkingSetProxy proxy;
    private Project[] projects;
    /**
     * Maps CDT configuration id to configuration name. It is empty when there is no proxy.
     */
    private Map<String,String> idsMap;

    /**
     * constructor for a new Workingset
     * 
     * @param workingset
     *            workingSet
     * @param proxy
     *            CDT working set proxy, may be null
     */
    public Workingset(IWorkingSet workingset, IWorkingSetProxy proxy) {
        workingSet = workingset;
        this.proxy = proxy;
        // Both helpers read workingSet and proxy, so those fields must be assigned before these
        // calls.
        extractProjects();
        idsMap = buildIdsMap();
    }

    public String getName() {
        return workingSet.getName();
    }

    /**
     * returns an array of Projects
     * 
     * @return array of Projects
     */
    public Project[] getProjects() {
        return projects;
    }

    /**
     * has the Workingset Proxy
     * 
     * @return true if Proxy is set, false otherwise
     */
    public boolean hasProxy() {
        if (proxy != null) {
            return true;
        }
        return false;
    }


    /**
     * Returns null when writing the memento throws IOException.
     */
    public String getXmlRepresentation() {
        XMLMemento memento = XMLMemento.createWriteRoot("workingSet");
        workingSet.saveState(memento);
        StringWriter writer = new StringWriter();
        try {
            memento.save(writer);
            return writer.getBuffer().toString();
        } catch (IOException e) {
        }

        return null;
    }

    /**
     * Returns null when there is no proxy or when writing throws IOException.
     */
    public String getCdtXmlRepresentation() {
        if (proxy != null) {
            XMLMemento memento = XMLMemento.createWriteRoot("workingSet");
            proxy.saveState(memento);
            StringWriter writer = new StringWriter();
            try {
                memento.save(writer);
                return writer.getBuffer().toString();
            } catch (IOException e) {
            }
        }

        return null;
    }
    
    /**
     * Returns null for an id that is not in the map, which includes every id when there is no
     * proxy.
     */
    public String resolveDescriptionId(String id) {
        return idsMap.get(id);
    }

    private Map<String, String> buildIdsMap() {
        Map<String, String> map = new HashMap<String, String>();
        
        if (proxy != null) {
            Collection<IWorkingSetConfiguration> workingsetConfigurations = proxy.getConfigurations();
            for (IWorkingSetConfiguration configuration: workingsetConfigurations) {
                Collection<IWorkingSetProjectConfiguration> projectConfigurations = configuration.getProjectConfigurations();
                for (IWorkingSetProjectConfiguration projectConfiguration: projectConfigurations) {
                    Collection<ICConfigurationDescription> descriptions = projectConfiguration.resolveConfigurations();
                    for (ICConfigurationDescription description: descriptions) {
                        // When an id appears under several working set configurations, the name
                        // put last wins.
                        map.put(description.getId(),description.getName());
                    }
                }
            }
        }

        return map;
    }
    
    private void extractProjects() {
        List<Project> projectsList = new LinkedList<Project>();
        // An element that adapts to IProject is used directly. Otherwise an element that adapts to
        // IResource contributes its containing project, so a file inside project X adds X.
        // Elements that adapt to neither are skipped.
        for (IAdaptable adaptable : workingSet.getElements()) {
            Object object = adaptable.getAdapter(IProject.class);
            if (object != null) {
                IProject project = (IProject) object;
                projectsList.add(new Project(project, this));
            } else {
                object = adaptable.getAdapter(IResource.class);
                if (object != null) {
                    IProject project = ((IResource) object).getProject();
                    projectsList.add(new Project(project, this));
                }
            }
        }
        projects = filterProjects(projectsList);
    }

    /**
     * Keying by name collapses duplicates, keeping the last one, and sorts the result
     * alphabetically: [b, a, b] gives [a, b].
     */
    private Project[] filterProjects(List<Project> unfiltered) {
        Map<String, Project> filtered = new TreeMap<String, Project>();
        for (Project project : unfiltered) {
            filtered.put(project.getName(), project);
        }
        return filtered.values().toArray(new Project[filtered.size()]);
    }
}
