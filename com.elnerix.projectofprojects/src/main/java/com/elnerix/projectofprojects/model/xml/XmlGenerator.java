package com.elnerix.projectofprojects.model.xml;

import com.elnerix.projectofprojects.model.Project;
import com.elnerix.projectofprojects.model.Workingset;

import java.io.IOException;
import java.io.StringWriter;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * Class is responsible for exporting the workspace model to XML file.
 *  
 *
 */
public class XmlGenerator {
	
	/**
	 * @param baseFolder a path from which the relative paths of projects
	 * will be taken.
	 * @param selectedItems
	 * @return XML representation of workspace state as string or null
	 * if the XML could not be written
	 * 
	 */
	public String generateXML(String baseFolder, Object[] selectedItems){
		IPath basePath = new Path(baseFolder);
		// The projects come out sorted by name. Working sets keep the order they had in the
		// selection.
		Project[] projects = filterProjects(selectedItems);
		Workingset[] workingsets = filterWorkingsets(selectedItems);
		
		Document document = DocumentHelper.createDocument();
		Element root = document.addElement(XmlTagsDefinitions.ROOT);
		
		// root namespace
		root.add(new Namespace("xsi", "http://www.w3.org/2001/XMLSchema-instance"));
		// root attribute (workingsets.xsd)
		//TODO: Externalize
		root.addAttribute("xsi:noNamespaceSchemaLocation", "workingsets.xsd"); 

		//projects
		Element projectsElement = createProjectsElement(projects, basePath);
		root.add(projectsElement);
		
		//workingsets
		Element workingsetsElement = createWorkingsetsElement(workingsets);
		root.add(workingsetsElement);
		
		//cdtconfigurations
		Element cdtConfigurationsElement = createCdtConfigurationsElement(workingsets);
		root.add(cdtConfigurationsElement);
		
		StringWriter stringWriter = new StringWriter();
		OutputFormat format = OutputFormat.createPrettyPrint();
		XMLWriter writer = new XMLWriter(stringWriter, format);
		try {
			writer.write(document);
			writer.close();
			// The buffer is only read after close, so nothing is left unflushed in the writer.
			return stringWriter.getBuffer().toString();
		} catch (IOException e) {
			return null;
		}
	}
	
	/**
	 * Helper that extracts Project objects from input array of mixed objects and
	 * sorts them by names.
	 * @param allItems list of mixed objects that contains Project instances
	 * 
	 * @return Array of projects, empty if the allItems array contains
	 * no Project instance.
	 */
	private Project[] filterProjects(Object[] allItems) {
		// The TreeMap sorts by name. If two Project items have the same name, the later one
		// replaces the earlier one.
		Map<String, Project> map = new TreeMap<String, Project>();
		for (Object item : allItems) {
			if (item instanceof Project) {
				map.put(((Project) item).getName(), (Project) item);
			}
		}
		return map.values().toArray(new Project[map.size()]);
	}
	
	/**
	 * Helper that extracts Workingset objects from input array of mixed objects
	 * @param allItems list of mixed objects that contains Workingset instances
	 * @return array of workingsets, empty if the allItems array contains no
	 * Workingset instance.
	 */
	private Workingset[] filterWorkingsets(Object[] allItems) {
		List<Workingset> workingsets = new LinkedList<Workingset>();
		for (Object item : allItems) {
			if (item instanceof Workingset) {
				workingsets.add((Workingset)item);
			}
		}
		return workingsets.toArray(new Workingset[workingsets.size()]);
	}
	
	
	/**
	 * Creates part of XML file dedicated to export of selected projects.
	 * @param projects
	 * @param basePath
	 * 
	 * @return Dom4J element with all selected project or empty &lt;projects/&gt;
	 * element
	 */
	private Element createProjectsElement(Project[] projects, IPath basePath) {
		
		// root element <projects ...>
		Element projectsElement = DocumentHelper.createElement(XmlTagsDefinitions.PROJECTS);
		for (Project project : projects) {
			// <project>, a item
			Element projectElement = DocumentHelper.createElement(XmlTagsDefinitions.PROJECT);	
			
			// project name
			Element nameElement = DocumentHelper.createElement(XmlTagsDefinitions.PROJECT_NAME);
			nameElement.setText(project.getName());
			projectElement.add(nameElement);
			
			// path element
			Element pathElement = DocumentHelper.createElement(XmlTagsDefinitions.PROJECT_PATH);
			// This path is relative to the base folder. The parser resolves it against its own
			// base folder when it checks .project.
			pathElement.setText(project.getLocationRelativeTo(basePath).toOSString());
			projectElement.add(pathElement);
			
			// open element
			Element openElement = DocumentHelper.createElement(XmlTagsDefinitions.PROJECT_OPENED);
			openElement.setText(Boolean.toString(project.isOpen()));
			projectElement.add(openElement);
			
			// reference(s)
			for (String reference : project.getReferencedProjectsNames()) {
				Element referenceElement = DocumentHelper.createElement(XmlTagsDefinitions.REFERENCED_PROJECT);
				referenceElement.setText(reference);
				projectElement.add(referenceElement);
			}
			
			// active config
			if (project.isOpen()) {
				Element activeConfigElement = DocumentHelper.createElement(XmlTagsDefinitions.PROJECT_ACTIVE_CONFIG);
				String activeConfigName = project.getActiveConfiguration();
				if (activeConfigName != null) {
					activeConfigElement.setText(activeConfigName);
				}
				projectElement.add(activeConfigElement);
			}
			
			// build references
			Map<String, String> buildReferenceFlagMap = project.getBuildReferenceFlagForConfigurations();
			for (Map.Entry<String, String> entry : buildReferenceFlagMap.entrySet()) {
				Element buildReferencesElement = DocumentHelper.createElement(XmlTagsDefinitions.BUILD_REFERENCES);
				buildReferencesElement.addAttribute(XmlTagsDefinitions.BUILD_REFERENCES_CONFIG_ATTR, entry.getKey());
				// Flag values are written as given. On import, only "true" or "false" (any case)
				// are accepted, and any other value is dropped.
				buildReferencesElement.setText(entry.getValue());
				projectElement.add(buildReferencesElement);
			}
			
			projectsElement.add(projectElement);
		}
		
		return projectsElement;
	}
	
