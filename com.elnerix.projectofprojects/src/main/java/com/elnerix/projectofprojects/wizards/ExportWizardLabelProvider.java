package com.elnerix.projectofprojects.wizards;

import com.elnerix.projectofprojects.model.Project;
import com.elnerix.projectofprojects.model.Workingset;

import org.eclipse.jface.viewers.LabelProvider;

/**
 * Label provider of the export tree: a Working Set and a Project are shown by
 * their names.
 */
public class ExportWizardLabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		if (element instanceof Workingset) {
			return ((Workingset) element).getName();
		} else if (element instanceof Project) {
			return ((Project) element).getName();
		}
		return super.getText(element);
	}
}
