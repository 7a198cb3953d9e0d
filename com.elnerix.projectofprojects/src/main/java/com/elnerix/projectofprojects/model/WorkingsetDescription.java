/*
 * Describes a working set loaded from XML: its name, its project descriptions, the Eclipse working
 * set memento parsed from the constructor's xml, and an optional CDT memento. On construction the
 * memento's "id" attribute is overwritten with a new id. updateCdtMementoIds rewrites the
 * configuration ids in the CDT memento to the ids of same-named project configurations in the
 * current workspace, and does nothing unless createCdtMemento has first been given non-null xml.
 */
package com.elnerix.projectofprojects.model;

import com.elnerix.projectofprojects.model.xml.XmlTagsDefinitions;

import java.io.StringReader;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.eclipse.ui.IMemento;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.XMLMemento;

/**
 * Description of Workingset.
 * 
 */
public class WorkingsetDescription {
    private String name;
    private List<ProjectDescription> projects;
    private IMemento memento;
    private IMemento cdtMemento;
    private boolean exists;
    /**
     * Shared by all instances and incremented once for each id produced.
     */
    private static int counter = 0;
    
    /**
     * Constructor
     * 
     * @param name
     *            workset name
     * @param xml
     *            xml containing Eclipse workspace memento
     */
    public WorkingsetDescription(String name, String xml) throws WorkbenchException {
        this.name = name;
        projects = new LinkedList<ProjectDescription>();
        StringReader reader = new StringReader(xml);
        memento = XMLMemento.createReadRoot(reader);
        updateWorkingSetId(memento);

    }
    
    public String getName() {
        return name;
    }
    
    public ProjectDescription[] getProjectDescriptions() {
        // Returns a name-sorted array with one entry per name, the last one added winning. The
        // stored list keeps any duplicates.
        return filterProjects(projects);
    }
    
    /**
     * Add project description
     * 
     * @param project
     */
    public void addProjectDescription(ProjectDescription project) {
        projects.add(project);
    }

    public IMemento getMemento() {
        return memento;
    }

    public void updateCdtMementoIds() {
        // The translator takes a new snapshot of the workspace configurations on every call, even
        // when there is no CDT memento.
        ConfigurationNameTranslator translator = new ConfigurationNameTranslator();
        
        if (cdtMemento != null) {
            for (IMemento config:cdtMemento.getChildren(XmlTagsDefinitions.CDT_CONFIG)) {
                for (IMemento project:config.getChildren(XmlTagsDefinitions.CDT_PROJECT)) {
                    String projectName = project.getString(XmlTagsDefinitions.CDT_PROJECT_NAME_ATTR);
                    String configName = project.getString(XmlTagsDefinitions.CDT_CONFIG_NAME_ATTR);
                    // A project entry that lacks either name attribute, or whose project or
                    // configuration is not in the workspace, keeps its existing id.
                    if (projectName != null && configName != null) {
                        String id = translator.getId(projectName, configName); 
                        if (id != null) {
                            project.putString(XmlTagsDefinitions.CDT_CONFIG_ATTR, id);
                        }
                    }
                }
            }
        }
    }
    
    public IMemento getCdtMemento() {
        return cdtMemento;
    }

    public void createCdtMemento(String xml) throws WorkbenchException {
        // Null xml leaves any previously created CDT memento unchanged.
        if (xml != null) {
            StringReader reader = new StringReader(xml);
            cdtMemento = XMLMemento.createReadRoot(reader);
        }
    }

    public boolean exists() {
        return exists;
    }
    
    public void setExists(boolean exists) {
        this.exists = exists;
    }
    
    public boolean containsReadOnlyProject() {
        // Scans the raw list, so a read-only duplicate that getProjectDescriptions would hide
        // still counts.
        for (ProjectDescription project:projects) {
            if (project.isReadOnly()) {
                return true;
            }
        }
        
        return false;
    }
    
    private ProjectDescription[] filterProjects(List<ProjectDescription> unfiltered) {
        Map<String, ProjectDescription> filtered = new TreeMap<String, ProjectDescription>();
        for (ProjectDescription project : unfiltered) {
            filtered.put(project.getName(), project);
        }
        return filtered.values().toArray(new ProjectDescription[filtered.size()]);
    }

    private void updateWorkingSetId(IMemento memento) {
        if (memento != null) {
            // The id is the current time in milliseconds, an underscore and the counter, as in
            // <millis>_4. The counter keeps ids created within the same millisecond distinct.
            String newId = new StringBuilder(Long
                    .toString(System.currentTimeMillis())).append("_").append(
                    counter++).toString();
            try {
                // If putString fails, the exception is swallowed and the memento keeps its
                // original id.
                memento.putString("id", newId);
            } catch (Exception e) {
            }
        }
    }
}