	/**
	 * Creates part of XML file containing exports of selected workingsets
	 * @param workingsets
	 * @return Dom4J element with the export of selected workingsets or
	 * empty &lt;workingsets/&gt; element
	 */
	private Element createWorkingsetsElement(Workingset[] workingsets) {
		Element workingsetsElement = DocumentHelper.createElement(XmlTagsDefinitions.WORKINGSETS);
		for (Workingset workingset : workingsets) {
			try {
				// A working set whose XML is null or does not parse is left out without a trace,
				// and the rest are still exported.
				Document workingsetDocument = DocumentHelper.parseText(workingset.getXmlRepresentation());
				// The parsed root is moved into this element, so each working set keeps its own
				// markup unchanged.
				workingsetsElement.add(workingsetDocument.getRootElement());
			} catch (DocumentException e) {
				// skip it and continue to next workingset
			} catch (NullPointerException e) {
				//skip it
			}
		}
		return workingsetsElement;
	}
	
	/**
	 * Creates part of XML file containing export of selected cDT workingsets
	 * @param workingsets
	 * @return Dom4J element with the export of selected cDT workingsets or
	 *  empty &lt;cdtconfigurations&gt; element
	 */
	@SuppressWarnings("unchecked")
    private Element createCdtConfigurationsElement(Workingset[] workingsets) {
		Element cdtConfigurationsElement = DocumentHelper.createElement(XmlTagsDefinitions.CDT_CONFIGURATIONS);
		for (Workingset workingset : workingsets) {
			// Only working sets that have a proxy get a CDT configuration part.
			if (workingset.hasProxy()) {
				try {
					Document cdtConfigurationDocument = DocumentHelper.parseText(workingset.getCdtXmlRepresentation());
					List<Element> configElements = cdtConfigurationDocument.getRootElement().elements(XmlTagsDefinitions.CDT_CONFIG);
					for (Element configElement : configElements) {
						List<Element> projectElements = configElement.elements(XmlTagsDefinitions.CDT_PROJECT);
						for (Element projectElement : projectElements) {
							// Each configuration id that can be resolved also gets a readable
							// configName attribute. Ids that cannot be resolved stay without one.
							String id = projectElement.attributeValue(XmlTagsDefinitions.CDT_CONFIG_ATTR);
							String configName = null;
							if (id != null) {
								configName = workingset.resolveDescriptionId(id);
							}
							if (configName != null) {
								projectElement.addAttribute(XmlTagsDefinitions.CDT_CONFIG_NAME_ATTR, configName);
							}
						}
					}
					
					// The root is attached only after every config element has been annotated. A
					// parse failure drops the whole working set from this part.
					cdtConfigurationsElement.add(cdtConfigurationDocument.getRootElement());
				} catch (DocumentException e) {
					// skip it and continue to next workingset
				} catch (NullPointerException e) {
					//skip it
				}
			}
		}
		return cdtConfigurationsElement;
	}
	
}
