/*
 * Builds the export page: a checkbox tree of working sets and projects, Select All and Deselect
 * All buttons, and a paths composite that reports the destination file, base folder and overwrite
 * flag through pathChanged. Checking a working set sets its whole subtree, and toggling a project
 * recomputes its parent's checked and grayed state. After each change, validateForm decides
 * whether the page is complete. A missing selection, file or base folder blocks Finish with an
 * error, while paths that cannot be made relative only raise a warning. ExportWizard reads the
 * getters when the wizard finishes.
 */
package com.elnerix.projectofprojects.wizards;

import com.elnerix.projectofprojects.model.Project;
import com.elnerix.projectofprojects.model.Workingset;
import com.elnerix.projectofprojects.model.Workspace;
import com.elnerix.projectofprojects.wizards.composites.IPathsListener;
import com.elnerix.projectofprojects.wizards.composites.PathChangedEvent;
import com.elnerix.projectofprojects.wizards.composites.PathsComposite;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IMessageProvider;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;

/**
 * This is the Export Wizard page class implementation.
 * 
 */
public class ExportWizardPage extends WizardPage implements IPathsListener {

	/**
	 * Created in createControl. getSelectedItems, and therefore validateForm, need it to exist.
	 */
	private CheckboxTreeViewer viewer;
	/**
	 * Built once per page and used both as the tree input and as the source of working sets for
	 * select-all.
	 */
	private Workspace workspace;

	/**
	 * Together with the base folder path, this stays null until the first pathChanged.
	 * validateForm treats null the same as an empty string.
	 */
	private String exportPath;
	private String baseFolderPath;
	private boolean overwriteWithoutWarning;

	public ExportWizardPage() {
		super("Export Working Sets Wizard");
		setTitle("Export Working Sets");
		setDescription("Export Working Sets to the local file system.");
		workspace = new Workspace();
		overwriteWithoutWarning = false;
	}

