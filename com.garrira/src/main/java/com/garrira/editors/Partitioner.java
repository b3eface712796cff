/*
 * Partitions a model document by parsing it rather than scanning tokens: parser callbacks turn
 * each declaration, top-level statement and data section into a typed position, default or data,
 * in the partitioner's position category. The first initialization parses the whole text. After an
 * edit, documentChanged2 drops the partitions the edit touched, shifts the later ones and reparses
 * from the partition before the edit. addPartition compares each new partition with the remaining
 * old ones and throws CancelParse at the first exact match, so only the changed stretch is
 * rebuilt.
 */
package com.garrira.editors;

import com.garrira.Log;

import java.util.List;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.BadPositionCategoryException;
import org.eclipse.jface.text.DocumentEvent;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.TypedPosition;
import org.eclipse.jface.text.rules.FastPartitioner;

import sampl.Diagnostic;
import sampl.DiagnosticHandler;
import sampl.SAMPLException;
import sampl.Source;
import sampl.ast.Condition;
import sampl.ast.EmptyStmt;
import sampl.ast.Expr;
import sampl.ast.Indexing;
import sampl.ast.Option;
import sampl.ast.Stmt;
import sampl.parser.DeclAction;
import sampl.parser.DeclKind;
import sampl.parser.EmptyAction;
import sampl.parser.IdentifierTable;
import sampl.parser.Parser;
import sampl.parser.Token;
import sampl.parser.TokenKind;

public class Partitioner extends FastPartitioner {

    private final String positionCategory;

    /**
     * Records partition bounds in the outer fields partitionStart and partitionEnd, which are
     * relative to the parsed substring; regionOffset turns them into document offsets.
     */
    private class Action extends EmptyAction implements DiagnosticHandler {

        /**
         * Sentinel returned for data statements and recognised by identity in onTopLevelStmt,
         * which then gives that statement the data content type.
         */
        private final Stmt DATA_STMT = new EmptyStmt(-1);

        /**
         * Each nested statement's callback returns before the enclosing statement's callback
         * receives it, so widening the open range merges them all into one partition. A missing
         * semicolon (-1) counts as the start, and the end becomes exclusive: start 5 with a
         * semicolon at 12 gives 5 to 13, length 8.
         */
        private void handleStmt(int startOffset, int endOffset) {
            if (endOffset == -1)
                endOffset = startOffset;
            endOffset++;
            if (!parsingStmt) {
                parsingStmt = true;
                partitionStart = startOffset;
                partitionEnd = endOffset;
            } else {
                if (startOffset < partitionStart)
                    partitionStart = startOffset;
                if (endOffset > partitionEnd)
                    partitionEnd = endOffset;
            }
        }

        /**
         * Moves the end of the region reported by documentChanged2 to the end of the text when no
         * old partition matched.
         */
        public void onSourceEnd() {
            // the parse reached the end of the document
            fEndOffset = fDocument.getLength();
        }

        /**
         * A declaration starts its own partition at its type token and closes any statement range
         * still open.
         */
        public DeclAction onDecl(DeclKind kind, Token type, Token name, Token alias) {
            parsingStmt = false;
            partitionStart = type.getStartPosition();
            return this;
        }

        /**
         * A declaration with no semicolon (-1) adds no partition; otherwise the partition runs
         * through the semicolon.
         */
        public void onDeclEnd(int semiPos) throws SAMPLException {
            if (semiPos == -1)
                return;
            partitionEnd = semiPos + 1;
            addPartition(regionOffset + partitionStart, partitionEnd - partitionStart, IDocument.DEFAULT_CONTENT_TYPE);
        }

        public void onTopLevelStmt(Stmt stmt) throws SAMPLException {
            // Reset first: addPartition may cancel the parse, and the next parse starts afresh.
            parsingStmt = false;
            addPartition(regionOffset + partitionStart, partitionEnd - partitionStart, stmt == DATA_STMT ? DATA_CONTENT_TYPE : IDocument.DEFAULT_CONTENT_TYPE);
        }

