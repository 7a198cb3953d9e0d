/*
 * Builds a three-column form for an export file path, a base folder path and an overwrite
 * checkbox, and reports each change to registered IPathsListener objects. Every handler builds a
 * PathChangedEvent carrying the current values of all three controls, so a listener can read the
 * whole state from any event, with getType telling which value changed. Browsing for the export
 * file may also fill the base folder, and then sends both type bits in one event. Listeners are
 * called synchronously, in the order they were added.
 */
package com.elnerix.projectofprojects.wizards.composites;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * UI composite which provides controls for editing paths:
 * - path of the exported file;
 * - base folder path (some relative path will be calculated based on this path).
 * 
 *
 */
public class PathsComposite extends Composite {

	/**
	 * Kept in registration order; adding the same listener twice makes it receive each event
	 * twice.
	 */
	private List<IPathsListener> listeners = new LinkedList<IPathsListener>();	
	
	public PathsComposite(Composite parent, int style) {
		super(parent, style);		
		createControl();
	}
	
	public void addPathsListener(IPathsListener listener) {
		listeners.add(listener);
	}
	
	public void removePathsListener(IPathsListener listener) {
		// Removes only the first matching entry, so a listener added twice still gets events once.
		listeners.remove(listener);
	}
	
	private void notifyPathsListeners(PathChangedEvent pathChangedEvent) {
		// Runs in the thread that raised the SWT event, before the handler returns.
		for (IPathsListener listener : listeners) {
			listener.pathChanged(pathChangedEvent);
		}
	}
	
