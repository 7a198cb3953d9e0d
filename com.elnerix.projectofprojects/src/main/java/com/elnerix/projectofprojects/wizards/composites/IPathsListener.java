package com.elnerix.projectofprojects.wizards.composites;

/**
 * This interface must be implemented by the classes which want to listen
 * events of {@link PathsComposite}
 * 
 *
 */
public interface IPathsListener {

	/**
	 * Path changed event fired.
	 * 
	 * @param event event object containing a type of changed path 
	 * and new path value
	 */
	public void pathChanged(PathChangedEvent event);
}
