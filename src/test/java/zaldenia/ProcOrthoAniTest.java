/*
 * Runs ProcOrthoAni end to end with BLAST on a generated genome pair, then checks two steps on
 * their own: chopping contigs into fragments, and merging forward and reverse hit tables into an
 * ANI. The first test reuses the .chopped.fasta databases that execute leaves beside the genome
 * files.
 */
package zaldenia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Random;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import oat_domain.ContigDomainList;
import oat_domain.DnaSeqDomainList;
import support.Genomes;

public class ProcOrthoAniTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void aniOnReadyFragmentDatabases() throws Exception {
		File[] g = Genomes.pair(tmp.getRoot());
		ProcOrthoAni pao = new ProcOrthoAni();
		pao.setBlastPath(Genomes.BLAST);
		double ani = pao.execute(g[0].getPath(), g[1].getPath());
		// Both bounds are exclusive.
		assertTrue("ANI " + ani, ani > 95 && ani < 99);

		ProcOrthoAni ready = new ProcOrthoAni();
		ready.setBlastPath(Genomes.BLAST);
		String db1 = g[0].getPath() + ".chopped.fasta";
		String db2 = g[1].getPath() + ".chopped.fasta";
		// A delta of zero demands the exact value of the full run.
		assertEquals(ani, ready.executeFromChoppedBlastDb(db1, db2), 0);
		assertEquals(ani, ready.excuteFromChoppedBlastDbReciprocal(db1, db2), 0);
		// The getter returns the value from the last computation.
		assertEquals(ani, ready.getOrthoAni(), 0);

		// another chop beside the databases of the first; the BLAST directory without its last
		// separator, or not given, so that the programs run from PATH
		ProcOrthoAni half = new ProcOrthoAni();
		half.setBlastPath("/usr/bin");
		half.setSize(500);
		half.setOption(1);
		ProcOrthoAni fresh = new ProcOrthoAni();
		fresh.setSize(500);
		fresh.setOption(1);
		File[] c = Genomes.pair(tmp.newFolder("fresh"));
		// Both runs use size 500 and option 1, so their results must match exactly.
		assertEquals(fresh.execute(c[0].getPath(), c[1].getPath()), half.execute(g[0].getPath(), g[1].getPath()), 0);
	}

	@Test
	public void chopKeepsShortLastPieceOnlyWithOtherOption() {
		ContigDomainList contigs = new ContigDomainList();
		contigs.add("c1", Genomes.random(new Random(1), 2500));
		contigs.add("c2", Genomes.random(new Random(2), 1000));
		ProcOrthoAni pao = new ProcOrthoAni();
		// standard chop: 1020-base pieces, whole ones only
		DnaSeqDomainList standard = pao.chopped(contigs);
		// The 2500-base contig yields two whole pieces (2040 bases), and its 460-base remainder is
		// dropped, as is the 1000-base contig, which is too short for one piece.
		assertEquals(2, standard.getListSize());
		assertEquals(contigs.chop(1020, 1).getList().get(1).getSequence(), standard.getList().get(1).getSequence());
		assertEquals(1020, standard.getList().get(1).getSequence().length());

		pao.setSize(1000);
		pao.setOption(2);
		DnaSeqDomainList all = pao.chopped(contigs);
		// Contig c1 gives pieces of 1000, 1000 and 500 bases, and c2 gives one piece of 1000, so
		// the 500-base tail is third.
		assertEquals(4, all.getListSize());
		assertEquals(500, all.getList().get(2).getSequence().length());
		assertEquals(1000, all.getList().get(3).getSequence().length());
	}

	@Test
	public void reciprocalPairsAverageBothIdentities() {
		ProcOrthoAni pao = new ProcOrthoAni();
		pao.setKeyInt(1);
		ArrayList<String> forward = new ArrayList<String>(Arrays.asList(
				"a1\tb1\t98.0\t392.0\t400.0", // reciprocal
				"a2\tb2\t90.0\t300.0\t300.0", // reciprocal, but shorter than 357 bases
				"a3\tb3\t97.0\t485.0\t500.0")); // b3's best hit is a4
		ArrayList<String> reverse = new ArrayList<String>(Arrays.asList(
				"b1\ta1\t99.0\t396.0\t400.0",
				"b2\ta2\t91.0\t273.0\t300.0",
				"b3\ta4\t96.0\t480.0\t500.0"));
		// Only a1 and b1 qualify, so the result is (98 + 99) / 2 = 98.5.
		assertEquals(98.5, pao.listMerge(forward, reverse), 0);
		// An empty reverse table leaves no reciprocal pair, and the result is -1.
		assertEquals(-1, pao.listMerge(forward, new ArrayList<String>()), 0);
	}
}
