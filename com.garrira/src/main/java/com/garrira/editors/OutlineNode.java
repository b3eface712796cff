/*
 * Builds the tree shown in the outline view, where a section node groups declaration nodes and
 * each declaration node records the label, icon and source range of one parsed declaration. The
 * node is its own IWorkbenchAdapter: a provider gets it through getAdapter, then asks for
 * children, label, image and parent, all of which ignore their object argument. A caller can use
 * offset and length to select the declaration's text; section nodes leave both at zero.
 */
package com.garrira.editors;

import java.util.List;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

import sampl.ast.ConstraintDecl;
import sampl.ast.Decl;
import sampl.ast.ObjectiveDecl;
import sampl.ast.ParameterDecl;
import sampl.ast.SetDecl;
import sampl.ast.VariableDecl;

class OutlineNode implements IWorkbenchAdapter, IAdaptable {

    private String label;
    private ImageDescriptor image;
    /**
     * Shared empty array, so leaf nodes return no children without allocating one each time.
     */
    private final static OutlineNode[] NO_NODES = new OutlineNode[] {};
    private OutlineNode[] children;
    private OutlineNode parent;
    private int offset;
    private int length;

    OutlineNode(Section section, List<OutlineNode> children) {
        this.label = section.toString();
        this.image = section.image;
        // Copies the list and points each child back at this node, so a declaration's getParent
        // returns its section while a section's parent stays null.
        this.children = new OutlineNode[children.size()];
        children.toArray(this.children);
        for (OutlineNode child : children)
            child.parent = this;
    }

    OutlineNode(Decl decl) {
        this.label = decl.getName();
        this.children = NO_NODES;
        // Any declaration type outside this chain keeps a null image and shows without an icon.
        if (decl instanceof ParameterDecl)
            this.image = Images.PARAMETER;
        else if (decl instanceof SetDecl)
            this.image = Images.SET;
        else if (decl instanceof VariableDecl)
            this.image = Images.VARIABLE;
        else if (decl instanceof ConstraintDecl)
            this.image = Images.POLYGON;
        else if (decl instanceof ObjectiveDecl)
            this.image = Images.FUNCTION;
        this.offset = decl.getStart();
        // For example, start 10 and end 25 give length 15.
        this.length = decl.getEnd() - decl.getStart();
    }

    public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
        // Only IWorkbenchAdapter is supported; any other adapter request yields null.
        return adapter == IWorkbenchAdapter.class ? this : null;
    }

    public Object[] getChildren(Object o) {
        return children;
    }

    public ImageDescriptor getImageDescriptor(Object object) {
        return image;
    }

    public String getLabel(Object o) {
        return label;
    }

    public Object getParent(Object o) {
        return parent;
    }

    public int getOffset() {
        return offset;
    }

    public int getLength() {
        return length;
    }

}
