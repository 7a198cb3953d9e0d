/*
 * Loads a working-set definition file chosen by the user, parses it with XmlParser into a
 * WorkspaceDescription and shows its working sets and projects in a checkbox tree for import.
 * Pressing Enter in the path field, leaving that field or picking a file with Browse all go
 * through handleNewPath, which reparses only when the path or the file's timestamp has changed;
 * after a successful parse every item is checked. Checking or unchecking an item goes through
 * updateCheckboxState, which keeps projects that projectExistsInWorkspace reports as existing
 * unchecked and grayed. Every user action ends with validateForm, so the page is complete only
 * while a workspace is loaded and something is checked.
 */
package com.elnerix.projectofprojects.wizards;

import com.elnerix.projectofprojects.model.ProjectDescription;
import com.elnerix.projectofprojects.model.WorkingsetDescription;
import com.elnerix.projectofprojects.model.WorkspaceDescription;
import com.elnerix.projectofprojects.model.xml.XmlParser;

import java.io.File;
import java.io.IOException;

import org.dom4j.DocumentException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusAdapter;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.TraverseEvent;
import org.eclipse.swt.events.TraverseListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.WorkbenchException;
import org.xml.sax.SAXException;

public class ImportWizardPage extends WizardPage {
	
	/**
	 * Its input is the current workspace, or null when no file is loaded; validateForm uses a null
	 * input to show the select-a-file message.
	 */
	private CheckboxTreeViewer viewer;
	private XmlParser xmlParser;
	/**
	 * Last successfully parsed description, or null after a blank path or a failed parse; expand,
	 * refresh and the check-all helper all read it.
	 */
	private WorkspaceDescription workspace;

	/**
	 * Together with lastModified this is the key that lets handleNewPath skip a reparse when Enter
	 * and focus loss both fire for the same unchanged file.
	 */
	private String lastPath;
	private long lastModified;
	/**
	 * Parent directory of the chosen file, handed to the parser and returned by getBaseFolderPath;
	 * a blank path leaves the previous value in place.
	 */
	private String baseFolderPath;
	
	public ImportWizardPage() {
		super("Import Working Sets and Projects Wizard");
        
		setTitle("Import Working Sets and Projects");
        setDescription("Import Working Sets and Projects from the local file system.");
        
        xmlParser = new XmlParser();
	}

