package com.elnerix.projectofprojects.tests;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.eclipse.cdt.internal.ui.workingsets.IWorkingSetProxy;
import org.eclipse.cdt.internal.ui.workingsets.WorkingSetConfigurationManager;
import org.eclipse.cdt.internal.ui.workingsets.WorkspaceSnapshot;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWizard;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.IWorkingSetManager;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.XMLMemento;
import org.eclipse.ui.wizards.IWizardRegistry;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.io.TempDir;

/**
 * The tried workspace: projects alpha (open, referencing beta, CDT configurations Debug and
 * Release), beta (open, no CDT data) and gamma (closed) in one folder; working sets Libs (alpha,
 * beta) and Apps (gamma); the CDT working set configuration Rel of Libs choosing alpha's Release.
 */
class Fixture {

    @TempDir
    File folder;

    /** A .wsd file as the export writes it for that workspace, with alpha's exported ids. */
    static final String WSD = """
            <?xml version="1.0" encoding="UTF-8"?>
            <workspace xmlns:xsi="http://www.w3.org/2001/XMLSchema-instance" xsi:noNamespaceSchemaLocation="workingsets.xsd">
              <projects>
                <project><name>alpha</name><path>alpha</path><open>true</open><reference>beta</reference>
                  <activeconfig>Release</activeconfig>
                  <buildreferences config="Debug">true</buildreferences>
                  <buildreferences config="Release">false</buildreferences></project>
                <project><name>beta</name><path>beta</path><open>true</open><activeconfig/></project>
                <project><name>gamma</name><path>gamma</path><open>false</open></project>
              </projects>
              <workingsets>
                <workingSet editPageId="org.eclipse.ui.resourceWorkingSetPage" id="1" label="Libs" name="Libs">
                  <item factoryID="org.eclipse.ui.internal.model.ResourceFactory" path="/alpha" type="4"/>
                  <item factoryID="org.eclipse.ui.internal.model.ResourceFactory" path="/beta" type="4"/>
                </workingSet>
                <workingSet editPageId="org.eclipse.ui.resourceWorkingSetPage" id="2" label="Apps" name="Apps">
                  <item factoryID="org.eclipse.ui.internal.model.ResourceFactory" path="/gamma" type="4"/>
                </workingSet>
              </workingsets>
              <cdtconfigurations>
                <workingSet name="Libs">
                  <config name="Rel"><project name="alpha" config="exported.release" configName="Release"/></config>
                </workingSet>
              </cdtconfigurations>
            </workspace>
            """;

    /** The file when gamma was unchecked at the export: Apps lists it, the projects don't hold it. */
    static final String WSD_WITHOUT_GAMMA = WSD.replace("<project><name>gamma</name><path>gamma</path><open>false</open></project>", "");

    static final IWorkspace WORKSPACE = ResourcesPlugin.getWorkspace();

    static final IWorkingSetManager WORKING_SETS = PlatformUI.getWorkbench().getWorkingSetManager();

    /** Creates the tried workspace with its projects in the folder. */
    static void createWorkspace(File folder) throws Exception {
        File alpha = new File(folder, "alpha");
        alpha.mkdirs();
        writeCProject(alpha, "Release", "alpha.debug", "Debug", true, "alpha.release", "Release", false);
        IProject beta = createProject(new File(folder, "beta"));
        IProject gamma = createProject(new File(folder, "gamma"));
        gamma.close(null);
        IProject alphaProject = createProject(alpha, beta);
        addWorkingSet("Libs", alphaProject, beta);
        addWorkingSet("Apps", gamma);
        WorkspaceSnapshot snapshot = WorkingSetConfigurationManager.getDefault().createWorkspaceSnapshot();
        IWorkingSetProxy.ISnapshot libs = snapshot.getWorkingSet("Libs");
        libs.loadState(XMLMemento.createReadRoot(new StringReader("<workingSet name=\"Libs\">"
                + "<config name=\"Rel\"><project name=\"alpha\" config=\"alpha.release\"/></config></workingSet>")));
        snapshot.save();
    }

