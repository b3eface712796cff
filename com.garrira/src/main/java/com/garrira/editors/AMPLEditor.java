/*
 * Sets up AMPL syntax colouring and an outline view for AMPL files. The constructor installs a
 * source viewer configuration that builds one rule-based scanner from the keyword and function
 * lists, and it uses that scanner for both configured content types. The outline page is created
 * on the first outline request, and only when the input is a workspace file; each save then
 * refreshes it. Colours come from a ColorManager that each editor owns, and dispose frees them
 * after the editor itself is disposed.
 */
package com.garrira.editors;

import org.eclipse.core.resources.IFile;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.TextAttribute;
import org.eclipse.jface.text.presentation.IPresentationReconciler;
import org.eclipse.jface.text.presentation.PresentationReconciler;
import org.eclipse.jface.text.rules.DefaultDamagerRepairer;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IWordDetector;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.SingleLineRule;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WordRule;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.editors.text.TextSourceViewerConfiguration;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * The editor of AMPL files: syntax colours over the document partitioning "ampl" that
 * DocumentSetupParticipant installs, and an outline of the file.
 */
public class AMPLEditor extends TextEditor {

	/** AMPL's command and declaration words. */
	private static final String[] KEYWORDS = ("set param var arc minimize maximize subject subj to s.t. node table"
			+ " function suffix problem environ check data model solve reset quit exit end option let if then else"
			+ " for repeat while until break continue include commands display print printf read write cd shell"
			+ " fix unfix drop restore objective close delete purge redeclare reload remove show update expand"
			+ " xref load unload").split(" ");

	/** AMPL's built-in functions. */
	private static final String[] FUNCTIONS = ("abs acos acosh asin asinh atan atan2 atanh ceil cos cosh exp floor"
			+ " log log10 max min precision round sin sinh sqrt tan tanh trunc card ord ord0 first last next prev"
			+ " member char ichar length substr sub gsub match sprintf num num0 time ctime Beta Cauchy Exponential"
			+ " Gamma Irand224 Normal Normal01 Poisson Uniform Uniform01").split(" ");

	/**
	 * Each editor has its own manager, so the colours it created are freed together with this
	 * editor.
	 */
	private final ColorManager colorManager = new ColorManager();
	/**
	 * Created on the first outline request and reused after that; it stays null when the input is
	 * not a workspace file.
	 */
	private AMPLOutlinePage outlinePage;

	public AMPLEditor() {
		// Set in the constructor, so the configuration is in place before the editor creates its
		// viewer.
		setSourceViewerConfiguration(new Configuration(getPreferenceStore(), new TextAttributes(colorManager)));
	}

	private static class Configuration extends TextSourceViewerConfiguration {
		private final TextAttributes attributes;

		Configuration(IPreferenceStore store, TextAttributes attributes) {
			super(store);
			this.attributes = attributes;
		}

		@Override
		public String getConfiguredDocumentPartitioning(ISourceViewer sourceViewer) {
			return "ampl";
		}

		@Override
		public String[] getConfiguredContentTypes(ISourceViewer sourceViewer) {
			return new String[] { IDocument.DEFAULT_CONTENT_TYPE, Partitioner.DATA_CONTENT_TYPE };
		}

		@Override
		public IPresentationReconciler getPresentationReconciler(ISourceViewer sourceViewer) {
			PresentationReconciler reconciler = new PresentationReconciler();
			// The reconciler has to use the same partitioning name as the configuration, or it
			// would not find the partitions of the types registered below.
			reconciler.setDocumentPartitioning(getConfiguredDocumentPartitioning(sourceViewer));
			// One scanner colours both content types.
			DefaultDamagerRepairer dr = new DefaultDamagerRepairer(createScanner());
			// The same damager and repairer instance is registered for both content types.
			for (String type : getConfiguredContentTypes(sourceViewer)) {
				reconciler.setDamager(dr, type);
				reconciler.setRepairer(dr, type);
			}
			return reconciler;
		}

		private RuleBasedScanner createScanner() {
			Token comment = new Token(attributes.COMMENT);
			Token string = new Token(attributes.STRING);
			WordRule words = new WordRule(new IWordDetector() {
				public boolean isWordStart(char c) {
					// A word must start with a letter or an underscore, so a number such as 12 is
					// never taken for a word.
					return Character.isLetter(c) || c == '_';
				}

				public boolean isWordPart(char c) {
					// The dot counts as part of a word, so s.t. is matched as a single keyword,
					// and x.y is read as one word that gets the default colour.
					return Character.isLetterOrDigit(c) || c == '_' || c == '.';
				}
			}, new Token(attributes.DEFAULT));
			// Words that are not in either list get the default token; the matching is exact, so
			// SET is not coloured as set.
			addWords(words, KEYWORDS, attributes.KEYWORD);
			addWords(words, FUNCTIONS, attributes.FUNCTION);
			RuleBasedScanner scanner = new RuleBasedScanner();
			// The scanner tries the rules in this order at each position. At an opening quote only
			// the string rules can match, so a # inside 'a#b' stays part of the string and does
			// not start a comment.
			scanner.setRules(new IRule[] { new EndOfLineRule("#", comment), new MultiLineRule("/*", "*/", comment),
					new SingleLineRule("'", "'", string), new SingleLineRule("\"", "\"", string), words });
			// Characters that no rule matches, such as digits and operators, get the default
			// colour.
			scanner.setDefaultReturnToken(new Token(attributes.DEFAULT));
			return scanner;
		}

		private static void addWords(WordRule rule, String[] words, TextAttribute attribute) {
			Token token = new Token(attribute);
			for (String word : words) {
				rule.addWord(word, token);
			}
		}
	}

	/**
	 * Gives an outline of the editor's file; a file outside the workspace has none.
	 */
	@Override
	public <T> T getAdapter(Class<T> adapter) {
		if (IContentOutlinePage.class.equals(adapter)) {
			IFile file = getEditorInput().getAdapter(IFile.class);
			// An input that is not a workspace file has no outline page.
			if (file == null) {
				return null;
			}
			if (outlinePage == null) {
				outlinePage = new AMPLOutlinePage(file, this);
			}
			return adapter.cast(outlinePage);
		}
		return super.getAdapter(adapter);
	}

	@Override
	protected void editorSaved() {
		super.editorSaved();
		// The outline reads the file, so it follows each save.
		if (outlinePage != null && outlinePage.getControl() != null && !outlinePage.getControl().isDisposed()) {
			outlinePage.update();
		}
	}

	@Override
	public void dispose() {
		super.dispose();
		// The colours are freed after super.dispose(), once the editor's widgets that use them are
		// gone.
		colorManager.dispose();
	}
}
