package com.garrira.views.internal;

import com.garrira.views.internal.CDEModel.CDEResource;

import org.eclipse.jface.viewers.ITreeContentProvider;

/**
 * Tree content of the current directory explorer. The input is the root CDEResource; children
 * come from CDEResource.getChildren(), which reconciles with the disk on each call.
 */
public class CDEContentProvider implements ITreeContentProvider {

	public Object[] getElements(Object inputElement) {
		return getChildren(inputElement);
	}

	public Object[] getChildren(Object parentElement) {
		// Only directories have children.
		CDEResource resource = (CDEResource) parentElement;
		return resource.isDirectory() ? resource.getChildren() : new Object[0];
	}

	public Object getParent(Object element) {
		return ((CDEResource) element).getParent();
	}

	public boolean hasChildren(Object element) {
		return ((CDEResource) element).isDirectory();
	}
}