    /**
     * The project folders of the tried workspace, with .project files, as they lie beside a .wsd
     * file in a workspace that doesn't hold them yet; alpha's configurations have local ids.
     */
    static File createProjectFolders(File folder) throws Exception {
        for (String name : new String[] { "alpha", "beta", "gamma" }) {
            createProject(new File(folder, name)).delete(false, true, null);
        }
        writeCProject(new File(folder, "alpha"), "Debug", "local.debug", "Debug", false, "local.release", "Release", true);
        File wsd = new File(folder, "ws.wsd");
        Files.writeString(wsd.toPath(), WSD);
        return wsd;
    }

    static IProject createProject(File location, IProject... references) throws Exception {
        IProjectDescription description = WORKSPACE.newProjectDescription(location.getName());
        description.setLocation(new Path(location.getAbsolutePath()));
        description.setReferencedProjects(references);
        IProject project = WORKSPACE.getRoot().getProject(location.getName());
        project.create(description, null);
        project.open(null);
        return project;
    }

    /** configurations as id, name, build-references flag */
    static void writeCProject(File folder, String active, Object... configurations) throws IOException {
        StringBuilder xml = new StringBuilder("<cproject active=\"" + active + "\">");
        for (int i = 0; i < configurations.length; i += 3) {
            xml.append("<configuration id=\"" + configurations[i] + "\" name=\"" + configurations[i + 1]
                    + "\" buildReferences=\"" + configurations[i + 2] + "\"/>");
        }
        Files.writeString(new File(folder, ".cproject").toPath(), xml + "</cproject>");
    }

    static void addWorkingSet(String name, IAdaptable... elements) {
        IWorkingSet workingSet = WORKING_SETS.createWorkingSet(name, elements);
        workingSet.setId("org.eclipse.ui.resourceWorkingSetPage");
        WORKING_SETS.addWorkingSet(workingSet);
    }

    /** Removes every project (keeping its files), working set and CDT working set configuration. */
    @AfterEach
    public void clean() throws Exception {
        for (IProject project : WORKSPACE.getRoot().getProjects()) {
            project.delete(false, true, null);
        }
        for (IWorkingSet workingSet : WORKING_SETS.getWorkingSets()) {
            WORKING_SETS.removeWorkingSet(workingSet);
        }
        Platform.getStateLocation(Platform.getBundle("org.eclipse.cdt.stub"))
                .append("workingSetConfigurations.xml").toFile().delete();
    }

    /** Opens the wizard as the workbench does, lets the page be filled as a user fills it, presses Finish. */
    static void finishWizard(IWizardRegistry registry, String id, Consumer<List<Text>> fillPage) throws Exception {
        IWorkbenchWizard wizard = registry.findWizard(id).createWizard();
        wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
        WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
        dialog.create();
        try {
            fillPage.accept(controls(wizard.getPages()[0].getControl(), Text.class));
            assertTrue(wizard.getPages()[0].isPageComplete());
            assertTrue(wizard.performFinish());
        } finally {
            dialog.close();
        }
    }

    /** The controls of a type under a control, a wizard page's text fields say, in their order. */
    static <T extends Control> List<T> controls(Control control, Class<T> type) {
        List<T> controls = new ArrayList<>();
        if (type.isInstance(control)) {
            controls.add(type.cast(control));
        } else if (control instanceof Composite) {
            for (Control child : ((Composite) control).getChildren()) {
                controls.addAll(controls(child, type));
            }
        }
        return controls;
    }

    /**
     * Once the next error dialog opens, the list gets what it shows and the dialog is closed: the
     * errors listed in "Errors occurred", or the message of a dialog telling that the import stopped.
     */
    static List<String> closeErrorDialog() {
        List<String> errors = new ArrayList<>();
        Display display = Display.getCurrent();
        display.timerExec(100, new Runnable() {
            public void run() {
                for (Shell shell : display.getShells()) {
                    if (shell.getText().startsWith("Error")) {
                        List<Table> tables = controls(shell, Table.class);
                        if (tables.isEmpty()) {
                            for (Label label : controls(shell, Label.class)) {
                                errors.add(label.getText());
                            }
                        } else {
                            for (TableItem item : tables.get(0).getItems()) {
                                errors.add(item.getText());
                            }
                        }
                        shell.close();
                        return;
                    }
                }
                display.timerExec(100, this);
            }
        });
        return errors;
    }

    /** Types the text into the field as a user does and presses Enter. */
    static void pressEnter(Text field, String text) {
        field.setText(text);
        field.notifyListeners(SWT.DefaultSelection, new Event());
    }
}
