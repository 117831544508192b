/*
 * Runs the OAT_command main class in its own JVM through Genomes.java and checks what it prints.
 * The tests cover usage text with no arguments, OrthoANI for a genome against itself and against
 * its 3%-mutated copy, the chopped fragment file, and the hints for missing arguments.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import support.Genomes;

public class OAT_commandTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private double ani(String out) {
		// Pulls the number from a line such as "OrthoANI : 97.12 (%)"; passing out as the
		// assertion message shows the whole output when the line is missing.
		Matcher m = Pattern.compile("OrthoANI : (\\S+) \\(%\\)").matcher(out);
		assertTrue(out, m.find());
		return Double.parseDouble(m.group(1));
	}

	@Test
	public void usageWithoutArguments() throws Exception {
		String out = Genomes.java(tmp.getRoot(), "OAT_command");
		assertTrue(out.contains("java -jar OAT_cmd.jar -blastplus_dir PATH -fasta1 FILE1 -fasta2 FILE2"));
		assertFalse(out.contains("loading"));
	}

	@Test
	public void aniOfTwoGenomes() throws Exception {
		File[] g = Genomes.pair(tmp.getRoot());
		File dir = tmp.getRoot();
		assertEquals(100.0, ani(Genomes.java(dir, "OAT_command", "-blastplus_dir", Genomes.BLAST,
				"-fasta1", g[0].getPath(), "-fasta2", g[0].getPath())), 0);
		// This run passes "/usr/bin" with no trailing slash, unlike Genomes.BLAST, so both path
		// forms are exercised.
		double ani = ani(Genomes.java(dir, "OAT_command", "-blastplus_dir", "/usr/bin",
				"-fasta1", g[0].getPath(), "-fasta2", g[1].getPath(), "-num_threads", "2"));
		assertTrue("ANI " + ani, ani > 95 && ani < 99);

		// 12000, 9000 and 6500 bases give 11, 8 and 6 whole fragments
		List<String> chopped = Files.readAllLines(new File(dir, "B.fasta.chopped.fasta").toPath());
		// Each fragment takes a header line and one sequence line, so 11 + 8 + 6 = 25 fragments
		// give 50 lines, and every odd line must hold exactly 1020 bases.
		assertEquals(50, chopped.size());
		for (int i = 1; i < chopped.size(); i += 2)
			assertEquals(1020, chopped.get(i).length());
	}

	@Test
	public void hintsForMissingArguments() throws Exception {
		String out = Genomes.java(tmp.getRoot(), "OAT_command", "-blastplus_dir", Genomes.BLAST, "-fasta1", "A.fasta");
		assertTrue(out, out.startsWith("PLEASE SELECT GENOME FILES"));
		out = Genomes.java(tmp.getRoot(), "OAT_command", "-fasta1", "A.fasta", "-fasta2", "B.fasta");
		assertTrue(out, out.startsWith("PLEASE SPECIFY BLAST+ PROGRAM PATH"));
	}
}
