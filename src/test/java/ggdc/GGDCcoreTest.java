/*
 * Checks GGDCcore in three ways: distances from BLAST searches of two close genomes, of a genome
 * and its copy, and of inputs that must give null; the main method run with its own paths; and the
 * three forms GGDCcore.GGDC computes from coverage arrays.
 */
package ggdc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import oat_domain.GGDCDomain;
import support.Genomes;

public class GGDCcoreTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void genomeDistances() throws Exception {
		File[] g = Genomes.pair(tmp.getRoot());
		GGDCDomain d = new GGDCcore().execute(g[0].getPath(), g[1].getPath(), Genomes.BLAST);
		assertTrue("form1 " + d.getForm1(), d.getForm1() > 0.02 && d.getForm1() < 0.05);
		// Genomes.pair only substitutes bases, so B keeps A's contig lengths; for such a pair
		// form2 must track form1 and form3 must stay near zero.
		assertEquals(d.getForm1(), d.getForm2(), 0.005);
		assertEquals(0, d.getForm3(), 0.005);

		File same = Files.copy(g[0].toPath(), new File(tmp.getRoot(), "C.fasta").toPath()).toFile();
		d = GGDCcore.executeOnlyBlast(g[0].getPath(), same.getPath(), Genomes.BLAST);
		assertEquals(0, d.getForm1(), 0);
		assertEquals(0, d.getForm2(), 0);
		assertEquals(0, d.getForm3(), 0);

		File dup = tmp.newFile("dup.fasta");
		Files.write(dup.toPath(), ">c1\nACGTACGTAA\n>c1\nACGTACGTAA\n".getBytes());
		// Two records with the same title c1 make execute return null rather than throw.
		assertNull(new GGDCcore().execute(dup.getPath(), g[1].getPath(), Genomes.BLAST));

		// no search output can be made beside a genome file in /proc
		assertNull(new GGDCcore().execute("/proc/version", g[1].getPath(), Genomes.BLAST));
		assertNull(GGDCcore.executeOnlyBlast("/proc/version", g[1].getPath(), Genomes.BLAST));
	}

	@Test
	public void mainReadsItsOwnPaths() throws Exception {
		// On a Unix file system these drive-letter names become nested folders under tmp, which
		// mkdirs creates before the program links and genomes are placed there.
		File data = new File(tmp.getRoot(), "D:/Papers/MyPaper/OrthoANI/ANIex/AS/userA/ggdc_test_file");
		File bin = new File(tmp.getRoot(), "C:/NCBI/blast-2.2.31+/bin");
		data.mkdirs();
		bin.mkdirs();
		for (String program : new String[] { "blastn", "makeblastdb", "dustmasker" })
			Files.createSymbolicLink(new File(bin, program).toPath(), new File(Genomes.BLAST, program).toPath());
		File[] g = Genomes.pair(data);
		g[0].renameTo(new File(data, "test_1.fasta"));
		g[1].renameTo(new File(data, "test_2.fasta"));
		// main is run with no arguments and must print exactly one value per line for the three
		// forms.
		String[] forms = Genomes.java(tmp.getRoot(), "ggdc.GGDCcore").trim().split("\n");
		assertEquals(3, forms.length);
		assertTrue(Double.parseDouble(forms[0]) > 0.02);
	}

	@Test
	public void formsFromCoveredBases() {
		// 10 query bases, 6 of them at 0.9; 10 db bases, 4 of them at 1.0
		double[][] q = { { 0.9, 0.9, 0.9, 0, 0 }, { 0.9, 0.9, 0.9, 0, 0 } };
		double[][] db = { { 1, 1, 1, 1, 0, 0, 0, 0, 0, 0 } };
		GGDCcore.GGDC ggdc = new GGDCcore.GGDC(q, db);
		// A tolerance of 1e-9 leaves room only for floating-point rounding, so each form must
		// equal its value.
		assertEquals(0.53, ggdc.getForm1(), 1e-9);
		assertEquals(0.06, ggdc.getForm2(), 1e-9);
		assertEquals(0.5, ggdc.getForm3(), 1e-9);
	}
}