        /**
         * The range covers only the semicolon character.
         */
        public Stmt onEmptyStmt(Token semi) {
            int pos = semi.getStartPosition();
            handleStmt(pos, pos);
            return Stmt.INVALID;
        }

        public Stmt onJumpStmt(Token keyword, Token label, int semiPos) {
            handleStmt(keyword.getStartPosition(), semiPos);
            return Stmt.INVALID;
        }

        public Stmt onBasicStmt(Token keyword, Expr message, Expr expr, int semiPos) {
            handleStmt(keyword.getStartPosition(), semiPos);
            return keyword.is(TokenKind.KW_data) ? DATA_STMT : Stmt.INVALID;
        }

        /**
         * For a string filename the range ends at the token start plus the string's length minus
         * one: start 20 with 7 characters gives 26, exclusive end 27. Any other filename ends the
         * range at its first character.
         */
        public Stmt onIncludeStmt(Token include, Expr conditional, Token filename) {
            int end = filename.getStartPosition();
            if (filename.is(TokenKind.STRING)) {
                String s = (String) filename.getData();
                end += s.length() - 1;
            }
            handleStmt(include.getStartPosition(), end);
            return Stmt.INVALID;
        }

        public Stmt onOptionStmt(int startPos, List<Option> options, int semiPos) {
            handleStmt(startPos, semiPos);
            return Stmt.INVALID;
        }

        public Stmt onCheckStmt(int ifPos, int semiPos) {
            handleStmt(ifPos, semiPos);
            return Stmt.INVALID;
        }

        public Stmt onLetStmt(int letPos, Indexing indexing, Expr var, Expr value, int semiPos) {
            handleStmt(letPos, semiPos);
            return Stmt.INVALID;
        }

        /**
         * Only the keyword position is used; the body's callbacks have already extended the range
         * to its end, and the same holds for the for statement below.
         */
        public Stmt onIfStmt(int ifPos, Expr conditional, Stmt ifStmt, Stmt elseStmt) {
            handleStmt(ifPos, ifPos);
            return Stmt.INVALID;
        }

        public Stmt onForStmt(int forPos, Indexing indexing, Stmt stmt) {
            handleStmt(forPos, forPos);
            return Stmt.INVALID;
        }

        public Stmt onRepeatStmt(int repeatPos, Condition cond, Stmt stmt, Condition condUntil, int semiPos) {
            handleStmt(repeatPos, semiPos);
            return Stmt.INVALID;
        }

        public Stmt onCompoundStmt(int lBracePos, List<Stmt> stmts, int rBracePos) {
            handleStmt(lBracePos, rBracePos);
            return Stmt.INVALID;
        }

        public Stmt onIOStmt(Token keyword, Indexing indexing, List<Expr> exprs, Redirection redirection, int semiPos) {
            handleStmt(keyword.getStartPosition(), semiPos);
            return Stmt.INVALID;
        }

        public Stmt onProblemStmt(int problemPos, Expr probName, int semiPos) {
            handleStmt(problemPos, semiPos);
            return Stmt.INVALID;
        }

        public Stmt onTableIOStmt(Token keyword, int tablePos, Expr tableRef, int semiPos) {
            handleStmt(keyword.getStartPosition(), semiPos);
            return Stmt.INVALID;
        }

        /**
         * Data-section callbacks close any open statement range and start a new partition that
         * onDataEnd ends.
         */
        public void onSetDataStart(int pos, Token setName, Subscript subscript) {
            parsingStmt = false;
            partitionStart = pos;
        }

        public void onDataStart(Token data, Token setName, Token semi) {
            parsingStmt = false;
            partitionStart = data.getStartPosition();
        }

        public void onDataStart(Token data, Token dot, Token setName, List<Token> colNames) {
            parsingStmt = false;
            partitionStart = data.getStartPosition();
        }

