/*
 * Collects error messages in insertion order for the import tasks that share one instance; adding
 * and copying out are synchronized, and getErrors returns a new array on each call.
 */
package com.elnerix.projectofprojects.model.tasks;

import java.util.LinkedList;
import java.util.List;

public class ErrorLogger {

    private List<String> errors = new LinkedList<String>();

    public synchronized void addError(String description) {
        errors.add(description);
    }

    public synchronized String[] getErrors() {
        return errors.toArray(new String[errors.size()]);
    }

    public boolean errorsOccurred() {
        if (errors.size() > 0) {
            return true;
        }
        return false;
    }
}
