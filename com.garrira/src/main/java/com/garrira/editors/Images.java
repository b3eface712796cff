/*
 * Holds the icon descriptors for the outline: Section uses the model, database and script icons,
 * and OutlineNode picks one icon per declaration kind. Each constant is resolved once, when the
 * class loads, and a missing icon file leaves its constant null.
 */
package com.garrira.editors;

import com.garrira.Plugin;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public final class Images {

    /**
     * Resolves the name under /icons/ in the com.garrira bundle. The result is null if the image
     * is not found.
     */
    private static ImageDescriptor descriptor(String name) {
        return AbstractUIPlugin.imageDescriptorFromPlugin(Plugin.ID, "/icons/" + name);
    }

    static final ImageDescriptor DATABASE   = descriptor("database.png");
    static final ImageDescriptor FUNCTION   = descriptor("function.png");
    static final ImageDescriptor MODEL      = descriptor("model.png");
    static final ImageDescriptor PARAMETER  = descriptor("parameter.png");
    static final ImageDescriptor POLYGON    = descriptor("polygon.png");
    static final ImageDescriptor SCRIPT     = descriptor("script.png");
    static final ImageDescriptor SET        = descriptor("set.png");
    static final ImageDescriptor VARIABLE   = descriptor("variable.png");

    /**
     * Not instantiable; only the static constants are used.
     */
    private Images() {}

}
