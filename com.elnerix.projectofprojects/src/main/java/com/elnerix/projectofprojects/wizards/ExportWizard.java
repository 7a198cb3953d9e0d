/*
 * Exports the checked working sets and projects as an XML document to a local file. addPages
 * creates the single page, and performFinish reads the destination, the base folder, the overwrite
 * flag and the checked elements from that page. It builds the XML with the generator and writes
 * it, asking first before replacing an existing file unless the page says to overwrite silently.
 * Returning false from performFinish keeps the wizard open.
 */
package com.elnerix.projectofprojects.wizards;

import com.elnerix.projectofprojects.model.xml.XmlGenerator;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.ui.IExportWizard;
import org.eclipse.ui.IWorkbench;

/**
 * This is the Export Wizard main class implementation. Entry point for the
 * Export Wizard,
 */
public class ExportWizard extends Wizard implements IExportWizard {

	/**
	 * Assigned only in addPages, so performFinish relies on the pages having been added first.
	 */
	private ExportWizardPage page;
	private XmlGenerator generator;

	public ExportWizard() {
		generator = new XmlGenerator();
	}

	@Override
	public boolean performFinish() {
		boolean result = false;

		// Passes every checked tree element to the generator, which includes grayed, partly
		// selected working sets.
		String xml = generator.generateXML(page.getBaseFolderPath(),
				page.getSelectedItems());

		File file = new File(page.getExportPath());

		// make sure that it's not a folder path
		if (file.isDirectory()) {
			// Returns without a message, so the wizard simply stays open.
			return false;
		}

		try {
			// Three outcomes: a missing file is written, an existing file is written when the
			// overwrite flag is set, and otherwise the user is asked.
			if (file.exists() && !page.overwriteWithoutWarning()) {
				boolean confirm = MessageDialog.openQuestion(getShell(),
						"Overwrite file?",
						"Do you want to overwrite: "
								+ file.getAbsolutePath() + " ?");
				if (confirm) {
					saveFile(xml, file);
					result = true;
				} else {
					result = false;
				}
			} else {
				saveFile(xml, file);
				result = true;
			}

		} catch (IOException e) {
			// Any write failure is reported here and leaves the wizard open.
			MessageDialog
					.openError(getShell(), "Error occurred",
							"Error ocured during saving file: "
									+ file.getAbsolutePath());
			result = false;
		}

		return result;
	}

	@Override
	public void init(IWorkbench workbench, IStructuredSelection selection) {

	}

	@Override
	public void addPages() {
		setWindowTitle("Export Working Sets");
		page = new ExportWizardPage();
		addPage(page);
	}

	private void saveFile(String xml, File file) throws IOException {
		// FileWriter truncates an existing file. The finally block closes it even when write
		// throws, and the IOException still reaches performFinish.
		FileWriter writer = new FileWriter(file);
		try {
			writer.write(xml);
		} finally {
			writer.close();
		}
	}

}