        /**
         * Works like onDeclEnd, but the partition gets the data content type.
         */
        public void onDataEnd(int semiPos) throws SAMPLException {
            if (semiPos == -1)
                return;
            partitionEnd = semiPos + 1;
            addPartition(regionOffset + partitionStart, partitionEnd - partitionStart, DATA_CONTENT_TYPE);
        }

        /**
         * True while a statement range is open; when it is false, handleStmt starts a fresh range.
         */
        private boolean parsingStmt;
        public void diagnostic(Diagnostic d) {
        }

    }

    private Action action = new Action();
    /**
     * Bounds of the partition being built, relative to the parse start, and the document offset at
     * which that parse started.
     */
    private int partitionStart, partitionEnd, regionOffset;
    /**
     * Index into cachedPositions of the first old partition not yet removed or matched.
     */
    private int partitionIndex;
    private boolean isInitialized;
    /**
     * Snapshot of the partitions before an edit. It is non-null only inside documentChanged2, and
     * only then does addPartition resync against it.
     */
    private Position[] cachedPositions;
    private final IdentifierTable identifiers;

    /**
     * Creates a new empty document partitioner.
     * 
     * @param it
     *            the identifier table used when parsing the document
     */
    public Partitioner(IdentifierTable it) {
        // No token scanner is given, because the overridden initialize and documentChanged2 build
        // partitions with the parser; the data type is the only extra legal content type.
        super(null, new String[] { DATA_CONTENT_TYPE });
        this.identifiers = it;
        this.positionCategory = getManagingPositionCategories()[0];
    }

    public IDocument getDocument() {
        return fDocument;
    }

    /**
     * Unwinds the parser from addPartition once the reparse meets an unchanged partition; parse
     * catches it silently.
     */
    private static class CancelParse extends SAMPLException {
        private static final long serialVersionUID = 1L;
        public CancelParse() {
            super("");
        }
    }

    /**
     * When there is no snapshot, it just adds the position. During an edit it first sets
     * fEndOffset to the new partition's end and removes old partitions ending before it. If the
     * next old one has the same offset, length and type, it is kept and the parse is cancelled.
     * The types compare by reference, since every type passed here is one of the two content-type
     * constants.
     */
    private void addPartition(int offset, int length, String contentType) throws SAMPLException {
        try {
            if (cachedPositions != null) {
                // resync with given partition from cache
                fEndOffset = offset + length;
                // remove the cached partitions that end before the new partition does
                while (partitionIndex < cachedPositions.length) {
                    Position p = cachedPositions[partitionIndex];
                    // For a new partition ending at 60, an old one at 30 with length 25 ends at 55
                    // and is removed; one ending at 60 or later stops the loop.
                    if (fEndOffset <= p.offset + p.length)
                        break;
                    fDocument.removePosition(positionCategory, p);
                    partitionIndex++;
                }

                if (partitionIndex < cachedPositions.length) {
                    TypedPosition p = (TypedPosition) cachedPositions[partitionIndex];
                    // if the rescanned partition is the same as the cached one, stop parsing
                    if (offset == p.offset && length == p.length && contentType == p.getType()) {
                        ++partitionIndex;
                        throw new CancelParse();
                    }
                }
            }

            TypedPosition p = new TypedPosition(offset, length, contentType);
            fDocument.addPosition(positionCategory, p);
        } catch (BadLocationException e) {
            Log.log(e);
        } catch (BadPositionCategoryException e) {
            Log.log(e);
        }
    }

