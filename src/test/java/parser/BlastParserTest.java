/*
 * Tests BlastParser on blastn output from small seeded sequences and on a fixed report in the old
 * BLASTN layout. searchFiles builds one database for the whole class, and each search writes its
 * report beside the query file. The tests cover the tabular parser with and without a per-query
 * limit, a search run by the parser itself, both pairwise parsers, and inputs that give null.
 */
package parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Random;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import support.Genomes;
import wrapper.BlastPlusWrapper;
import wrapper.MakeBlastDbWrapper;

public class BlastParserTest {

	@ClassRule
	public static TemporaryFolder tmp = new TemporaryFolder();

	static String query, db, y;

	/** q1 = X+Y against s1 = X+Z+Y gives two HSPs; q2 = W hits s2 = W. */
	@BeforeClass
	public static void searchFiles() throws Exception {
		// A fixed seed gives the same x, y, z and w on every run, so the HSP counts and
		// coordinates asserted below repeat.
		Random r = new Random(3);
		String x = Genomes.random(r, 800);
		y = Genomes.random(r, 700);
		String z = Genomes.random(r, 1500), w = Genomes.random(r, 600);
		query = Genomes.write(new File(tmp.getRoot(), "q.fasta"), x + y, w).getPath();
		// s1 puts z (1500 bases) between x and y, so q1's y at query 801–1500 aligns to subject
		// 2301–3000, 1500 further on.
		db = Genomes.write(new File(tmp.getRoot(), "s.fasta"), x + z + y, w).getPath();
		new MakeBlastDbWrapper(db, MakeBlastDbWrapper.TYPE_DNA).execute();
	}

	static String search(int outfmt) {
		BlastPlusWrapper blast = new BlastPlusWrapper(0, outfmt);
		blast.setProgramPath(Genomes.BLAST);
		blast.setInFileName(query);
		blast.setDbFileName(db);
		String out = query + "." + outfmt;
		blast.setOutFileName(out);
		blast.execute();
		return out;
	}

	/** An HSP may run a few bases past a shared segment, where the random sequences happen to agree. */
	static void assertHit(BlastSimpleHit hit, String subject, int length) {
		assertEquals(subject, hit.getSubjectID());
		assertTrue(hit.getPercentIdentity() > 99);
		assertTrue(hit.getAlignmentLength() >= length && hit.getAlignmentLength() < length + 20);
	}

	@Test
	public void tabularReport() throws Exception {
		// Rows are grouped per query: two groups, with q1's two HSPs as separate rows, both
		// against contig1.
		ArrayList<ArrayList<BlastSimpleHit>> hits = BlastParser.parseSimple(search(7));
		assertEquals(2, hits.size());
		assertEquals(2, hits.get(0).size());
		assertEquals("contig1", hits.get(0).get(1).getQueryID());
		assertHit(hits.get(0).get(0), "contig1", 800);
		assertHit(hits.get(0).get(1), "contig1", 700);
		assertHit(hits.get(1).get(0), "contig2", 600);

		// The extra argument 1 caps the rows kept per query, so q1 drops from two rows to one.
		hits = BlastParser.parseSimple(new FileReader(search(7)), 1);
		assertEquals(1, hits.get(0).size());
		assertEquals(1, hits.get(1).size());
	}

	@Test
	public void tabularBadRowGivesNull() throws Exception {
		// "long" in the alignment-length column makes BlastSimpleHit's Integer.parseInt throw, and
		// parseSimple must answer with null.
		String row = "q1\ts1\t99.5\tlong\t0\t0\t1\t800\t1\t800\t0.0\t1478\n";
		assertNull(BlastParser.parseSimple(new StringReader("# Query: q1\n" + row)));
	}

	@Test
	public void tabularSearch() {
		BlastParser parser = new BlastParser();
		parser.setProgramPath(Genomes.BLAST);
		parser.setInFileName(query);
		parser.setDbFileName(db);
		parser.setNumHits(5);
		ArrayList<ArrayList<BlastSimpleHit>> hits = parser.executeSimple();
		assertEquals(2, hits.size());
		assertEquals(2, hits.get(0).size());
		assertHit(hits.get(1).get(0), "contig2", 600);

		// A database name with no files behind it makes executeSimple return null instead of
		// throwing.
		parser.setDbFileName(db + ".missing");
		assertNull(parser.executeSimple());
	}

	@Test
	public void pairwiseReport() throws Exception {
		String report = search(0);
		ArrayList<BlastFullQuery> queries = BlastParser.parseFull(new FileReader(report), true);
		assertEquals(2, queries.size());
		assertEquals("contig1", queries.get(0).getQueryID());
		BlastFullHit hit = queries.get(0).getHitList().get(0);
		assertEquals("contig1", hit.getHitDef());
		assertEquals(2, hit.getHspList().size());
		BlastFullHsp second = hit.getHspList().get(1);
		assertEquals(1500, second.getQueryTo());
		assertEquals(3000, second.getHitTo());
		// y starts at 801 in q1 and at 2301 in s1, so both ends of the second HSP are offset by
		// 1500.
		assertEquals(1500, second.getHitFrom() - second.getQueryFrom());
		int length = second.getQueryTo() - second.getQueryFrom() + 1;
		assertTrue(length >= 700 && length < 720);
		assertEquals(length, second.getHspSeq().hspHitSeq.length());
		assertTrue(second.getHspSeq().hspHitSeq.endsWith(y));
		// The query string is upper-cased first, so the check passes whether or not the report
		// shows masked bases in lower case.
		assertTrue(second.getHspSeq().hspQuerySeq.toUpperCase().endsWith(y));
		assertEquals(length, second.getHspSeq().hspMidLine.length());

		queries = BlastParser.parseFull(report);
		assertEquals(2, queries.get(0).getHitList().get(0).getHspList().size());
		assertEquals("contig2", queries.get(1).getHitList().get(0).getHitDef());
	}

