package com.elnerix.projectofprojects.model.xml;

import com.elnerix.projectofprojects.model.ProjectDescription;
import com.elnerix.projectofprojects.model.WorkingsetDescription;
import com.elnerix.projectofprojects.model.WorkspaceDescription;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Platform;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.xml.sax.EntityResolver;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Class responsible for processing content of serialized workspace.
 *
 */
public class XmlParser {

	private File baseFolder;
	
	/**
	 * Reads file, validates it and creates the description of exported workspace
	 * @param xmlFile path to XML file
	 * @param baseFolderPath a path which is used to calculate absolute location of imported projects.
	 * @return 
	 * @throws IOException 
	 * @throws DocumentException
	 * @throws WorkbenchException
	 * @throws SAXException
	 */
	public WorkspaceDescription getWorkspaceDescription(String xmlFile, String baseFolderPath) 
			throws IOException, DocumentException, WorkbenchException, SAXException {
		File file = new File(xmlFile);
		// The base folder is stored on the instance. Later steps need it to check .project files,
		// so the single-argument overload must not be called first on a fresh parser.
		this.baseFolder = new File(baseFolderPath);
		return getWorkspaceDescription(file);
	}
	
	/**
	 * Reads file, validates it and creates the description of exported workspace.
	 * @param file XML file
	 * @return
	 * @throws IOException
	 * @throws DocumentException
	 * @throws WorkbenchException
	 * @throws SAXException
	 */
	public WorkspaceDescription getWorkspaceDescription(File file) 
			throws IOException, DocumentException, WorkbenchException, SAXException {
		
		// Every external entity, whatever its id, resolves to the schema bundled with the plugin.
		// This keeps validation from fetching anything over the network. If the schema cannot be
		// opened, null lets the parser fall back to its default handling.
		EntityResolver resolver = new EntityResolver() {
			@Override
			public InputSource resolveEntity(String publicId, String systemId) {
				URL url = Platform.getBundle("com.elnerix.projectofprojects").getEntry("XSD/workingsets.xsd");
				try {
					return new InputSource(url.openStream());
				} catch (IOException e) {
					return null;
				}
			}
		};
		// The reader validates against the schema, so a file that breaks the schema fails here
		// with an exception before any model is built.
		SAXReader reader = new SAXReader(true);
		reader.setFeature("http://apache.org/xml/features/validation/schema", true);
		reader.setProperty("http://java.sun.com/xml/jaxp/properties/schemaLanguage", "http://www.w3.org/2001/XMLSchema");
		reader.setEntityResolver(resolver);
		Document document = reader.read(file);
		
		return parseWorkspace(document.getRootElement());
	}
	
	
	private WorkspaceDescription parseWorkspace(Element workspaceElement) throws WorkbenchException {
		
		WorkspaceDescription workspace = new WorkspaceDescription();
		
		// parse the <projects> element
		ProjectDescription[] projectDescriptions = parseProjects(workspaceElement.element(XmlTagsDefinitions.PROJECTS));
		
		
		// map representation of <projects>, this map is used for finding items when parsing <workingsets>
		Map<String, ProjectDescription> projectsMap = new HashMap<String, ProjectDescription>();
		for (ProjectDescription description : projectDescriptions) {
			// If two projects have the same name, the later one wins in this map.
			projectsMap.put(description.getName(), description);
		}
		
		// parse the <cdtconfigurations> element
		Element cdtWorkingsetsElement = workspaceElement.element(XmlTagsDefinitions.CDT_CONFIGURATIONS);
		Map<String, String> cdtWorkingsetsMap = parseCdtConfigurations(cdtWorkingsetsElement);
		
		// parse the <workingsets> element
		Element workingsetsElement = workspaceElement.element(XmlTagsDefinitions.WORKINGSETS);
		// The workingsets element is used without a null check, so it must be present in the file.
		for (Object object : workingsetsElement.elements("workingSet")) {
			if (!(object instanceof Element)) {
				continue;
			}
			Element workingsetElement = (Element)object;
			String workingsetName = workingsetElement.attributeValue("name");
			WorkingsetDescription workingset = new WorkingsetDescription(workingsetName, workingsetElement.asXML());
			// The argument is null when the file has no CDT data for this working set.
			workingset.createCdtMemento(cdtWorkingsetsMap.get(workingsetName));
			
			for (Object item:workingsetElement.elements("item")) {
				if(!(item instanceof Element)) {
					continue;
				}
				Element projectElement = (Element)item;
				String projectPath = projectElement.attributeValue("path");
				String projectName = stripProjectPath(projectPath);
				if (projectName == null) {
					// skip items whose path does not name a project
					continue;
				}
				boolean projectExported = projectsMap.containsKey(projectName);
				
				ProjectDescription description;
				
				if (projectExported) {
					ProjectDescription original = projectsMap.get(projectName);
					// Each working set gets its own clone, so a project listed in several sets can
					// have its parent set to each of them without clashing.
					description = original.clone();
				} else {
					// A project listed in a working set but not exported still gets a bare
					// description with only its name and whether the workspace holds it.
					description = new ProjectDescription(projectName);
					description.setExists(projectExistsInWorkspace(projectName));
				}
				description.setParent(workingset);
				workingset.addProjectDescription(description);
			}
			
			workingset.setExists(workingsetExistsInWorkbench(workingsetName));
			workspace.addWorkingsetDescription(workingset);
		}
		
		
		return workspace;
	}
	
