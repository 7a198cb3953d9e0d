/*
 * Stand-in for CDT's WorkspaceSnapshot (CDT is served by no registry reachable here): the CDT
 * configurations of all working sets as read from the stand-in's file, changed in memory and
 * written back by save(). The file: <workingSetConfigurations> holding one
 * <workingSet name=".."> per working set, in the form IWorkingSetProxy.saveState writes.
 */
package org.eclipse.cdt.internal.ui.workingsets;

import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.file.Files;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.ui.IMemento;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;

public class WorkspaceSnapshot {

    private final File file;
    private final Map<String, WorkingSetProxy> workingSets = new LinkedHashMap<>();

    WorkspaceSnapshot(File file) {
        this.file = file;
        if (file.isFile()) {
            try (Reader reader = Files.newBufferedReader(file.toPath())) {
                for (IMemento child : XMLMemento.createReadRoot(reader).getChildren("workingSet")) {
                    WorkingSetProxy proxy = new WorkingSetProxy(child.getString("name"));
                    proxy.loadState(child);
                    workingSets.put(child.getString("name"), proxy);
                }
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            } catch (WorkbenchException e) {
                throw new IllegalStateException("Cannot read " + file, e);
            }
        }
    }

    /** the saved configurations of a working set, null when it has none */
    IWorkingSetProxy getSavedWorkingSet(String name) {
        return workingSets.get(name);
    }

    /** null when the workbench has no working set of that name */
    public IWorkingSetProxy.ISnapshot getWorkingSet(String name) {
        if (PlatformUI.getWorkbench().getWorkingSetManager().getWorkingSet(name) == null) {
            return null;
        }
        return workingSets.computeIfAbsent(name, WorkingSetProxy::new);
    }

    public void save() {
        XMLMemento root = XMLMemento.createWriteRoot("workingSetConfigurations");
        for (WorkingSetProxy proxy : workingSets.values()) {
            proxy.saveState(root.createChild("workingSet"));
        }
        file.getParentFile().mkdirs();
        try (Writer writer = Files.newBufferedWriter(file.toPath())) {
            root.save(writer);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