	@Override
	public void createControl(Composite parent) {

		// FormLayout stacks three parts: the paths composite on the bottom edge, the buttons just
		// above it, and the tree filling the space above the buttons.
		Composite topContainer = new Composite(parent, SWT.NONE);
		topContainer.setLayout(new FormLayout());

		Composite treeContainer = new Composite(topContainer, SWT.NONE);
		treeContainer.setLayout(new FillLayout());

		viewer = new CheckboxTreeViewer(treeContainer);
		viewer.addCheckStateListener(new ICheckStateListener() {

			@Override
			public void checkStateChanged(CheckStateChangedEvent event) {
				// Propagates the check state before validating, because validation reads the
				// viewer's checked elements.
				updateCheckboxState(event.getElement(), event.getChecked());
				validateForm();
			}
		});
		viewer.setLabelProvider(new ExportWizardLabelProvider());
		viewer.setContentProvider(new ExportWizardContentProvider());
		// Set after both providers, since the viewer asks the content provider for the top-level
		// working sets when it gets its input.
		viewer.setInput(workspace);

		Composite buttonContainer = new Composite(topContainer, SWT.NONE);
		FillLayout bfl = new FillLayout();
		bfl.spacing = 5;
		buttonContainer.setLayout(bfl);

		Button selectAll = new Button(buttonContainer, SWT.PUSH);
		selectAll.setText("Select All");
		selectAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateAllCheckboxesState(true);
				validateForm();
			}
		});

		Button deselectAll = new Button(buttonContainer, SWT.PUSH);
		deselectAll.setText("Deselect All");
		deselectAll.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				updateAllCheckboxesState(false);
				validateForm();
			}
		});

		PathsComposite pathsComposite = new PathsComposite(topContainer,
				SWT.NONE);
		pathsComposite.addPathsListener(this);

		FormData fd = new FormData();
		fd.top = new FormAttachment(0, 0);
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		// The -5 offset leaves a 5-pixel gap between the tree and the buttons.
		fd.bottom = new FormAttachment(buttonContainer, -5);
		treeContainer.setLayoutData(fd);

		fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.bottom = new FormAttachment(pathsComposite, 0);
		buttonContainer.setLayoutData(fd);

		fd = new FormData();
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		fd.bottom = new FormAttachment(100, 0);
		pathsComposite.setLayoutData(fd);

		topContainer.pack();
		// Runs after setInput so the working sets exist in the tree, and the page opens with
		// everything checked.
		updateAllCheckboxesState(true);
		setControl(topContainer);
		// Reports the initial state: with everything checked, the first message is about the
		// missing destination file.
		validateForm();
	}

	/**
	 * Updates parent/children state basing on passed value.
	 * 
	 * @param element
	 *            the element to be updated.
	 * @param state
	 *            set checked or uncheck.
	 */
	protected void updateCheckboxState(Object element, boolean state) {
		// Every child of a working set now matches it, so the parent is never left grayed.
		if (element instanceof Workingset) {
			viewer.setSubtreeChecked(element, state);
			viewer.setGrayed(element, false);

		} else if (element instanceof Project) {
			Project child = (Project) element;

			// Counts the checked projects among the siblings. For example, with 3 projects: 0
			// checked leaves the parent unchecked, 3 checked makes it checked, and 1 checked makes
			// it checked and grayed.
			Project[] projects = child.getParent().getProjects();
			int checked = 0;

			for (int i = 0; i < projects.length; i++) {
				if (viewer.getChecked(projects[i]))
					checked++;
			}

			if (checked == 0) {
				viewer.setChecked(child.getParent(), false);
				viewer.setGrayed(child.getParent(), false);
			} else if (checked == projects.length) {
				viewer.setChecked(child.getParent(), true);
				viewer.setGrayed(child.getParent(), false);
			} else {
				// A grayed parent is still checked, so it remains in getCheckedElements and counts
				// as a selection.
				viewer.setChecked(child.getParent(), true);
				viewer.setGrayed(child.getParent(), true);
			}
		}
	}

	/**
	 * Updates all elements state basing on passed value.
	 * 
	 * @param state
	 *            set checked or uncheck.
	 */
	protected void updateAllCheckboxesState(boolean state) {
		// Sets both the working set and its subtree, and clears gray, because the whole tree ends
		// up uniform.
		Workingset[] children = workspace.getWorkingsets();
		for (Workingset child : children) {
			viewer.setChecked(child, state);
			viewer.setSubtreeChecked(child, state);
			viewer.setGrayed(child, false);
		}
	}

	/**
	 * Returns working sets and projects mixed together, grayed working sets included.
	 */
	public Object[] getSelectedItems() {
		return viewer.getCheckedElements();
	}

	public boolean overwriteWithoutWarning() {
		return overwriteWithoutWarning;
	}

	public String getExportPath() {
		return exportPath;
	}

	public String getBaseFolderPath() {
		return baseFolderPath;
	}

	@Override
	public void pathChanged(PathChangedEvent evt) {
		// Copies all three values on each event and revalidates, so the page always reflects the
		// composite's latest state.
		exportPath = evt.getExportPath();
		baseFolderPath = evt.getBaseFolderPath();
		overwriteWithoutWarning = evt.overwriteWithoutWarning();
		validateForm();
	}

	private void validateForm() {
		// The first failing check wins. Missing input leaves the page incomplete, but the
		// relative-path checks still allow Finish and only warn.
		if (getSelectedItems().length == 0) {
			setPageComplete(false);
			setErrorMessage("Select one or more Working Sets");
			setMessage(null);
		} else if (exportPath == null || exportPath.length() == 0) {
			setPageComplete(false);
			setErrorMessage("Select destination file");
			setMessage(null);
		} else if (baseFolderPath == null || baseFolderPath.length() == 0) {
			setPageComplete(false);
			setErrorMessage("Select relative path");
			setMessage(null);
		} else if (!canXmlBeRelative(exportPath, baseFolderPath)) {
			setPageComplete(true);
			setErrorMessage(null);
			setMessage(exportPath + " cannot be relative to " + baseFolderPath,
					IMessageProvider.WARNING);
		} else if (!canBaseFolderBeRelativeToProjects(baseFolderPath)) {
			setPageComplete(true);
			setErrorMessage(null);
			setMessage(baseFolderPath
					+ " cannot be relative to the following project(s) location: "
					+ projectsThatCannotBeRelativeToBaseFolder(baseFolderPath),
					IMessageProvider.WARNING);
		} else {
			setPageComplete(true);
			setErrorMessage(null);
			setMessage(null);
		}
	}

	/*
	 * Verifies if new xml file can be relative to base folder. xmlPath
	 * represents path to the file where selected working sets will be exported.
	 * basefolderPath represents the base folder path. Returns false
	 * when relative path cannot be made.
	 */
	private boolean canXmlBeRelative(String xmlPath, String basefolderPath) {
		IPath root = new Path(xmlPath);
		IPath base = new Path(basefolderPath);

		// IPath.makeRelativeTo returns this path unchanged when the devices differ. For example, a
		// file on D: with a base on C: stays absolute, which signals failure.
		IPath relativePath = root.makeRelativeTo(base);
		if (relativePath.isAbsolute()) {
			return false;
		}
		return true;
	}

	/*
	 * Verifies if all selected projects' locations can be made relative to the
	 * base folder. Returns false if a relative path cannot be made.
	 */
	private boolean canBaseFolderBeRelativeToProjects(String basefolderPath) {
		IPath base = new Path(basefolderPath);
		IPath relativePath;

		// Checks only checked Project elements and stops at the first one whose location stays
		// absolute relative to the base.
		for (Project project : getSelectedProjects()) {
			relativePath = project.getLocationRelativeTo(base);

			if (relativePath.isAbsolute()) {
				return false;
			}
		}
		return true;
	}

	/*
	 * Returns answer to question which selected project(s) cannot be relative
	 * to base folder.
	 */
	private String projectsThatCannotBeRelativeToBaseFolder(
			String basefolderPath) {
		IPath base = new Path(basefolderPath);
		StringBuilder sb = new StringBuilder();
		IPath relativePath;

		// Collects the names as "A, B, ". The last comma and the space after it are then removed,
		// giving "A, B".
		for (Project project : getSelectedProjects()) {
			relativePath = project.getLocationRelativeTo(base);

			if (relativePath.isAbsolute()) {
				sb.append(project.getName());
				sb.append(", ");
			}
		}

		// drop the trailing separator
		int index = sb.lastIndexOf(",");
		// When no project fails, the builder is empty, no comma is found, and an empty string is
		// returned.
		if (index != -1) {
			try {
				sb.delete(index, index + 2);
			} catch (Exception e) {
			}
		}

		return sb.toString();
	}

	/*
	 * Returns a list of selected projects.
	 */
	private List<Project> getSelectedProjects() {
		// Keeps only Project instances from the checked elements, so working sets are skipped.
		List<Project> selectedProjects = new LinkedList<Project>();
		for (Object element : getSelectedItems()) {
			if (element instanceof Project) {
				selectedProjects.add((Project) element);
			}
		}
		return selectedProjects;
	}
}