	private Map<String, String> parseCdtConfigurations(Element cdtConfigurationsElement) {
		Map<String, String> map = new HashMap<String, String>();
		if (cdtConfigurationsElement == null) {
			return map;
		} else {
			for (Object item : cdtConfigurationsElement.elements("workingSet")) {
				if (!(item instanceof Element)) {
					continue;
				}
				Element workingsetElement = (Element) item;
				String workingsetName = workingsetElement.attributeValue("name");
				map.put(workingsetName, workingsetElement.asXML());
			}
			return map;
		}
	}
	
	/**
	 * Helper method that checks whether the .project file of project with
	 * given location is missing or read only.
	 * @param projectRelativePath relative location of project configured in the
	 * exported file
	 * @return
	 */
	private boolean isDotProjectReadOnly(String projectRelativePath) {
		File dotProject = new File(baseFolder, projectRelativePath + File.separator + ".project");
		// A .project file that is missing counts as read-only too.
		if (dotProject.exists() && dotProject.canWrite()) {
			return false;
		}
		return true;
	}

	/**
	 * Processes path of item element and extracts name of the project
	 * @param projectPath value of the item's path attribute. The value should 
	 * start with '/' character followed immediately by project name. i.e. /ExampleProject
	 * @return project name or null if the project path is invalid
	 */
	private String stripProjectPath(String projectPath) {
		// The name must follow the leading '/' right away and runs to the next '/', so "/My-Proj/x"
		// gives "My-Proj" and "Proj/x" gives null.
		Pattern pattern = Pattern.compile("(?<=^/)[^/]+");
		Matcher matcher = pattern.matcher(projectPath);
		if (matcher.find()) {
			return matcher.group();
		}
		return null;
		
	}


	/**
	 * Parses information about projects exported
	 * @param projectsElement root element of &lt;projects&gt; part of the XML file
	 * @return
	 */
	@SuppressWarnings("unchecked")
	private ProjectDescription[] parseProjects(Element projectsElement) {
		List<ProjectDescription> projects = new LinkedList<ProjectDescription>();
		
		for (Object object : projectsElement.elements(XmlTagsDefinitions.PROJECT)) {
			if (!(object instanceof Element)) {
				continue;
			}
			Element projectElement = (Element)object;
			// The name, path and open elements are looked up without null checks, so every project
			// element must contain them.
			String name = projectElement.element(XmlTagsDefinitions.PROJECT_NAME).getText();
			ProjectDescription project = new ProjectDescription(name);
			String path = projectElement.element(XmlTagsDefinitions.PROJECT_PATH).getText();
			project.setPath(path);
			
			Element activeConfig = projectElement.element(XmlTagsDefinitions.PROJECT_ACTIVE_CONFIG);
			if (activeConfig != null) {
				project.setActiveConfiguration(activeConfig.getText());
			}
			
			String open = projectElement.element(XmlTagsDefinitions.PROJECT_OPENED).getText();
			project.setOpened(Boolean.parseBoolean(open));
			for (Object item : projectElement.elements(XmlTagsDefinitions.REFERENCED_PROJECT)) {
				if (!(item instanceof Element)) {
					continue;
				}
				Element referenceElement = (Element)item;
				project.addReferencedProject(referenceElement.getText());
			}
			for (Object item : projectElement.elements(XmlTagsDefinitions.BUILD_REFERENCES)) {
				if (!(item instanceof Element)) {
					continue;
				}
				Element buildReferencesElement = (Element)item;
				String configName = buildReferencesElement.attributeValue(XmlTagsDefinitions.BUILD_REFERENCES_CONFIG_ATTR);
				// Whitespace is trimmed before the check, so " TRUE " is accepted.
				String value = buildReferencesElement.getText().trim();
				if (configName != null && value != null
						&& configName.length() > 0
						&& ( value.equalsIgnoreCase("true") || value.equalsIgnoreCase("false"))) {
					Boolean flag = Boolean.parseBoolean(value);
					project.addBuildReferenceFlag(configName, flag);
				}
				
			}
			
			project.setExists(projectExistsInWorkspace(name));
			project.setReadOnly(isDotProjectReadOnly(path));
			projects.add(project);
		}
		return projects.toArray(new ProjectDescription[projects.size()]);
	}

	public boolean projectExistsInWorkspace(String projectName) {
		IProject project = ResourcesPlugin.getWorkspace().getRoot()
				.getProject(projectName);
		return project.exists();
	}

	
	private boolean workingsetExistsInWorkbench(String workingsetName) {
		IWorkingSet workingset = PlatformUI.getWorkbench().getWorkingSetManager().getWorkingSet(workingsetName);
		if (workingset != null) {
			return true;
		}
		return false;
	}
}
