/*
 * Stand-in for CDT's CConfigurationData (CDT is served by no registry reachable here): only the
 * build-references flag that com.elnerix.projectofprojects reads and sets. The flag is kept in
 * the project's .cproject file once CoreModel.setProjectDescription writes the description.
 */
package org.eclipse.cdt.core.settings.model.extension;

public class CConfigurationData {

    private boolean shouldBuildReferences;

    public CConfigurationData(boolean shouldBuildReferences) {
        this.shouldBuildReferences = shouldBuildReferences;
    }

    public boolean getShouldBuildReferences() {
        return shouldBuildReferences;
    }

    public void setShouldBuildReferences(boolean shouldBuildReferences) {
        this.shouldBuildReferences = shouldBuildReferences;
    }
}
