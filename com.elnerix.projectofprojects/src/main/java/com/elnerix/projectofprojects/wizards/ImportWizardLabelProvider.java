package com.elnerix.projectofprojects.wizards;

import com.elnerix.projectofprojects.model.ProjectDescription;
import com.elnerix.projectofprojects.model.WorkingsetDescription;

import java.util.LinkedList;
import java.util.List;

import org.eclipse.jface.viewers.StyledCellLabelProvider;
import org.eclipse.jface.viewers.StyledString;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Label provider that provides some additional information to elements which
 * already exists in the workspace. Additional information differ between
 * Working Set and Project. To each Working Set which already exist in the
 * workspace following information should be appended: (Working Set with the
 * same name already exists in the Workspace). To each Project which .project
 * file is read-only following information should be appended: (.project file
 * within this project is read-only).
 */
public class ImportWizardLabelProvider extends StyledCellLabelProvider {

	private static final String WARNING_TEXT = " (Working Set with the same name already exists in the Workspace)";
	private static final String PROJECT_READ_ONLY_TEXT = " (.project file within this project is read-only)";

	private Color orange;

	public ImportWizardLabelProvider() {
		super();
		// The colour is created on the current display, so the provider must be built on the UI
		// thread. It is released in dispose.
		orange = new Color(Display.getCurrent(), new RGB(255, 140, 0));
	}

	@Override
	public void update(ViewerCell cell) {
		Object element = cell.getElement();
		StyledString text = new StyledString();

		if (element instanceof WorkingsetDescription) {

			text.append(((WorkingsetDescription) element).getName());

			// check if warning message should be placed
			if (((WorkingsetDescription) element).exists()) {
				// The registry styler only colours the text; generateStyleRanges adds bold and
				// italic over the same text.
				text.append(WARNING_TEXT,
						StyledString.createColorRegistryStyler("Orange",
								"White"));
			}
		} else if (element instanceof ProjectDescription) {

			text.append(((ProjectDescription) element).getName());

			// check if project's '.project' file is read-only
			if (((ProjectDescription) element).isReadOnly()) {
				// The read-only note is plain text and gets no style.
				text.append(PROJECT_READ_ONLY_TEXT);
			}
		}

		cell.setText(text.toString());
		cell.setStyleRanges(generateStyleRanges(text));

		super.update(cell);
	}

	/*
	 * Generates new style ranges, that includes already existing style ranges
	 * and new one in case when warning message occurs.
	 */
	private StyleRange[] generateStyleRanges(StyledString ss) {
		List<StyleRange> list = new LinkedList<StyleRange>();

		for (StyleRange sr : ss.getStyleRanges()) {
			list.add(sr);
		}

		String tempString = ss.toString();
		// The warning is found by searching the text, so a name that itself contains the warning
		// text would style the wrong place.
		int startPosition = tempString.indexOf(WARNING_TEXT);

		if (startPosition > -1) {
			StyleRange sr = new StyleRange();
			sr.start = startPosition;
			sr.length = WARNING_TEXT.length();
			// This range is added after the styler's range, so both are applied to the same text.
			sr.fontStyle = SWT.BOLD | SWT.ITALIC;
			sr.foreground = orange;
			list.add(sr);
		}

		return list.toArray(new StyleRange[list.size()]);
	}

	@Override
	public void dispose() {

		// The orange Color is an OS resource owned by this provider and must be freed here.
		orange.dispose();
		super.dispose();
	}

}
