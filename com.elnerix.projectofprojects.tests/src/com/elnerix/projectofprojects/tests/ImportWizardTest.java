/*
 * Checks the import of a .wsd file three ways: through the Import wizard, through ImportTask
 * directly and through XmlParser alone. Most tests start from Fixture.createProjectFolders, which
 * leaves the three project folders and ws.wsd on disk while the workspace holds no project. It
 * also sets alpha's .cproject active to Debug, with the ids local.debug and local.release and
 * flags the reverse of the file's. assertImported holds the checks shared with
 * WorkingsetsDropHandlerTest. Error dialogs are caught by arming Fixture.closeErrorDialog before
 * the action that opens them.
 */
package com.elnerix.projectofprojects.tests;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elnerix.projectofprojects.model.ProjectDescription;
import com.elnerix.projectofprojects.model.WorkingsetDescription;
import com.elnerix.projectofprojects.model.WorkspaceDescription;
import com.elnerix.projectofprojects.model.tasks.ImportTask;
import com.elnerix.projectofprojects.model.xml.XmlParser;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.dom4j.DocumentException;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.internal.ui.workingsets.IWorkingSetConfiguration;
import org.eclipse.cdt.internal.ui.workingsets.IWorkingSetProjectConfiguration;
import org.eclipse.cdt.internal.ui.workingsets.WorkingSetConfigurationManager;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

public class ImportWizardTest extends Fixture {

    @Test
    public void importWizardRecreatesProjectsWorkingSetsAndCdtSettings() throws Exception {
        File wsd = Fixture.createProjectFolders(folder);
        // The path is set and then Enter is pressed, as a user confirms it; finishWizard then
        // requires the page to be complete before pressing Finish.
        Fixture.finishWizard(PlatformUI.getWorkbench().getImportWizardRegistry(),
                "com.elnerix.projectofprojects.importWizard", fields -> Fixture.pressEnter(fields.get(0), wsd.getPath()));

        assertImported(folder);
        IProject alpha = Fixture.WORKSPACE.getRoot().getProject("alpha");
        // The folder's .cproject has Debug active, so Release here shows that the file's
        // activeconfig replaced it.
        assertEquals("Release", ManagedBuildManager.getBuildInfo(alpha).getDefaultConfiguration().getName());
        List<String> flags = new ArrayList<>();
        for (ICConfigurationDescription configuration : CoreModel.getDefault().getProjectDescription(alpha).getConfigurations()) {
            flags.add(configuration.getName() + "=" + configuration.getConfigurationData().getShouldBuildReferences());
        }
        // The local flags were Debug=false and Release=true; the file's values must replace them,
        // matched by configuration name.
        assertEquals("[Debug=true, Release=false]", flags.toString());
        List<String> cdt = new ArrayList<>();
        for (IWorkingSetConfiguration configuration : WorkingSetConfigurationManager.getDefault().getWorkingSet("Libs").getConfigurations()) {
            for (IWorkingSetProjectConfiguration project : configuration.getProjectConfigurations()) {
                for (ICConfigurationDescription resolved : project.resolveConfigurations()) {
                    cdt.add(resolved.getId());
                }
            }
        }
        // The file names exported.release with configName Release, so the import must map it to
        // the local id of alpha's Release, local.release.
        assertEquals("[local.release]", cdt.toString());
    }

    @Test
    public void fileBreakingTheSchemaIsRejected() throws Exception {
        File wsd = Fixture.createProjectFolders(folder);
        // Only gamma has <open>false</open>, so removing it leaves a project without its open
        // element, and the validator's message is expected to carry the cvc-complex-type code.
        Files.writeString(wsd.toPath(), Fixture.WSD.replace("<open>false</open>", ""));

        DocumentException e = assertThrows(DocumentException.class,
                () -> new XmlParser().getWorkspaceDescription(wsd.getPath(), folder.getPath()));
        assertTrue(e.getMessage().contains("cvc-complex-type"), e.getMessage());
    }

    @Test
    public void projectThatExistsIsReportedAndTheRestImported() throws Exception {
        File wsd = Fixture.createProjectFolders(folder);
        // ImportTask takes one flat array in which each working set is followed by its own
        // projects.
        WorkspaceDescription workspace = new XmlParser().getWorkspaceDescription(wsd.getPath(), folder.getPath());
        List<Object> items = new ArrayList<>();
        for (WorkingsetDescription workingset : workspace.getWorkingsetDescriptions()) {
            items.add(workingset);
            items.addAll(Arrays.asList(workingset.getProjectDescriptions()));
        }
        // beta is created in the workspace before the task runs, so the import meets a project
        // that already exists.
        Fixture.createProject(new File(folder, "beta"));
        ImportTask task = new ImportTask(items.toArray(), folder.getPath());

        task.run(new NullProgressMonitor());

        // Only beta gives an error, and it names /beta; assertImported still holds because the
        // existing beta is open at the same folder.
        assertEquals(1, task.getErrors().length);
        assertTrue(task.getErrors()[0].contains("/beta"), task.getErrors()[0]);
        assertImported(folder);
    }

