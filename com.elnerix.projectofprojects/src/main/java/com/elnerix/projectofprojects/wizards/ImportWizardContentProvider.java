/*
 * Supplies the structure of the import tree from description objects. A workspace description's
 * working set descriptions form the top level, with their project descriptions beneath.
 * getElements and getChildren share the same mapping. Unlike the export provider, getParent maps a
 * project description to its parent. hasChildren is true only for non-empty arrays, and any other
 * element type yields null children.
 */
package com.elnerix.projectofprojects.wizards;

import com.elnerix.projectofprojects.model.ProjectDescription;
import com.elnerix.projectofprojects.model.WorkingsetDescription;
import com.elnerix.projectofprojects.model.WorkspaceDescription;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

/**
 * Tree content provider that provides appropriate children for tree method
 * invocations <code>getChildren(Object)</code>. Returns null for elements
 * other than a workspace description or a working set description.
 */
public class ImportWizardContentProvider implements ITreeContentProvider {

	@Override
	public Object[] getElements(Object element) {
		// The input is expected to be a WorkspaceDescription. Any other input gives null rather
		// than an empty array.
		if (element instanceof WorkspaceDescription) {
			return ((WorkspaceDescription) element).getWorkingsetDescriptions();
		} else if (element instanceof WorkingsetDescription) {
			return ((WorkingsetDescription) element).getProjectDescriptions();
		}
		return null;
	}

	@Override
	public Object[] getChildren(Object element) {
		if (element instanceof WorkspaceDescription) {
			return ((WorkspaceDescription) element).getWorkingsetDescriptions();
		} else if (element instanceof WorkingsetDescription) {
			return ((WorkingsetDescription) element).getProjectDescriptions();
		}
		return null;
	}

	@Override
	public Object getParent(Object element) {
		// Only project descriptions report a parent. Working set descriptions return null, which
		// treats them as top-level items.
		if (element instanceof ProjectDescription) {
			return ((ProjectDescription) element).getParent();
		}
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		if (element instanceof WorkspaceDescription) {
			// An empty working set description is shown as a leaf without an expand arrow.
			if (((WorkspaceDescription) element).getWorkingsetDescriptions().length > 0)
				return true;
			else
				return false;
		} else if (element instanceof WorkingsetDescription) {
			if (((WorkingsetDescription) element).getProjectDescriptions().length > 0)
				return true;
			else
				return false;
		}
		return false;
	}

	@Override
	public void dispose() {

	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {

	}

}
