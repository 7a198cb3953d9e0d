/*
 * Part of the CDT stand-in (CDT is served by no registry reachable here): the CDT data of one
 * project, read from and written to the project's own .cproject file in this stand-in's format:
 *
 * <cproject active="Release">
 *   <configuration id="alpha.release" name="Release" buildReferences="false"/>
 * </cproject>
 */
package org.eclipse.cdt.core.model;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedBuildInfo;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;

/**
 * Reads one project's configurations and active name from its .cproject and writes them back. In
 * CDT, the project description comes from CoreModel and the managed build info from
 * ManagedBuildManager.getBuildInfo, and the two are separate objects. Here one object serves as
 * both, so getDefaultConfiguration and setDefaultConfiguration work on the same configuration list
 * that getConfigurations returns.
 */
public class CProjectDescription implements ICProjectDescription, IManagedBuildInfo {

    private final IProject project;
    private final List<CConfigurationDescription> configurations = new ArrayList<>();
    private String active;

    private CProjectDescription(IProject project, IMemento root) {
        this.project = project;
        active = root.getString("active");
        for (IMemento child : root.getChildren("configuration")) {
            configurations.add(new CConfigurationDescription(child.getString("id"),
                    child.getString("name"), Boolean.TRUE.equals(child.getBoolean("buildReferences"))));
        }
    }

    /** null when the project has no readable .cproject file */
    static CProjectDescription read(IProject project) {
        File file = file(project);
        if (!file.isFile()) {
            return null;
        }
        try (Reader reader = Files.newBufferedReader(file.toPath())) {
            return new CProjectDescription(project, XMLMemento.createReadRoot(reader));
        } catch (IOException | WorkbenchException e) {
            return null;
        }
    }

    void write() throws CoreException {
        XMLMemento root = XMLMemento.createWriteRoot("cproject");
        if (active != null) {
            root.putString("active", active);
        }
        for (CConfigurationDescription configuration : configurations) {
            IMemento child = root.createChild("configuration");
            child.putString("id", configuration.getId());
            child.putString("name", configuration.getName());
            child.putBoolean("buildReferences",
                    configuration.getConfigurationData().getShouldBuildReferences());
        }
        File file = file(project);
        try (Writer writer = Files.newBufferedWriter(file.toPath())) {
            root.save(writer);
        } catch (IOException e) {
            throw new CoreException(Status.error("Cannot write " + file, e));
        }
        project.getFile(".cproject").refreshLocal(0, null);
    }

    private static File file(IProject project) {
        return project.getLocation().append(".cproject").toFile();
    }

    @Override
    public String getName() {
        return project.getName();
    }

    @Override
    public ICConfigurationDescription[] getConfigurations() {
        return configurations.toArray(new ICConfigurationDescription[0]);
    }

    @Override
    public CConfigurationDescription getConfigurationByName(String name) {
        for (CConfigurationDescription configuration : configurations) {
            if (configuration.getName().equals(name)) {
                return configuration;
            }
        }
        return null;
    }

    @Override
    public IConfiguration getDefaultConfiguration() {
        return getConfigurationByName(active);
    }

    @Override
    public boolean setDefaultConfiguration(String configName) {
        if (getConfigurationByName(configName) == null) {
            return false;
        }
        active = configName;
        try {
            write();
            return true;
        } catch (CoreException e) {
            return false;
        }
    }
}
