/*
 * Drives the Export wizard, as the workbench registers it, over the workspace that
 * Fixture.createWorkspace builds, then checks the .wsd file it writes, read back with dom4j.
 * export fills the wizard's first page with the output file and the base folder, presses Finish
 * through Fixture.finishWizard and parses the written file. project picks a project element by its
 * name. Fixture.clean runs after each test, so each test starts from an empty workspace.
 */
package com.elnerix.projectofprojects.tests;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.elnerix.projectofprojects.model.xml.XmlParser;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.dom4j.Document;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.eclipse.ui.PlatformUI;
import org.junit.jupiter.api.Test;

public class ExportWizardTest extends Fixture {

    @Test
    public void exportWizardWritesWorkingSetsProjectsAndCdtConfigurations() throws Exception {
        Fixture.createWorkspace(folder);
        File wsd = new File(folder, "ws.wsd");

        Element root = export(wsd, folder).getRootElement();
        // The result is not used: the call is here because getWorkspaceDescription throws a
        // DocumentException when a file breaks the schema (see fileBreakingTheSchemaIsRejected),
        // which makes an invalid export fail this test.
        new XmlParser().getWorkspaceDescription(wsd.getPath(), folder.getPath()); // valid by the schema

        Element alpha = project(root, "alpha");
        assertEquals("alpha", alpha.elementText("path"));
        assertEquals("true", alpha.elementText("open"));
        assertEquals("beta", alpha.elementText("reference"));
        assertEquals("Release", alpha.elementText("activeconfig"));
        // alpha's .cproject has Debug with buildReferences true and Release with false, so one
        // buildreferences element per configuration is expected, in the .cproject's order.
        assertEquals("Debug=true, Release=false", alpha.elements("buildreferences").stream()
                .map(e -> e.attributeValue("config") + "=" + e.getText()).collect(Collectors.joining(", ")));
        // beta is open but has no CDT data, so it gets an empty activeconfig element, while the
        // closed gamma gets no element at all.
        assertEquals("", project(root, "beta").elementText("activeconfig"));
        Element gamma = project(root, "gamma");
        assertEquals("false", gamma.elementText("open"));
        assertNull(gamma.element("activeconfig"));

        List<Element> workingSets = root.element("workingsets").elements("workingSet");
        // Apps is expected before Libs, the reverse of the order in which Fixture.createWorkspace
        // adds them.
        assertEquals("Apps: /gamma, Libs: /alpha /beta", workingSets.stream()
                .map(w -> w.attributeValue("name") + ":" + w.elements("item").stream()
                        .map(i -> " " + i.attributeValue("path")).collect(Collectors.joining()))
                .collect(Collectors.joining(", ")));

        Element cdt = root.element("cdtconfigurations").element("workingSet");
        assertEquals("Libs", cdt.attributeValue("name"));
        Element rel = cdt.element("config");
        assertEquals("Rel", rel.attributeValue("name"));
        // Only configName is checked here; the config id written beside it is left unchecked.
        assertEquals("Release", rel.element("project").attributeValue("configName"));
        // Apps has no CDT configuration and must not be written, so Libs is the only child.
        assertEquals(1, root.element("cdtconfigurations").elements().size());
    }

    @Test
    public void projectPathsAreRelativeToTheBaseFolder() throws Exception {
        File projects = new File(folder, "projects");
        File base = new File(folder, "export");
        projects.mkdirs();
        base.mkdirs();
        Fixture.createWorkspace(projects);

        Element root = export(new File(base, "ws.wsd"), base).getRootElement();

        // The .wsd lies in export/ and the projects lie in projects/, so alpha's path climbs one
        // level from the base folder: ../projects/alpha.
        assertEquals("../projects/alpha", project(root, "alpha").elementText("path"));
    }

    /**
     * Fills the page of the Export wizard as the workbench opens it, then presses Finish. The paths
     * are set as a paste with the mouse sets them: the text changes and no key event follows.
     */
    private Document export(File wsd, File baseFolder) throws Exception {
        Fixture.finishWizard(PlatformUI.getWorkbench().getExportWizardRegistry(),
                "com.elnerix.projectofprojects.exportWizard", fields -> {
                    // Field 0 is the .wsd file and field 1 is the base folder, in the order in
                    // which Fixture.controls walks the page.
                    fields.get(0).setText(wsd.getPath());
                    fields.get(1).setText(baseFolder.getPath());
                });
        // The file is read only after finishWizard returns, so performFinish must already have
        // written it.
        return DocumentHelper.parseText(Files.readString(wsd.toPath()));
    }

    private static Element project(Element root, String name) {
        // orElseThrow fails the test with NoSuchElementException when no project has that name.
        return root.element("projects").elements("project").stream()
                .filter(p -> name.equals(p.elementText("name"))).findFirst().orElseThrow();
    }
}
