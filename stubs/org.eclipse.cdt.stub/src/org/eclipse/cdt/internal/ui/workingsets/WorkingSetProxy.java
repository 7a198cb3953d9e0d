/*
 * Part of the CDT stand-in (CDT is served by no registry reachable here): the CDT configurations
 * of one working set, each a memento <config name=".."><project name=".." config="<id>"/></config>.
 */
package org.eclipse.cdt.internal.ui.workingsets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.ui.IMemento;

public class WorkingSetProxy implements IWorkingSetProxy.ISnapshot {

    private final String name;
    private final Map<String, Configuration> configurations = new LinkedHashMap<>();

    WorkingSetProxy(String name) {
        this.name = name;
    }

    @Override
    public void saveState(IMemento memento) {
        memento.putString("name", name);
        for (Configuration configuration : configurations.values()) {
            memento.createChild("config").putMemento(configuration.memento);
        }
    }

    @Override
    public Collection<IWorkingSetConfiguration> getConfigurations() {
        return new ArrayList<>(configurations.values());
    }

    @Override
    public IWorkingSetConfiguration getConfiguration(String configurationName) {
        return configurations.get(configurationName);
    }

    @Override
    public void removeConfiguration(IWorkingSetConfiguration configuration) {
        configurations.values().remove(configuration);
    }

    @Override
    public void loadState(IMemento memento) {
        for (IMemento child : memento.getChildren("config")) {
            configurations.put(child.getString("name"), new Configuration(child));
        }
    }

    private static class Configuration implements IWorkingSetConfiguration {

        private final IMemento memento;

        Configuration(IMemento memento) {
            this.memento = memento;
        }

        @Override
        public Collection<IWorkingSetProjectConfiguration> getProjectConfigurations() {
            List<IWorkingSetProjectConfiguration> projects = new ArrayList<>();
            for (IMemento project : memento.getChildren("project")) {
                projects.add(() -> resolve(project.getString("name"), project.getString("config")));
            }
            return projects;
        }

        private static Collection<ICConfigurationDescription> resolve(String projectName, String id) {
            List<ICConfigurationDescription> resolved = new ArrayList<>();
            ICProjectDescription description = CoreModel.getDefault().getProjectDescription(
                    ResourcesPlugin.getWorkspace().getRoot().getProject(projectName));
            if (description != null) {
                for (ICConfigurationDescription configuration : description.getConfigurations()) {
                    if (configuration.getId().equals(id)) {
                        resolved.add(configuration);
                    }
                }
            }
            return resolved;
        }
    }
}