	/**
	 * A hand-written report: one 24-letter query against one 40-letter subject, with a Plus/Plus
	 * HSP of 20/20 and a Plus/Minus HSP of 9/10 whose subject runs from 40 down to 31, then the
	 * database footer and Lambda/K lines.
	 */
	static final String LEGACY = "BLASTN 2.2.26 [Sep-21-2011]\n\n"
			+ "Query= q1 first\n         (24 letters)\n\n"
			+ "Database: s.fasta\n           1 sequences; 40 total letters\n\n"
			+ ">s1 subject\n          Length = 40\n\n"
			+ " Score = 40.1 bits (20), Expect = 2e-05\n Identities = 20/20 (100%)\n Strand = Plus / Plus\n\n\n"
			+ "Query: 1  ACGTACGTACGTACGTAAAA 20\n          ||||||||||||||||||||\nSbjct: 1  ACGTACGTACGTACGTAAAA 20\n\n\n"
			+ " Score = 18.3 bits (9), Expect = 0.5\n Identities = 9/10 (90%)\n Strand = Plus / Minus\n\n\n"
			+ "Query: 15  GGGGCCCCAT 24\n            |||| |||||\nSbjct: 40  GGGGACCCAT 31\n\n\n"
			+ "  Database: s.fasta\n    Number of letters in database: 40\n    Number of sequences in database:  1\n"
			+ "Lambda     K      H\n    1.37    0.711     1.31\n\nGapped\nLambda     K      H\n    1.37    0.711     1.31\n\n"
			+ "Matrix: blastn matrix:1 -3\n";

	@Test
	public void legacyReport() throws Exception {
		ArrayList<BlastFullQuery> queries = BlastParser.parse(new StringReader(LEGACY));
		assertEquals("q1 first", queries.get(0).getQueryID());
		BlastFullHit hit = queries.get(0).getHitList().get(0);
		assertEquals("s1 subject", hit.getHitDef());
		assertEquals(2, hit.getHspList().size());
		BlastFullHsp minus = hit.getHspList().get(1);
		assertEquals(9, minus.getIdentity());
		assertEquals(15, minus.getQueryFrom());
		assertEquals(24, minus.getQueryTo());
		assertEquals(40, minus.getHitFrom());
		assertEquals(31, minus.getHitTo());

		ArrayList<BlastTextQuery> text = BlastParser.parseText(new StringReader(LEGACY), true);
		assertEquals(24, text.get(0).query_len);
		BlastTextHit textHit = text.get(0).blastHitList.get(0);
		assertEquals("s1 subject", textHit.definition);
		assertEquals(40, textHit.length);
		// The hit holds the sums over its HSPs, as setAlignNumbers totals them: identities 20 + 9
		// = 29 and alignment lengths 20 + 10 = 30.
		assertEquals(29, textHit.identity);
		assertEquals(30, textHit.align_len);
		BlastTextHsp textMinus = textHit.hspList.get(1);
		// The strand "Plus / Minus" becomes hit_frame -1, and the subject coordinates keep the
		// report's descending order.
		assertEquals(-1, textMinus.hit_frame);
		assertEquals(40, textMinus.hit_from);
		assertEquals("GGGGACCCAT", textMinus.blastsimplehspseq.hsp_hseq);
		assertEquals("|||| |||||", textMinus.blastsimplehspseq.hsp_match);

		textMinus = BlastParser.parseText(new StringReader(LEGACY)).get(0).blastHitList.get(0).hspList.get(1);
		assertEquals(40, textMinus.hit_from);
		assertEquals(31, textMinus.hit_to);

		// the unspaced "Length=", and a protein-style match line with letters and "+"
		String other = LEGACY.replace("Length = 40", "Length=40").replace("||||||||||||||||||||", "ACGTACGT+CGTACGTAAAA");
		// The match line must be kept exactly as written rather than read as "|" marks, and
		// query_to must still come out as 20.
		textHit = BlastParser.parseText(new StringReader(other), true).get(0).blastHitList.get(0);
		assertEquals(40, textHit.length);
		assertEquals(20, textHit.hspList.get(0).query_to);
		assertEquals("ACGTACGT+CGTACGTAAAA", textHit.hspList.get(0).blastsimplehspseq.hsp_match);
	}

	@Test
	public void reportWithoutHeaderOrFooterGivesNull() throws Exception {
		// A report with only a query line, and one cut off before the database footer, must both
		// parse to null.
		assertNull(BlastParser.parse(new StringReader("Query= q1\n(24 letters)\n")));
		assertNull(BlastParser.parse(new StringReader(LEGACY.substring(0, LEGACY.indexOf("  Database: s.fasta\n    Number")))));
	}
}
