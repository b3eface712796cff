/*
 * Builds an Eclipse outline for an AMPL-style file by parsing it with the sampl parser and
 * grouping its declarations into model, data and script sections. A callback object receives
 * declarations and statements in parse order, switches the current section when the kind changes
 * and flushes the collected nodes as one section node. The section list feeds a tree viewer with
 * workbench providers, and selecting a node highlights its source range in the editor. update uses
 * the tree viewer, so it runs only once createControl has built it.
 */
package com.garrira.editors;

import com.garrira.Log;

import java.util.ArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.model.AdaptableList;
import org.eclipse.ui.model.WorkbenchContentProvider;
import org.eclipse.ui.model.WorkbenchLabelProvider;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;

import sampl.Diagnostic;
import sampl.DiagnosticHandler;
import sampl.Source;
import sampl.ast.BasicStmt;
import sampl.ast.Decl;
import sampl.ast.EmptyStmt;
import sampl.ast.ParameterDecl;
import sampl.ast.SetDecl;
import sampl.ast.Stmt;
import sampl.ast.TableDecl;
import sampl.parser.IdentifierTable;
import sampl.parser.Parser;
import sampl.sema.ASTConsumer;
import sampl.sema.Sema;

class AMPLOutlinePage extends ContentOutlinePage {
	private IFile input;
	private TextEditor editor;
	
	private IAdaptable getContentOutline(IFile input) {
		final ArrayList<OutlineNode> sections = new ArrayList<OutlineNode>();
		ASTConsumer consumer = new ASTConsumer() {
			// Starts in Model so that declarations before any section statement land there.
			private Section section = Section.Model;
			private ArrayList<OutlineNode> nodes = new ArrayList<OutlineNode>();
			
			private void endSection() {
				// An empty Model section is dropped but empty Data or Script sections are kept;
				// for example, a file that opens with "data;" gets no leading Model node.
				if (!nodes.isEmpty() || section != Section.Model)
					sections.add(new OutlineNode(section, nodes));
			}
			
			private void enterSection(Section s) {
				// Re-entering the current section keeps appending to the same node list instead of
				// splitting it.
				if (s == section)
					return;
				endSection();
				nodes = new ArrayList<OutlineNode>();
				section = s;
			}
			
			public void onData(Object value) {
			}

			public void onData(Object key, Object value, int index) {
			}

			public void onDataStart(ParameterDecl[] decls) {
				enterSection(Section.Data);
				for (ParameterDecl d : decls)
					nodes.add(new OutlineNode(d));
			}

			public void onDataStart(SetDecl decl, Object key) {
				enterSection(Section.Data);
				nodes.add(new OutlineNode(decl));
			}

			public void onDecl(Decl d) {
				// Table declarations go to Script and all other declarations go to Model.
				enterSection(d instanceof TableDecl ? Section.Script
						: Section.Model);
				nodes.add(new OutlineNode(d));
			}

			public void onDefaultData(Object value) {
			}

			public void onKey(Object key) {
			}

			public void onSourcesEnd() {
				// Flushes the last open section; without this its nodes would never reach the
				// list.
				endSection();
			}

			public void onSourceSwitch(Source s) {
			}

			public void onTopLevelStmt(Stmt s) {
				if (s instanceof EmptyStmt)
					return;
				if (s instanceof BasicStmt) {
					BasicStmt.Kind kind = ((BasicStmt) s).getKind();
					// data and model statements only switch the section and add no node, while any
					// other non-empty statement switches to Script.
					if (kind == BasicStmt.Kind.DATA) {
						enterSection(Section.Data);
						return;
					}
					else if (kind == BasicStmt.Kind.MODEL) {
						enterSection(Section.Model);
						return;
					}
				}
				enterSection(Section.Script);
			}

		
		};
		DiagnosticHandler diagHandler = new DiagnosticHandler() {
			public void diagnostic(Diagnostic d) {
				//TODO: Process syntax errors
			}
		};
		IdentifierTable identifiers = new IdentifierTable(true);
		Sema sema = new Sema(diagHandler, consumer, identifiers, null);
		Parser parser = new Parser(sema, identifiers, diagHandler);
		String path = input.getRawLocation().toString();
		try {
			// Files ending in .dat, in any case, are parsed as data. Exceptions are logged, and
			// the sections gathered up to that point are still shown.
			parser.parse(path, path.toLowerCase().endsWith(".dat"));
		} catch (Exception e) {
			Log.log(e);
		}
		return new AdaptableList(sections);
	}

	AMPLOutlinePage(IFile input, TextEditor editor) {
		this.input = input;
		this.editor = editor;
	}
	
	void update() {
		getTreeViewer().setInput(getContentOutline(input));
	}
	
	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
		TreeViewer viewer = getTreeViewer();
		viewer.setContentProvider(new WorkbenchContentProvider());
		viewer.setLabelProvider(new WorkbenchLabelProvider());
		viewer.addSelectionChangedListener(this);
		update();
	}

	@Override
	public void selectionChanged(SelectionChangedEvent event) {
		super.selectionChanged(event);
		ISelection selection = event.getSelection();
		if(selection.isEmpty())
			editor.resetHighlightRange();
		else {
			// Every tree element is an OutlineNode, because getContentOutline builds the input
			// only from them.
			OutlineNode node = (OutlineNode)((IStructuredSelection)selection).getFirstElement();
			int start = node.getOffset();
			int length = node.getLength();
			try {
				editor.setHighlightRange(start, length, true);
			} catch (IllegalArgumentException x) {
				editor.resetHighlightRange();
			}
		}
	}
}
