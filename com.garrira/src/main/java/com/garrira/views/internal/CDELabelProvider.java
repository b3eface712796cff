package com.garrira.views.internal;

import com.garrira.views.internal.CDEModel.CDEResource;

import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

/**
 * Labels of the current directory explorer: a resource's name and the platform's shared folder
 * or file image.
 */
public class CDELabelProvider extends LabelProvider {

	@Override
	public String getText(Object element) {
		return ((CDEResource) element).getName();
	}

	@Override
	public Image getImage(Object element) {
		String image = ((CDEResource) element).isDirectory() ? ISharedImages.IMG_OBJ_FOLDER : ISharedImages.IMG_OBJ_FILE;
		return PlatformUI.getWorkbench().getSharedImages().getImage(image);
	}
}
