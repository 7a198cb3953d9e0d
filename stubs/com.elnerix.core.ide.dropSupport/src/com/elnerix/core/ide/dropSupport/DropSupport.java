/*
 * Stand-in for the drop support's dispatcher, in its smallest working form: started with the
 * workbench, it makes every workbench window a drop target for files and hands each dropped
 * file's path, on the UI thread, to the handler registered for the file's extension under
 * com.elnerix.core.ide.dropSupport.handlers.
 */
package com.elnerix.core.ide.dropSupport;

import java.util.Arrays;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.FileTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IStartup;
import org.eclipse.ui.IWindowListener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class DropSupport implements IStartup {

    private static final String HANDLERS = "com.elnerix.core.ide.dropSupport.handlers";

    @Override
    public void earlyStartup() {
        IWorkbench workbench = PlatformUI.getWorkbench();
        workbench.getDisplay().asyncExec(() -> {
            for (IWorkbenchWindow window : workbench.getWorkbenchWindows()) {
                addDropTarget(window.getShell());
            }
            workbench.addWindowListener(new IWindowListener() {
                @Override
                public void windowOpened(IWorkbenchWindow window) {
                    addDropTarget(window.getShell());
                }

                @Override
                public void windowActivated(IWorkbenchWindow window) {
                }

                @Override
                public void windowDeactivated(IWorkbenchWindow window) {
                }

                @Override
                public void windowClosed(IWorkbenchWindow window) {
                }
            });
        });
    }

    private static void addDropTarget(Shell shell) {
        DropTarget target = (DropTarget) shell.getData(DND.DROP_TARGET_KEY);
        if (target == null) {
            target = new DropTarget(shell, DND.DROP_COPY | DND.DROP_DEFAULT);
        }
        Transfer[] transfers = Arrays.copyOf(target.getTransfer(), target.getTransfer().length + 1);
        transfers[transfers.length - 1] = FileTransfer.getInstance();
        target.setTransfer(transfers);
        target.addDropListener(new DropTargetAdapter() {
            @Override
            public void dragEnter(DropTargetEvent event) {
                if (event.detail == DND.DROP_DEFAULT) {
                    event.detail = DND.DROP_COPY;
                }
            }

            @Override
            public void drop(DropTargetEvent event) {
                if (FileTransfer.getInstance().isSupportedType(event.currentDataType)) {
                    filesDropped((String[]) event.data);
                }
            }
        });
    }

    /** Hands each file to the handler registered for its extension, as a drop does. */
    public static void filesDropped(String[] files) {
        for (String file : files) {
            IPath path = new Path(file);
            for (IConfigurationElement element : Platform.getExtensionRegistry()
                    .getConfigurationElementsFor(HANDLERS)) {
                if (element.getAttribute("extension").equalsIgnoreCase(path.getFileExtension())) {
                    try {
                        ((IHandler) element.createExecutableExtension("class")).handle(path);
                    } catch (CoreException e) {
                        Platform.getLog(DropSupport.class).log(e.getStatus());
                    }
                }
            }
        }
    }
}
