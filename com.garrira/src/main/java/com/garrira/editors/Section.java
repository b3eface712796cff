/*
 * Names the three outline groups, model, data and script, each with its own icon.
 */
package com.garrira.editors;

import org.eclipse.jface.resource.ImageDescriptor;

enum Section {
    Model(Images.MODEL), Data(Images.DATABASE), Script(Images.SCRIPT);
    final ImageDescriptor image;
    Section(ImageDescriptor image) {
        this.image = image;
    }
}
