/*
 * Runs a whole import from a set of selected items. The items are split into project descriptions,
 * with one kept per name, and working set descriptions, and then six subtasks run in a fixed order
 * and share one ErrorLogger. Projects are created before dependencies are restored, because
 * RestoreDependenciesTask logs an error for any project that is missing. Working sets are added
 * before CDT configurations are imported, because that step finds working sets by name. Callers
 * read getErrors or errorsOccurred after run.
 */
package com.elnerix.projectofprojects.model.tasks;

import com.elnerix.projectofprojects.model.ProjectDescription;
import com.elnerix.projectofprojects.model.WorkingsetDescription;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class ImportTask implements IRunnableWithProgress {

    private ProjectDescription[] uniqueProjectDescriptions;

    private WorkingsetDescription[] workingsetDescriptions;

    private IPath basePath;

    private String baseDirectory;

    private ErrorLogger errorLogger;

    /**
     * basePath stays null when the directory does not exist, which makes isCorrect false and run
     * log an error instead of importing.
     */
    public ImportTask(Object[] items, String baseDirectory) {

        this.baseDirectory = baseDirectory;
        this.errorLogger = new ErrorLogger();

        // Process description to get WorkingSets and projects
        uniqueProjectDescriptions = getUniqueProjects(items);
        workingsetDescriptions = getWorkingsetDescriptions(items);

        if (directoryExists(baseDirectory)) {
            basePath = new Path(baseDirectory);
        }
    }

    @Override
    public void run(IProgressMonitor monitor) throws InvocationTargetException,
            InterruptedException {

        if (isCorrect()) {
            // The 100 units are split 40/20/5/5/10/20 among the six subtasks, in the order they
            // run below.
            SubMonitor sub = SubMonitor.convert(monitor, 100);

            ImportProjectsTask importProjectsTask = new ImportProjectsTask(
                    uniqueProjectDescriptions, basePath, errorLogger);
            RestoreDependenciesTask restoreDependenciesTask = new RestoreDependenciesTask(
                    uniqueProjectDescriptions, errorLogger);
            ImportWorkingsetsTask importWorkingsetsTask = new ImportWorkingsetsTask(
                    workingsetDescriptions, errorLogger);
            ImportCdtConfigurationsTask importCdtConfigurationsTask = new ImportCdtConfigurationsTask(
                    workingsetDescriptions, errorLogger);
            SetActiveConfigurationsTask setActiveConfigurationsTask = new SetActiveConfigurationsTask(
                    uniqueProjectDescriptions, errorLogger);
            SetBuildReferencesFlagsTask setBuildReferencesFlagsTask = new SetBuildReferencesFlagsTask(
                    uniqueProjectDescriptions, errorLogger);

            // Each subtask logs its failures instead of throwing, so later steps still run; an
            // InterruptedException from a subtask skips every step after it.
            importProjectsTask.run(sub.newChild(40));
            restoreDependenciesTask.run(sub.newChild(20));
            importWorkingsetsTask.run(sub.newChild(5));
            importCdtConfigurationsTask.run(sub.newChild(5));
            setActiveConfigurationsTask.run(sub.newChild(10));
            setBuildReferencesFlagsTask.run(sub.newChild(20));

        } else {
            errorLogger.addError("Directory " + baseDirectory
                    + " does not exist");
        }

    }

    public boolean isCorrect() {
        // Requires an existing base directory and at least one working set among the items;
        // project descriptions alone are not enough.
        if (basePath != null && workingsetDescriptions.length > 0) {
            return true;
        }
        return false;
    }

    public String[] getErrors() {
        return errorLogger.getErrors();
    }

    public boolean errorsOccurred() {
        return errorLogger.errorsOccurred();
    }

    /**
     * Descriptions are keyed by name, so a later duplicate replaces an earlier one; for example,
     * two items named core give one description, the last one. The result follows HashMap order,
     * not input order.
     */
    private ProjectDescription[] getUniqueProjects(Object[] items) {

        Map<String, ProjectDescription> map = new HashMap<String, ProjectDescription>();

        for (Object o : items) {
            if (o instanceof ProjectDescription) {
                map.put(((ProjectDescription) o).getName(),
                        (ProjectDescription) o);
            }
        }

        return map.values().toArray(new ProjectDescription[map.size()]);
    }

    /**
     * Keeps input order and keeps duplicates; items of any other type are ignored.
     */
    private WorkingsetDescription[] getWorkingsetDescriptions(Object[] items) {
        List<WorkingsetDescription> descriptions = new LinkedList<WorkingsetDescription>();

        for (Object o : items) {
            if (o instanceof WorkingsetDescription) {
                descriptions.add((WorkingsetDescription) o);
            }
        }
        return descriptions
                .toArray(new WorkingsetDescription[descriptions.size()]);
    }

    private boolean directoryExists(String path) {
        File file = new File(path);
        if (file.exists() && file.isDirectory()) {
            return true;
        }
        return false;
    }

}
