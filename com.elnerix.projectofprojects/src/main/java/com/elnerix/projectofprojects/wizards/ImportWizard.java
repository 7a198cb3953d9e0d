/*
 * Imports the working sets and projects chosen on its page. performFinish builds an ImportTask
 * from the page's selection and base folder, and refuses with an error dialog when the task does
 * not report itself as correct. It then runs the task through the wizard container, forked and
 * cancelable, with a progress monitor. A failure or cancellation refreshes the page and keeps the
 * wizard open. Errors the task collects are shown afterwards, and the wizard still closes.
 */
package com.elnerix.projectofprojects.wizards;

import com.elnerix.projectofprojects.model.tasks.ImportTask;
import com.elnerix.projectofprojects.wizards.dialogs.ErrorDialog;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * This is the Import Wizard main class implementation. Entry point for the
 * Import Wizard,
 */
public class ImportWizard extends Wizard implements IImportWizard {

	private ImportWizardPage page;

	public ImportWizard() {
		// Required so the container shows a progress monitor for the task passed to run.
		setNeedsProgressMonitor(true);
	}

	@Override
	public boolean performFinish() {

		ImportTask task = new ImportTask(page.getSelectedItems(),
				page.getBaseFolderPath());

		if (task.isCorrect() == false) {
			MessageDialog.openError(Display.getCurrent().getActiveShell(),
					"Error occurred",
					"Wrong base path or no Working Set selected");
			return false;
		}

		try {
			// fork=true runs the task off the UI thread and cancelable=true enables Cancel.
			// Exceptions from the task arrive wrapped in InvocationTargetException, and
			// cancellation arrives as InterruptedException.
			getContainer().run(true, true, task);
		} catch (InvocationTargetException e) {
			MessageDialog.openError(getShell(), "Error occurred", e.getCause()
					.getMessage());
			page.refresh(); // during import ImportWizardPage can be modified.
			return false;
		} catch (InterruptedException e) {
			page.refresh(); // during import ImportWizardPage can be modified.
			return false;
		}

		// Errors reported here do not stop the wizard: after the dialog, true closes it.
		if (task.errorsOccurred()) {
			ErrorDialog dialog = new ErrorDialog(getShell(), task.getErrors());
			dialog.open();
		}

		return true;
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {

	}

	@Override
	public void addPages() {
		setWindowTitle("Import Working Sets and Projects");
		page = new ImportWizardPage();
		addPage(page);
	}

}
