/*
 * Shows a resizable error message box with a fixed title and message and one OK button, listing
 * each given error string as a row of a single-column, headerless table below the message. The
 * table's only column is widened to fill the area whenever it is resized.
 */
package com.elnerix.projectofprojects.wizards.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ColumnLabelProvider;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TableViewerColumn;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ControlAdapter;
import org.eclipse.swt.events.ControlEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

/**
 * Generic error dialog, display the list of provided error messages.
 * 
 *
 */
public class ErrorDialog extends MessageDialog {

	private static final String TITLE = "Errors occurred";
	private static final String MESSAGE = "Following errors occurred";
	private String[] errors;
	
	public ErrorDialog(Shell shell, String[] errors) {
		// No title image, the error icon, and the OK button at index 0 as the default button.
		super(shell, TITLE, null, MESSAGE, MessageDialog.ERROR, new String[] { IDialogConstants.OK_LABEL }, 0);
		this.errors = errors;
		// With RESIZE the user can enlarge the dialog, and the nested FillLayouts let the table
		// grow with it.
		setShellStyle(getShellStyle() | SWT.RESIZE);
	}
	
	protected Control createCustomArea(Composite parent) {
		parent.setLayout(new FillLayout());
		
		final Composite composite = new Composite(parent, SWT.BORDER);
		composite.setLayout(new FillLayout());

		TableViewer viewer = new TableViewer(composite, SWT.SINGLE | SWT.H_SCROLL | SWT.V_SCROLL | SWT.FULL_SELECTION);
		final TableViewerColumn column = new TableViewerColumn(viewer, SWT.NONE);
		column.setLabelProvider(new ColumnLabelProvider() {			
			public String getText(Object element) {
				// Elements of the String array show as their own text; anything else gets no
				// label.
				if (element instanceof String) {
					return (String) element;
				}
				return null;
			}			
		});
		
		final Table table = viewer.getTable();
		table.setHeaderVisible(false);
		table.setLinesVisible(true);
		
		TableLayout layout = new TableLayout();
		layout.addColumnData(new ColumnWeightData(1, true));
		table.setLayout(layout);
		
		viewer.setContentProvider(new ArrayContentProvider());
		viewer.setInput(errors);
		
		composite.addControlListener(new ControlAdapter() {
			public void controlResized(ControlEvent e) {
				// The TableLayout weight sizes the column when the table is laid out; resetting it
				// to the client width on each resize keeps the one column spanning the whole
				// table.
				column.getColumn().setWidth(composite.getClientArea().width);
			}
		});
		
		return composite;
	}	
}
