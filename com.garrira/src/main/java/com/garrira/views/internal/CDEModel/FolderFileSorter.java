/*
 * Orders JFace viewer elements into categories: directories 1, files 2, anything that is not a
 * CDEResource 5. ViewerSorter compares categories first and then labels within a category, so
 * folders appear ahead of files.
 */
package com.garrira.views.internal.CDEModel;

import java.text.Collator;

import org.eclipse.jface.viewers.ViewerSorter;

public class FolderFileSorter extends ViewerSorter {
	
	public FolderFileSorter() {
		super();
	}

	public FolderFileSorter(Collator collator) {
		super(collator);
	}
	
	public int category(Object element) {
		if (element instanceof CDEResource) {
			CDEResource cdeelement = (CDEResource) element;
			if (cdeelement.isDirectory()) {
				return 1;
			} else {
				return 2;
			}
		} else {
			return 5;
		}
	}
}
