package com.elnerix.projectofprojects.model;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;

/**
 * Build map of ids for current workspace configs. Map is constructed with
 * project names, config names and config ids
 * 
 */
public class ConfigurationNameTranslator {
    // <projectName,Map<configName,configID>>
    private Map<String, Map<String, String>> map;

    /**
     * The map is a snapshot taken at construction; projects or configurations added later are not
     * seen until a new translator is built.
     */
    ConfigurationNameTranslator() {
        map = createMap();
    }

    /**
     * Get config ID depending on project name and config name
     * 
     * @param projectName
     * @param configName
     * @return config ID string
     */
    public String getId(String projectName, String configName) {
        Map<String, String> idsMap = map.get(projectName);
        // Returns null both for an unknown project and for an unknown configuration name within a
        // known project.
        return idsMap != null ? idsMap.get(configName) : null;
    }

    private Map<String, Map<String, String>> createMap() {
        Map<String, Map<String, String>> fullMap = new HashMap<String, Map<String, String>>();

        IProject[] projects = ResourcesPlugin.getWorkspace().getRoot()
                .getProjects();
        for (IProject project : projects) {
            ICProjectDescription projectDescription = CoreModel.getDefault()
                    .getProjectDescription(project);

            // Projects with no CDT description, such as closed or non-C projects, are left out of
            // the map entirely.
            if (projectDescription != null) {
                Map<String, String> idsMap = new HashMap<String, String>();

                for (ICConfigurationDescription configuration : projectDescription
                        .getConfigurations()) {
                    // If two configurations share a name, the later one's id wins.
                    idsMap.put(configuration.getName(), configuration.getId());
                }
                fullMap.put(projectDescription.getName(), idsMap);
            }
        }

        return fullMap;
    }
}