    /**
     * Parses from offset to the end of the document, so parser positions are relative to offset.
     * dataSection makes the parser start in data mode, and fEndOffset starts at offset until
     * addPartition or onSourceEnd moves it.
     */
    private void parse(int offset, boolean dataSection) {
        fEndOffset = offset;
        regionOffset = offset;
        partitionEnd = partitionStart = 0;
        try {
            Parser parser = new Parser(action, identifiers, action);
            parser.setSkipLists();
            parser.parse(Source.newStringSource("<doc>", fDocument.get(offset, fDocument.getLength() - offset)), dataSection);
        } catch (BadLocationException e) {
            Log.log(e);
        } catch (CancelParse e) {
            // nothing to do here - we stop parsing when we encounter the same partition delimiters
        } catch (SAMPLException e) {
            Log.log(e);
        }
    }

    @Override
    protected void initialize() {
        // Runs only once per partitioner. With no snapshot, the whole text is parsed and every
        // partition is added fresh.
        if (isInitialized) {
            return;
        } else {
            isInitialized = true;
        }
        clearPositionCache();
        cachedPositions = null;
        parse(0, false);
    }

    @Override
    public IRegion documentChanged2(DocumentEvent e) {
        // Before initialization there is no partitioning, so null reports that nothing changed.
        if (!isInitialized)
            return null;

        int from = -1;
        try {
            Assert.isTrue(e.getDocument() == fDocument);
            // The same array serves as the snapshot that addPartition consults.
            Position[] positions = cachedPositions = getPositions();
            from = e.getOffset();
            // Index of the first partition whose offset is not below the edit offset.
            partitionIndex = fDocument.computeIndexInCategory(positionCategory, from);
            boolean dataSection = false;
            // If the edit touches or ends the previous partition, that partition is reparsed too;
            // otherwise the reparse starts right after it. For example, with a previous partition
            // from 10 to 30, an edit at 30 restarts at 10 and an edit at 35 restarts at 30. That
            // partition's type decides the parser's data mode.
            if (partitionIndex > 0) {
                TypedPosition partition = (TypedPosition) positions[partitionIndex - 1];
                int end = partition.getOffset() + partition.getLength();
                if (from <= end) {
                    from = partition.getOffset();
                    --partitionIndex;
                } else {
                    from = end;
                }
                dataSection = partition.getType() == DATA_CONTENT_TYPE;
            } else if (positions.length == 0 || from <= positions[0].getOffset()) {
                from = 0;
            } else {
                from = positions[0].getOffset();
            }

            // Removes the old partitions from the restart point up to the end of the replaced
            // text, so none of them can match during the resync.
            int changeEnd = e.getOffset() + e.getLength();
            while (partitionIndex < positions.length) {
                Position p = positions[partitionIndex];
                if (p.offset >= changeEnd) {
                    break;
                }
                fDocument.removePosition(positionCategory, p);
                partitionIndex++;
            }

            String newText = e.getText();
            int newLen = newText != null ? newText.length() : 0;
            int shift = newLen - e.getLength();
            // Moves the later old partitions by the length change, so the comparison in
            // addPartition sees offsets in the edited text; replacing 3 characters with 5 adds 2.
            if (shift != 0) {
                for (int i = partitionIndex; i < positions.length; i++) {
                    Position p = positions[i];
                    p.offset += shift;
                }
            }

            parse(from, dataSection);

            // delete invalid positions
            while (partitionIndex < positions.length) {
                Position p = positions[partitionIndex];
                if (p.offset >= fEndOffset) {
                    break;
                }
                fDocument.removePosition(positionCategory, p);
                partitionIndex++;
            }
        } catch (BadPositionCategoryException x) {
            Log.log(x);
        } catch (BadLocationException x) {
            Log.log(x);
        } finally {
            // Drops the superclass's position cache and the snapshot, so later queries see the
            // updated category and addPartition stops resyncing.
            clearPositionCache();
            cachedPositions = null;
        }

        // Restarting at 10 and cancelling at a partition that ends at 80 reports offset 10, length
        // 70.
        return new Region(from, fEndOffset - from);
    }

    /**
     * Content type of data statements and data sections; declarations and all other statements get
     * the default type.
     */
    public static final String DATA_CONTENT_TYPE = "__data";

}
