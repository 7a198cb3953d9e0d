/*
 * Supplies the structure of the export tree. The workspace's working sets form the top level, each
 * working set's projects sit beneath it, and projects are leaves. getElements and getChildren map
 * the same two element types, while hasChildren tests the lengths of those arrays. getParent gives
 * null for every element, so the tree only knows parents through the items it has expanded
 * downward.
 */
package com.elnerix.projectofprojects.wizards;

import com.elnerix.projectofprojects.model.Project;
import com.elnerix.projectofprojects.model.Workingset;
import com.elnerix.projectofprojects.model.Workspace;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Tree content provider that provides appropriate children for tree method
 * invocations <code>getChildren(Object)</code>. Returns null for elements
 * other than a workspace or a working set.
 */
public class ExportWizardContentProvider implements ITreeContentProvider {

	@Override
	public Object[] getChildren(Object element) {
		// A workspace yields its working sets and a working set yields its projects. Any other
		// element, including a Project, yields null.
		if (element instanceof Workspace) {
			return ((Workspace) element).getWorkingsets();
		} else if (element instanceof Workingset) {
			return ((Workingset) element).getProjects();
		}
		return null;
	}

	@Override
	public Object getParent(Object element) {
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		if (element instanceof Workspace) {
			// An empty working set is reported as a leaf, so the viewer shows no expand arrow for
			// it.
			if (((Workspace) element).getWorkingsets().length > 0)
				return true;
			else
				return false;
		} else if (element instanceof Workingset) {
			if (((Workingset) element).getProjects().length > 0)
				return true;
			else
				return false;
		} else if (element instanceof Project) {
			return false;
		}
		return false;
	}

	@Override
	public Object[] getElements(Object input) {
		// The page sets a Workspace as input, so the top level is that workspace's working sets.
		if (input instanceof Workspace) {
			return ((Workspace) input).getWorkingsets();
		} else if (input instanceof Workingset) {
			return ((Workingset) input).getProjects();
		}
		return null;
	}

	@Override
	public void dispose() {

	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

	}

}