    @Test
    public void projectNeitherInTheFileNorInTheWorkspaceIsReportedAndTheRestImported() throws Exception {
        File wsd = Fixture.createProjectFolders(folder);
        // gamma is removed from projects but kept in Apps, so the import finds it neither in the
        // file nor in the workspace.
        Files.writeString(wsd.toPath(), Fixture.WSD_WITHOUT_GAMMA);
        // Armed before the wizard runs, so its timer is already polling when the error dialog
        // opens during Finish.
        List<String> errors = Fixture.closeErrorDialog();

        Fixture.finishWizard(PlatformUI.getWorkbench().getImportWizardRegistry(),
                "com.elnerix.projectofprojects.importWizard", fields -> Fixture.pressEnter(fields.get(0), wsd.getPath()));

        // Both gamma messages are expected in this order, and both are read from the one dialog
        // that the timer catches.
        assertEquals(List.of("Project gamma is not in the file and not in the workspace", "Project gamma does not exist"), errors);
        assertFalse(Fixture.WORKSPACE.getRoot().getProject("gamma").exists());
        IProject alpha = Fixture.WORKSPACE.getRoot().getProject("alpha");
        assertArrayEquals(new IProject[] { Fixture.WORKSPACE.getRoot().getProject("beta") }, alpha.getReferencedProjects());
        assertEquals(2, Fixture.WORKING_SETS.getWorkingSet("Libs").getElements().length);
        // Apps is still created although its only project is missing; its elements are not
        // checked.
        assertNotNull(Fixture.WORKING_SETS.getWorkingSet("Apps"));
        assertEquals(1, WorkingSetConfigurationManager.getDefault().getWorkingSet("Libs").getConfigurations().size());
        assertEquals("Release", ManagedBuildManager.getBuildInfo(alpha).getDefaultConfiguration().getName());
    }

    @Test
    public void workingSetItemsNameTheirWholeProject() throws Exception {
        File wsd = new File(folder, "ws.wsd");
        // Every occurrence of alpha is replaced by a name with a hyphen, a dot and a space: in
        // name, path, reference, the working-set item path and the CDT project name alike.
        Files.writeString(wsd.toPath(), Fixture.WSD.replace("alpha", "my-lib.core 2"));

        // Only parsing is tested here: no project folder exists, and index 0 is Libs, the first
        // working set in the file.
        WorkingsetDescription libs = new XmlParser().getWorkspaceDescription(wsd.getPath(), folder.getPath())
                .getWorkingsetDescriptions()[0];

        List<String> projects = new ArrayList<>();
        for (ProjectDescription project : libs.getProjectDescriptions()) {
            projects.add(project.getName() + " at " + project.getPath());
        }
        // Each item path /name must resolve to the project with that whole name; beta comes first
        // although the file lists the renamed project first.
        assertEquals("[beta at beta, my-lib.core 2 at my-lib.core 2]", projects.toString());
    }

    /** The projects at their folders, gamma closed, alpha's reference and the working sets. */
    static void assertImported(File folder) throws Exception {
        for (String name : new String[] { "alpha", "beta", "gamma" }) {
            IProject project = Fixture.WORKSPACE.getRoot().getProject(name);
            // Each project must sit in its own folder directly under the base folder, and only
            // gamma may be closed.
            assertEquals(new Path(new File(folder, name).getPath()), project.getLocation());
            assertEquals(!name.equals("gamma"), project.isOpen());
        }
        IProject alpha = Fixture.WORKSPACE.getRoot().getProject("alpha");
        assertArrayEquals(new IProject[] { Fixture.WORKSPACE.getRoot().getProject("beta") }, alpha.getReferencedProjects());
        assertEquals(2, Fixture.WORKING_SETS.getWorkingSet("Libs").getElements().length);
        // getAdapter turns the working set's element into its project, whose name must be gamma.
        assertEquals("gamma", Fixture.WORKING_SETS.getWorkingSet("Apps").getElements()[0].getAdapter(IProject.class).getName());
        assertFalse(Fixture.WORKING_SETS.getWorkingSet("Libs").isEmpty());
    }
}
