package com.elnerix.projectofprojects.model.xml;

/**
 * Helper class that contains definitions of XML tags used in workingsets.xsd.
 * TODO: Make the xsd flexible enough to be usable independent to the namespace prefix. 
 * 
 *
 */
public class XmlTagsDefinitions {
	
	// ROOT
	public final static String ROOT = "workspace";
	
	// PROJECTS
	static final String PROJECTS = "projects";
	/**
	 * "project" is also the value of CDT_PROJECT, but each tag is looked up only under its own
	 * parent, so the two do not clash.
	 */
	static final String PROJECT = "project";
	static final String PROJECT_NAME = "name";
	static final String PROJECT_PATH = "path";
	static final String PROJECT_OPENED = "open";
	static final String REFERENCED_PROJECT = "reference";
	static final String PROJECT_ACTIVE_CONFIG = "activeconfig";
	
	static final String BUILD_REFERENCES = "buildreferences";
	/**
	 * The generator writes and the parser reads with these same constants, so renaming one here
	 * changes both sides.
	 */
	static final String BUILD_REFERENCES_CONFIG_ATTR = "config";
	
	// WORKINGSETS
	static final String WORKINGSETS = "workingsets";

	public final static String CDT_CONFIGURATIONS = "cdtconfigurations";
	public final static String CDT_CONFIG = "config";
	public final static String CDT_NAME_ATTR = "name";
	/**
	 * "config" names both the config element and this attribute on project elements inside it.
	 */
	public final static String CDT_CONFIG_ATTR = "config";
	public final static String CDT_CONFIG_NAME_ATTR = "configName";
	public final static String CDT_PROJECT = "project";
	public final static String CDT_PROJECT_NAME_ATTR = "name";
}
