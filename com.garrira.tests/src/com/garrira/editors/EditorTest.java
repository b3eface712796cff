/*
 * Tests the AMPL editor and its companions: sending the open file to AMPL, document partitioning
 * into model and data regions, syntax colouring and font, and the outline's sections and
 * highlight. Files are opened either straight from the local file system or from a workspace
 * project named "outlined". Every test that creates that project deletes it at the end, so the
 * next test can create its files again. The last test checks that partitions updated edit by edit
 * match a full parse of the same text.
 */
package com.garrira.editors;

import static com.garrira.UserActions.ampl;
import static com.garrira.UserActions.execute;
import static com.garrira.UserActions.page;
import static com.garrira.UserActions.waitUntil;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garrira.console.AMPLConsole;
import com.garrira.preferences.internal.IColorsAndFontsConstants;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.text.Document;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITypedRegion;
import org.eclipse.jface.text.TextUtilities;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.views.contentoutline.ContentOutline;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The AMPL editor, its outline and its file sent to AMPL, and the partitioner's and the outline's rules. */
public class EditorTest {

	/**
	 * The cast holds only while the AMPL editor is the one registered for the file's extension.
	 */
	private static AMPLEditor open(Path file) throws Exception {
		return (AMPLEditor) IDE.openEditorOnFileStore(page(), EFS.getLocalFileSystem().getStore(file.toUri()));
	}

	/**
	 * The project is created on first use; IFile.create throws if the file exists, so each name
	 * can be used once while the project lives.
	 */
	private static IFile workspaceFile(String name, String text) throws Exception {
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("outlined");
		if (!project.exists())
			project.create(null);
		project.open(null);
		IFile file = project.getFile(name);
		file.create(new ByteArrayInputStream(text.getBytes()), true, null);
		return file;
	}

	/** The outline as sections and declarations: "Section[name, ...]". */
	private static List<String> outline(Tree tree) {
		// Flattens the tree for comparison: each top item becomes its label followed by
		// List.toString of its children's labels, e.g. "Model[S, p]".
		List<String> sections = new ArrayList<>();
		for (TreeItem item : tree.getItems()) {
			OutlineNode section = (OutlineNode) item.getData();
			List<String> names = new ArrayList<>();
			for (Object node : section.getChildren(null))
				names.add(((OutlineNode) node).getLabel(null));
			sections.add(section.getLabel(null) + names);
		}
		return sections;
	}

	@Test
	public void editorSendsItsFileToAmpl(@TempDir Path dir) throws Exception {
		Path data = Files.writeString(dir.resolve("m.dat"), "param p := 1;\n");
		AMPLConsole console = ampl();
		page().activate(open(data));
		// The command word "data" makes the plug-in send a data statement naming the active
		// editor's file, which the console echoes.
		execute("com.garrira.amplCommand", "data");
		waitUntil("the data statement", () -> console.getDocument().get().contains("data '" + data + "';\n"));
		// A workspace project's file opens with a FileEditorInput.
		IFile model = workspaceFile("sent.mod", "param q;\n");
		page().activate(IDE.openEditor(page(), model));
		execute("com.garrira.amplCommand", "model");
		// For a workspace file the expected path is the resource's location in operating-system
		// form.
		waitUntil("the model statement", () -> console.getDocument().get().contains("model '" + model.getLocation().toOSString() + "';\n"));
		// Editors close before the project is deleted, so no editor is left on a deleted file.
		page().closeAllEditors(false);
		ResourcesPlugin.getWorkspace().getRoot().getProject("outlined").delete(true, null);
	}

	@Test
	public void amplFilesOpenPartitionedAndColouredInTheEditorFont(@TempDir Path dir) throws Exception {
		// Model statements, a script statement (print), then data after "data;", so both partition
		// types appear.
		String text = "set S; # sets\nparam p{S} symbolic := 'x';\nprint sqrt(4);\ndata;\nparam q := 1;\n";
		AMPLEditor editor = open(Files.writeString(dir.resolve("m.mod"), text));
		IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
		assertEquals(IDocument.DEFAULT_CONTENT_TYPE, TextUtilities.getContentType(document, "ampl", text.indexOf("print"), false));
		assertEquals(Partitioner.DATA_CONTENT_TYPE, TextUtilities.getContentType(document, "ampl", text.indexOf("q :="), false));

		StyledText widget = (StyledText) editor.getAdapter(Control.class);
		// Colouring arrives after the editor opens, so the test waits for a style at offset 0.
		waitUntil("the colours", () -> widget.getStyleRangeAtOffset(0) != null);
		String[] words = { "set", "'x'", "# sets", "sqrt", "S;" };
		// Expected colour for each word in order; a word with no style or no foreground counts as
		// black, as "S;" does, and only "set" (i == 0) must be bold, although "sqrt" has the same
		// colour.
		RGB[] colours = { new RGB(127, 0, 85), new RGB(42, 0, 255), new RGB(63, 127, 95), new RGB(127, 0, 85), new RGB(0, 0, 0) };
		for (int i = 0; i < words.length; i++) {
			StyleRange style = widget.getStyleRangeAtOffset(text.indexOf(words[i]));
			assertEquals(colours[i], style == null || style.foreground == null ? new RGB(0, 0, 0) : style.foreground.getRGB(), words[i]);
			assertEquals(i == 0, style != null && (style.fontStyle & SWT.BOLD) != 0, words[i]);
		}
		assertEquals(JFaceResources.getFont(IColorsAndFontsConstants.EDITOR_FONT), widget.getFont());
		page().closeAllEditors(false);
	}