	public void createControl(Composite parent) {		
		
		final Composite composite = new Composite(parent, SWT.NONE);		
		composite.setLayout(new FormLayout());
				
        Composite fileBrowserComposite = new Composite(composite, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        gridLayout.numColumns = 3;
        fileBrowserComposite.setLayout(gridLayout);
        
        Label xmlFileLabel = new Label(fileBrowserComposite, SWT.NONE);
        xmlFileLabel.setText("Import from file:");
        GridData gridData = new GridData();
        gridData.horizontalAlignment = SWT.END;
        xmlFileLabel.setLayoutData(gridData);
        
        final Text xmlFileText = new Text(fileBrowserComposite, SWT.BORDER);
		xmlFileText.addSelectionListener(new SelectionAdapter() {				
			public void widgetDefaultSelected(SelectionEvent e) {
				// Every item is checked again only when a new parse succeeded, so pressing Enter
				// on an unchanged file keeps the user's current selection.
				boolean refreshed = handleNewPath(xmlFileText.getText());
				if (refreshed) {
					updateCheckboxStateOfAllItems(true);
				}
				validateForm();
			}			
		});
		// Keeps Enter in the text field from going to the wizard's default button, so it reaches
		// the default selection above.
		xmlFileText.addTraverseListener(new TraverseListener() {
			public void keyTraversed(TraverseEvent e) {
				if (e.detail == SWT.TRAVERSE_RETURN) {
					e.doit = false;
					e.detail = SWT.TRAVERSE_NONE;
				}
			}
		});
		xmlFileText.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				// Focus loss runs the same sequence as Enter, so typing a path and tabbing away
				// loads it without the Browse button.
				boolean refreshed = handleNewPath(xmlFileText.getText());
				if (refreshed) {
					updateCheckboxStateOfAllItems(true);
				}
				validateForm();
			}			
		});
        gridData = new GridData();
        gridData.horizontalAlignment = GridData.FILL;
        gridData.grabExcessHorizontalSpace = true;
        xmlFileText.setLayoutData(gridData);

		Button browseXmlFileButton = new Button(fileBrowserComposite, SWT.PUSH);
		browseXmlFileButton.setText("Browse...");
        gridData = new GridData();
        browseXmlFileButton.setLayoutData(gridData);
        browseXmlFileButton.addSelectionListener(new SelectionAdapter() {				
			public void widgetSelected(SelectionEvent event) {
				FileDialog dialog = new FileDialog(composite.getShell());
				dialog.setFilterExtensions (new String[] {"*.wsd"}); 
				dialog.setFilterNames (new String [] {"Working Sets Definition (*.wsd)"});
				String path = dialog.open();
				// Does nothing when the dialog is cancelled, which returns null, or when the
				// chosen path already matches the text field.
				if (path != null && !path.equals(xmlFileText.getText())) {
					xmlFileText.setText(path);
					boolean refreshed = handleNewPath(path);
					if (refreshed) {
						updateCheckboxStateOfAllItems(true);
					}
					validateForm();
				}
			}			
		});
		
        Composite viewerComposite = new Composite(composite, SWT.NONE);		
        viewerComposite.setLayout(new FillLayout());
		this.viewer = new CheckboxTreeViewer(viewerComposite);
		viewer.addCheckStateListener(new ICheckStateListener() {			
			public void checkStateChanged(CheckStateChangedEvent event) {
				// Checking a working set cascades to all its projects; a directly toggled project
				// only has its existence rule reapplied.
				updateCheckboxState(event.getElement(), event.getChecked());
				validateForm();
			}
		});
		viewer.setLabelProvider(new ImportWizardLabelProvider());
		viewer.setContentProvider(new ImportWizardContentProvider());
        
		Composite buttonsComposite = new Composite(composite, SWT.NONE);
        FillLayout fillLayout = new FillLayout();
        fillLayout.spacing = 5;
        buttonsComposite.setLayout(fillLayout);        
		
		Button selectButton = new Button(buttonsComposite, SWT.PUSH);
		selectButton.setText("Select All");
		selectButton.addSelectionListener(new SelectionAdapter() {			
			public void widgetSelected(SelectionEvent e) {
				updateCheckboxStateOfAllItems(true);
				validateForm();
			}
		});
		
		Button deselectButton = new Button(buttonsComposite, SWT.PUSH);
		deselectButton.setText("Deselect All");
		deselectButton.addSelectionListener(new SelectionAdapter() {			
			public void widgetSelected(SelectionEvent e) {
				updateCheckboxStateOfAllItems(false);
				validateForm();
			}
		});
		
		Button refreshButton = new Button(composite, SWT.PUSH);
		refreshButton.setText("Refresh");
		refreshButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				// Reloading is followed by checking everything, so any selection the user made
				// beforehand is discarded.
				refreshWorkspace();
				updateCheckboxStateOfAllItems(true);
				validateForm();
			}
		});
		
		// The file row spans the top, the select buttons sit at the bottom left, Refresh sits at
		// the bottom right, and the tree fills the space between with a 5 pixel gap above the
		// buttons.
		FormData formData = new FormData();
		formData.top = new FormAttachment(0, 0);
		formData.left = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, 0);
		fileBrowserComposite.setLayoutData(formData);

		formData = new FormData();
		formData.top = new FormAttachment(fileBrowserComposite, 0);
		formData.left = new FormAttachment(0, 0);
		formData.right = new FormAttachment(100, 0);
		formData.bottom = new FormAttachment(buttonsComposite, -5);
		viewerComposite.setLayoutData(formData);
		
		formData = new FormData();
		formData.left = new FormAttachment(0, 0);
		formData.bottom = new FormAttachment(100, 0);
		buttonsComposite.setLayoutData(formData);
		
		formData = new FormData();
		formData.right = new FormAttachment(100, 0);
		formData.bottom = new FormAttachment(100, 0);
		refreshButton.setLayoutData(formData);
		
		composite.pack();				        
		
		setControl(composite);
		// Runs once at creation so the page starts incomplete and asks for a file.
		validateForm();
	}
		
    /**
     * The result can mix WorkingsetDescription and ProjectDescription objects; projects that
     * already exist are kept unchecked and so are never returned.
     */
    public Object[] getSelectedItems() {
    	return viewer.getCheckedElements();
    }
    
    public String getBaseFolderPath() {
    	return baseFolderPath;
    }
    
    /**
     * Re-tests each project's existence without reparsing the file, so projects that now exist
     * become unchecked and grayed; it expects a loaded workspace.
     */
    public void refresh() {
		for (WorkingsetDescription workingset : workspace.getWorkingsetDescriptions()) {
			for (ProjectDescription project : workingset.getProjectDescriptions()) {
				project.setExists(xmlParser.projectExistsInWorkspace(project.getName()));
				updateCheckboxStateOfProject(project);
			}
		}
		validateForm();
    }
    
    private void validateForm() {
    	// A missing input is tested first, so an empty tree reports the missing file rather than
    	// an empty selection.
    	if (viewer.getInput() == null) {
    		setPageComplete(false);
			setErrorMessage("Please select a file to import");
    	} else if (viewer.getCheckedElements().length == 0) {
    		setPageComplete(false);
			setErrorMessage("Select one or more Working Sets");    		
    	} else {
    		setPageComplete(true);
			setErrorMessage(null);    		
    	}
    }
    
    /**
     * Updates check box state of all tree items recursively.
     */
    protected void updateCheckboxStateOfAllItems(boolean state) {
		// With no workspace loaded, Select All and Deselect All change nothing.
		if (workspace != null) {
			for (WorkingsetDescription workingset : workspace.getWorkingsetDescriptions()) {
				updateCheckboxState(workingset, state);
			}
		}
    }    
    
    /**
     * Applies the check state to a working set and all its projects;
     * projects that already exist in the workspace stay unchecked and grayed.
     */
    protected void updateCheckboxState(Object element, boolean state) {
		if (element instanceof WorkingsetDescription) {
			WorkingsetDescription workingset = (WorkingsetDescription) element;
		    // The working set is set first and then each project, and existing projects are
		    // corrected afterwards; for example, checking a set with a new project A and an
		    // existing project B leaves the set and A checked and B unchecked and grayed.
		    viewer.setChecked(workingset, state);
			for (ProjectDescription project : workingset.getProjectDescriptions()) {
        	    viewer.setChecked(project, state);
				updateCheckboxStateOfProject(project);
			}
		} else if (element instanceof ProjectDescription) {
			updateCheckboxStateOfProject((ProjectDescription) element);
		}	
    }
    
    protected void updateCheckboxStateOfProject(ProjectDescription project) {
		// Projects that do not exist are left as set; this method only ever adds the unchecked,
		// grayed state.
		if (project.exists()) {
    	    viewer.setChecked(project, false);			    
    	    viewer.setGrayed(project, true);			    
		}    	
    }
    
    /**
     * Returns true only when a new parse succeeded; false means the path was null or unchanged,
     * was blank, or failed to parse.
     */
    private boolean handleNewPath(String path) {
    	if (path == null) {
    		return false;
    	}
    	    	    	
		File file = new File(path);
		
		// File.lastModified gives 0 for a missing file, so entering the same missing path twice
		// matches and is skipped without a second error dialog.
		if (path.equals(lastPath) && (file.lastModified() == lastModified)) {
			return false;
		}
		
		// The cache key is stored before parsing, so a file that failed to parse is not retried
		// until its path or timestamp changes.
		lastPath = path;		
		
		// A blank or whitespace-only path clears the tree instead of being parsed.
		if (path.trim().length() > 0) {
			lastModified = file.lastModified();
			baseFolderPath = file.getParent();
			
			try {
				workspace = xmlParser.getWorkspaceDescription(path, baseFolderPath);
			} catch (IOException e) {
				workspace = null;
				MessageDialog.openError(getShell(), "Error occured", "Error ocured during opening file: " + path);
			} catch (DocumentException e) {
				workspace = null;
				MessageDialog.openError(getShell(), "Error occured", "Selected file contains corupted data");
			} catch (WorkbenchException e) {
				workspace = null;
				MessageDialog.openError(getShell(), "Error occured", "Selected file contains corupted data");
			} catch (SAXException e) {
				workspace = null;
				MessageDialog.openError(getShell(), "Error occured", "Internal error occured");
			} catch (Exception e) {
				workspace = null;
				// Only this general catch checks whether the file exists, so a missing file gets
				// its own message.
				if (!file.exists()) {
					MessageDialog.openError(getShell(), "Error occured", "File " + path + " does not exist");
				} else {
					MessageDialog.openError(getShell(), "Error occured", "Error ocured during opening file: " + path);
				}
			}					
		} else {
			workspace = null;
		}
		// Set even when null so a failed or blank path empties the tree.
		viewer.setInput(workspace);
		expand();		
		
		if (workspace != null) {
			return true;
		} else {
			return false;
		}
    }
    
    /**
     * Reparses lastPath with the stored base folder; after a failed reload the workspace is null,
     * so later refreshes do nothing until a new path loads.
     */
    private void refreshWorkspace() {
    	if (workspace != null) {
			try {
				workspace = xmlParser.getWorkspaceDescription(lastPath, baseFolderPath);
			} catch (IOException e) {
				workspace = null;
				MessageDialog.openError(getShell(), "Error occured", "Error ocured during opening file: " + lastPath);
			} catch (DocumentException e) {
				workspace = null;
				MessageDialog.openError(getShell(), "Error occured", "Selected file contains corupted data");
			} catch (WorkbenchException e) {
				workspace = null;
				MessageDialog.openError(getShell(), "Error occured", "Selected file contains corupted data");
			} catch (SAXException e) {
				workspace = null;
				MessageDialog.openError(getShell(), "Error occured", "Internal error occured");
			} catch (Exception e) {
				workspace = null;
				MessageDialog.openError(getShell(), "Error occured", "Selected file contains corupted data");
			}			
			viewer.setInput(workspace);
			expand();
    	}
    }
    
    /**
     * Only working sets that contain a read-only project are opened, down to two levels so their
     * projects show; the others stay collapsed.
     */
    private void expand() {
		if (workspace != null) {
			for (WorkingsetDescription desc : workspace.getWorkingsetDescriptions()) {
				if (desc.containsReadOnlyProject()) {
					viewer.expandToLevel(desc, 2);
				}
			}	
		}
    }}
