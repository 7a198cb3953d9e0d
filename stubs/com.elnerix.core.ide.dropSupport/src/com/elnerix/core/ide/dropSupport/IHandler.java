/*
 * Stand-in for the drop support's IHandler: what a plug-in registers, in its plugin.xml under
 * com.elnerix.core.ide.dropSupport.handlers, for files of one extension dropped on the IDE.
 */
package com.elnerix.core.ide.dropSupport;

import org.eclipse.core.runtime.IPath;

public interface IHandler {

    /** Called on the UI thread with the path of a dropped file. */
    void handle(IPath path);
}
