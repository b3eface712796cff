/*
 * Attaches a Partitioner to each document that is set up, sharing one identifier table across all
 * of them, then connects it so it partitions the text right away. The "ampl" partitioning is used
 * where the document supports several partitionings; otherwise it becomes the default partitioner.
 */
package com.garrira.editors;

import org.eclipse.core.filebuffers.IDocumentSetupParticipant;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentExtension3;

import sampl.parser.IdentifierTable;

public class DocumentSetupParticipant implements IDocumentSetupParticipant {

    /**
     * Created once per participant and passed to every partitioner it creates.
     */
    private IdentifierTable identifiers = new IdentifierTable(true);

    public void setup(IDocument document) {
        Partitioner partitioner = new Partitioner(identifiers);
        if (document instanceof IDocumentExtension3) {
            IDocumentExtension3 extension3 = (IDocumentExtension3) document;
            extension3.setDocumentPartitioner("ampl", partitioner);
        } else {
            document.setDocumentPartitioner(partitioner);
        }
        partitioner.connect(document);
    }

}
