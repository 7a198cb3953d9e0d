package com.elnerix.projectofprojects.tests;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

public class SmokeTest {
    @Test
    public void wizards() {
        assertNotNull(PlatformUI.getWorkbench().getImportWizardRegistry().findWizard("com.elnerix.projectofprojects.importWizard"));
    }
}
