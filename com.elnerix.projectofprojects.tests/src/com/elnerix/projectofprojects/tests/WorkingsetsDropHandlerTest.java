/*
 * Hands a .wsd path to DropSupport.filesDropped, as a file dropped on a workbench window would be,
 * and expects the handler registered for the extension to import it as the wizard does.
 */
package com.elnerix.projectofprojects.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;

import com.elnerix.core.ide.dropSupport.DropSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

public class WorkingsetsDropHandlerTest extends Fixture {

    @Test
    public void droppedWsdFileIsImported() throws Exception {
        File wsd = Fixture.createProjectFolders(folder);

        DropSupport.filesDropped(new String[] { wsd.getPath() });

        ImportWizardTest.assertImported(folder);
    }

    @Test
    public void projectTheFileDoesNotHoldIsLeftAsItIsWhenTheWorkspaceHasIt() throws Exception {
        File wsd = Fixture.createProjectFolders(folder);
        Files.writeString(wsd.toPath(), Fixture.WSD_WITHOUT_GAMMA);
        // gamma already sits closed in the workspace at its folder, so assertImported holds even
        // though the file lacks it.
        Fixture.createProject(new File(folder, "gamma")).close(null);
        List<String> errors = Fixture.closeErrorDialog();

        DropSupport.filesDropped(new String[] { wsd.getPath() });

        assertEquals(List.of("Project gamma already exists in the workspace"), errors);
        ImportWizardTest.assertImported(folder);
    }
}
