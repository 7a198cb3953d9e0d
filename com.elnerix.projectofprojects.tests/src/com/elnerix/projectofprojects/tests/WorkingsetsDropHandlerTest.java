package com.elnerix.projectofprojects.tests;

import com.elnerix.core.ide.dropSupport.DropSupport;

import java.io.File;

import org.junit.jupiter.api.Test;

public class WorkingsetsDropHandlerTest extends Fixture {

    @Test
    public void droppedWsdFileIsImported() throws Exception {
        File wsd = Fixture.createProjectFolders(folder);

        DropSupport.filesDropped(new String[] { wsd.getPath() });

        ImportWizardTest.assertImported(folder);
    }
}
