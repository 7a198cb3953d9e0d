package com.elnerix.projectofprojects.tests;

import com.elnerix.core.ide.dropSupport.DropSupport;

import java.io.File;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class WorkingsetsDropHandlerTest {

    @TempDir
    File folder;

    @AfterEach
    public void clean() throws Exception {
        Fixture.clean();
    }

    @Test
    public void droppedWsdFileIsImported() throws Exception {
        File wsd = Fixture.createProjectFolders(folder);

        DropSupport.filesDropped(new String[] { wsd.getPath() });

        ImportWizardTest.assertImported(folder);
    }
}
