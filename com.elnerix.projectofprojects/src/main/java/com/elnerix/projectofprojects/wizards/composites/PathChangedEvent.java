package com.elnerix.projectofprojects.wizards.composites;

/**
 * Paths changed event. Fired when one of the path values is changed in
 * {@link PathsComposite}.
 * 
 *
 */
public class PathChangedEvent {

	/** Export path changed */
	public final static int EXPORT_PATH = 0x01;
	
	/** Base folder path changed */
	public final static int BASE_FOLDER_PATH = 0x02;
		
	/** Overwrite without warning flag changed */
	public final static int OVERWRITE_FLAG = 0x04;
	
	/**
	 * The type is a bit mask of the constants above; a browse for the export file can report
	 * EXPORT_PATH | BASE_FOLDER_PATH, so test bits with & rather than ==.
	 */
	private int type;
	private String exportPath;
	private String baseFolderPath;
	private boolean overwriteWithoutWarning;
	
	/**
	 * Every event carries all three current values, not only the changed one, so a listener can
	 * rebuild its whole state from any single event.
	 */
	public PathChangedEvent(int type, String exportPath, 
			String baseFolderPath, boolean overwriteWithoutWarning) {
		this.type = type;
		this.exportPath = exportPath;
		this.baseFolderPath = baseFolderPath;
		this.overwriteWithoutWarning = overwriteWithoutWarning;
	}
	
	/**
	 * Return the type of changed path value.
	 * 
	 * @return the type of changed path value
	 */
	public int getType() {
		return type;
	}
	
	/**
	 * Return the new export path value
	 * 
	 * @return export path value
	 */
	public String getExportPath() {
		return exportPath;
	}
	
	/**
	 * Return the new base folder path value
	 * 
	 * @return the new base folder path value
	 */
	public String getBaseFolderPath() {
		return baseFolderPath;
	}
	
	// True if file should be overwriten without warning
	public boolean overwriteWithoutWarning() {
		return overwriteWithoutWarning;
	}
}
