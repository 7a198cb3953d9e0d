/*
 * Part of the CDT stand-in (CDT is served by no registry reachable here): one configuration of a
 * project's .cproject, seen both as CDT's ICConfigurationDescription and as the managed build
 * IConfiguration.
 */
package org.eclipse.cdt.core.model;

import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.extension.CConfigurationData;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;

public class CConfigurationDescription implements ICConfigurationDescription, IConfiguration {

    private final String id;
    private final String name;
    private final CConfigurationData data;

    CConfigurationDescription(String id, String name, boolean buildReferences) {
        this.id = id;
        this.name = name;
        this.data = new CConfigurationData(buildReferences);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public CConfigurationData getConfigurationData() {
        return data;
    }
}