	@Test
	public void outlineShowsSectionsAndHighlightsTheSelectedDeclaration() throws Exception {
		String text = "set S;\nparam p{S};\nvar x{S} >= 0;\nminimize cost: sum {i in S} x[i];\n"
				+ "s.t. limit {i in S}: x[i] <= p[i];\ndata;\nparam p := a 1;\nmodel;\nsolve;\n";
		AMPLEditor editor = (AMPLEditor) IDE.openEditor(page(), workspaceFile("outline.mod", text));
		ContentOutline view = (ContentOutline) page().showView(IPageLayout.ID_OUTLINE);
		waitUntil("the outline", () -> view.getCurrentPage() instanceof AMPLOutlinePage);
		AMPLOutlinePage outline = (AMPLOutlinePage) view.getCurrentPage();
		Tree tree = (Tree) outline.getControl();
		// "model;" switches back out of data, and "solve;" lands in Script, which lists no
		// declarations.
		assertEquals(List.of("Model[S, p, x, cost, limit]", "Data[p]", "Script[]"), outline(tree));

		// Index 3 of the Model section is cost, after S, p and x.
		OutlineNode cost = (OutlineNode) ((OutlineNode) tree.getItem(0).getData()).getChildren(null)[3];
		outline.setSelection(new StructuredSelection(cost));
		IRegion highlighted = editor.getHighlightRange();
		assertEquals(text.indexOf("minimize"), highlighted.getOffset());
		// The highlight runs from "minimize" up to the newline before "s.t.": minimize starts at
		// 34 and s.t. at 68, so the length is 68 - 1 - 34 = 33, the whole statement without its
		// newline.
		assertEquals(text.indexOf("s.t.") - 1 - text.indexOf("minimize"), highlighted.getLength());
		page().closeAllEditors(false);
		ResourcesPlugin.getWorkspace().getRoot().getProject("outlined").delete(true, null);
	}

	@Test
	public void outlineSectionsFollowModelDataAndScriptStatements() throws Exception {
		// A bare shell is the parent, so the outline pages are built without the Outline view.
		Shell shell = new Shell();
		try {
			AMPLOutlinePage script = new AMPLOutlinePage(workspaceFile("rule.run",
					"param n;\ntable t IN: [i], v;\ndisplay n;\ndata;\nset S := a b;\nparam : S : u w := a 1 2;\n"), null);
			script.createControl(shell);
			// The table statement goes to Script and display lists nothing; the data section lists
			// the set and both parameters of the "param : S : u w" form, and the sections appear
			// in the order Model, Script, Data.
			assertEquals(List.of("Model[n]", "Script[t]", "Data[S, u, w]"), outline((Tree) script.getControl()));

			AMPLOutlinePage data = new AMPLOutlinePage(workspaceFile("alone.dat", "param p := 1;\nset S := a;\n"), null);
			data.createControl(shell);
			// A .dat file with no data statement is treated as data from its first line.
			assertEquals(List.of("Data[p, S]"), outline((Tree) data.getControl()));
		} finally {
			shell.dispose();
			ResourcesPlugin.getWorkspace().getRoot().getProject("outlined").delete(true, null);
		}
	}

	/**
	 * Writes each region as offset+length and type, so comparing the two strings compares every
	 * region.
	 */
	private static String partitions(IDocument document) throws Exception {
		StringBuilder s = new StringBuilder();
		for (ITypedRegion r : TextUtilities.computePartitioning(document, "ampl", 0, document.getLength(), false))
			s.append(r.getOffset()).append('+').append(r.getLength()).append(r.getType()).append(' ');
		return s.toString();
	}

	@Test
	public void editsReparsedIncrementallyGiveTheFullParsesPartitions() throws Exception {
		Document document = new Document("set S;\nparam p{S};\nfor {i in S} {\n  print i;\n}\nif 1 then display p;\n"
				+ "data;\nparam p := a 1;\nset S := a;\nmodel;\nsolve;\n");
		// The setup participant attaches the "ampl" partitioner to the document.
		new DocumentSetupParticipant().setup(document);
		String full = partitions(document);
		// Each edit: where (before which text, or at the end), how much it deletes, what it inserts.
		String[][] edits = { { "set S;", "0", "var x;\n" }, { "  print i;", "0", "\n" }, { "if 1", "21", "" },
				{ "model;", "7", "" }, { "", "0", "param q;" }, { "param p{S}", "0", "data;\n" } };
		for (String[] edit : edits) {
			// An empty anchor means the end of the document.
			int at = edit[0].isEmpty() ? document.getLength() : document.get().indexOf(edit[0]);
			document.replace(at, Integer.parseInt(edit[1]), edit[2]);
			Document fresh = new Document(document.get());
			new DocumentSetupParticipant().setup(fresh);
			// The updated partitions must equal those of a new document that is parsed whole from
			// the same text.
			assertEquals(partitions(fresh), partitions(document), "after inserting " + edit[2] + " at " + at);
		}
		// Checks that the original text really had a data partition, so the comparisons covered
		// more than one type.
		assertTrue(full.contains(Partitioner.DATA_CONTENT_TYPE));
	}
}