	private void createControl() {
		setLayout(new FillLayout());
		
		final Composite composite = new Composite(this, SWT.NONE); 
		GridLayout layout=new GridLayout();
		// Each row is a label, a text field and a Browse button; the checkbox below spans all
		// three columns.
		layout.numColumns=3;
		composite.setLayout(layout);
		
		final Label xmlPathLabel = new Label(composite, SWT.NONE);
		xmlPathLabel.setText("Export to file:");
		GridData gridData = new GridData();
		gridData.horizontalAlignment = SWT.END;
		xmlPathLabel.setLayoutData(gridData);
		
		final Text xmlPathText = new Text(composite, SWT.BORDER);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		xmlPathText.setLayoutData(gridData);
		
		final Button browseXmlPathButton = new Button(composite, SWT.PUSH);
		browseXmlPathButton.setText("Browse...");
		gridData = new GridData();
		browseXmlPathButton.setLayoutData(gridData);
		
		final Label baseFolderLabel = new Label(composite, SWT.NONE);
		baseFolderLabel.setText("Projects relative to path:");
		gridData = new GridData();
		gridData.horizontalAlignment = SWT.END;
		baseFolderLabel.setLayoutData(gridData);
		
		final Text baseFolderText = new Text(composite, SWT.BORDER);
		gridData = new GridData();
		gridData.horizontalAlignment = GridData.FILL;
		gridData.grabExcessHorizontalSpace = true;
		baseFolderText.setLayoutData(gridData);
		
		final Button browseBaseFolderPathButton = new Button(composite, SWT.PUSH);
		browseBaseFolderPathButton.setText("Browse...");
		gridData = new GridData();
		browseBaseFolderPathButton.setLayoutData(gridData);
		
		final Button overwriteFileCheckbox = new Button(composite, SWT.CHECK);
		overwriteFileCheckbox.setText("Overwrite existing file without warning");
		gridData = new GridData();
		gridData.horizontalSpan = 3;
		overwriteFileCheckbox.setLayoutData(gridData);
		
		// Fires on every change of the text: typing, pasting or cutting, and setText from the
		// browse buttons below, which then also send their own event.
		xmlPathText.addModifyListener(new ModifyListener() {
			
			public void modifyText(ModifyEvent e) {
				PathChangedEvent pathChangedEvent = new PathChangedEvent(
						PathChangedEvent.EXPORT_PATH, xmlPathText.getText(), 
						baseFolderText.getText(), overwriteFileCheckbox.getSelection());
				notifyPathsListeners(pathChangedEvent);				
			}
		});
		
		baseFolderText.addModifyListener(new ModifyListener() {
			
			public void modifyText(ModifyEvent e) {
				PathChangedEvent pathChangedEvent = new PathChangedEvent(
						PathChangedEvent.BASE_FOLDER_PATH, xmlPathText.getText(),
						baseFolderText.getText(), overwriteFileCheckbox.getSelection());
				notifyPathsListeners(pathChangedEvent);				
			}
		});
		
		browseXmlPathButton.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e) {
				// Decided before the dialog opens, from the old field values, because the export
				// field is overwritten afterwards.
				boolean replaceBaseFolderPath = false;
				// If base folder path is empty, put there the directory
				// selected in XML path browse dialog.
				if (baseFolderText.getText().length() == 0) {
					replaceBaseFolderPath = true;
				} else if (xmlPathText.getText().length() > 0) {
					// If there is some base folder path entered before and
					// it is directly the parent of previous XML path, replace
					// base folder path with the parent directory of the
					// newly selected xml path.
					File currentPath = new File(xmlPathText.getText());
					// Example: an old export path of /a/b/x.wsd has parent /a/b, which matches a
					// base folder of /a/b, so picking /c/y.wsd sets the base folder to /c; a base
					// folder of /a would be kept. A bare name such as x.wsd has a null parent,
					// which never equals the text.
					if (baseFolderText.getText().equals(
							currentPath.getParent())) {
						replaceBaseFolderPath = true;
					}
				}
				FileDialog dialog = new FileDialog(composite.getShell());
				dialog.setFilterExtensions(new String[]{"*.wsd"});
				dialog.setFilterNames(new String[]{"Working Sets Definition (*.wsd)"});
				// Returns null when the dialog is cancelled; then no field changes and no event is
				// sent.
				String path = dialog.open();
				if (path != null) {
					path = addFileExtension(path);
					xmlPathText.setText(path);
					int type = PathChangedEvent.EXPORT_PATH;
					if (replaceBaseFolderPath) {
						File file = new File(path);
						baseFolderText.setText(file.getParent());
						// Both bits together give 0x03, so a listener comparing getType to
						// EXPORT_PATH with == would miss this event, while testing each bit with &
						// finds both.
						type |= PathChangedEvent.BASE_FOLDER_PATH;
					}
					// Values are read back after setText, so the event carries the path with its
					// added extension.
					PathChangedEvent pathChangedEvent = new PathChangedEvent(
							type, xmlPathText.getText(), baseFolderText.getText(), 
							overwriteFileCheckbox.getSelection());
					notifyPathsListeners(pathChangedEvent);
				}
			}
		});
		
		browseBaseFolderPathButton.addSelectionListener(
				new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e) {
				DirectoryDialog dialog = new DirectoryDialog(composite.getShell());
				String dir = dialog.open();
				if (dir != null) {
					// This setText also triggers the base folder modify listener, so listeners get
					// a BASE_FOLDER_PATH event twice for one choice.
					baseFolderText.setText(dir);
					PathChangedEvent pathChangedEvent = new PathChangedEvent(
							PathChangedEvent.BASE_FOLDER_PATH, 
							xmlPathText.getText(), baseFolderText.getText(), 
							overwriteFileCheckbox.getSelection());
					notifyPathsListeners(pathChangedEvent);
				}
			}
		});
		
		overwriteFileCheckbox.addSelectionListener(new SelectionAdapter() {
			
			public void widgetSelected(SelectionEvent e) {
				// getSelection already returns the toggled state inside this handler.
				PathChangedEvent pathChangedEvent = new PathChangedEvent(
						PathChangedEvent.OVERWRITE_FLAG, 
						xmlPathText.getText(), baseFolderText.getText(), 
						overwriteFileCheckbox.getSelection());
				notifyPathsListeners(pathChangedEvent);
			}
		});
		
		// Computes the inner composite's preferred size from the controls just added.
		composite.pack();		
	}
	
	/**
	 * Returns the path unchanged if it already ends in .wsd after at least one character,
	 * otherwise appends .wsd, so /tmp/list becomes /tmp/list.wsd. The match is case-sensitive, so
	 * X.WSD becomes X.WSD.wsd, and a path of just .wsd becomes .wsd.wsd.
	 */
	private String addFileExtension(String path) {
		// ".+" requires at least one character before ".wsd", which must end the path, so
		// "a.wsd.bak" becomes "a.wsd.bak.wsd".
		Pattern pattern = Pattern.compile(".+\\.wsd$");
		Matcher matcher = pattern.matcher(path);
		if (matcher.find()) {
			return path;
		} else {
			return path + ".wsd";
		}
	}
}
