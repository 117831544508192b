package support;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;

import org.apache.commons.io.IOUtils;

/** Small test genomes, and a runner for the program's main classes in their own JVM. */
public class Genomes {

	public static final String BLAST = "/usr/bin/";

	/** Writes A.fasta (three seeded random contigs) and B.fasta (a copy with about 3% of bases changed). */
	public static File[] pair(File dir) throws IOException {
		Random r = new Random(7);
		String[] a = { random(r, 12000), random(r, 9000), random(r, 6500) };
		String[] b = new String[a.length];
		for (int i = 0; i < a.length; i++) {
			char[] c = a[i].toCharArray();
			for (int k = 0; k < c.length; k++) {
				if (r.nextDouble() < 0.03)
					c[k] = "ACGT".charAt(("ACGT".indexOf(c[k]) + 1 + r.nextInt(3)) % 4);
			}
			b[i] = new String(c);
		}
		return new File[] { write(new File(dir, "A.fasta"), a), write(new File(dir, "B.fasta"), b) };
	}

	public static String random(Random r, int length) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < length; i++)
			sb.append("ACGT".charAt(r.nextInt(4)));
		return sb.toString();
	}

	/** Writes contigs as ">contig1", ">contig2", ... in 70-base lines. */
	public static File write(File file, String... contigs) throws IOException {
		try (FileWriter w = new FileWriter(file)) {
			for (int i = 0; i < contigs.length; i++) {
				w.write(">contig" + (i + 1) + "\n");
				for (int k = 0; k < contigs[i].length(); k += 70)
					w.write(contigs[i].substring(k, Math.min(k + 70, contigs[i].length())) + "\n");
			}
		}
		return file;
	}

	/** Runs mainClass with args in dir, as its own JVM; returns what it printed, checking exit status 0. */
	public static String java(File dir, String mainClass, String... args) throws Exception {
		List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java",
				"-cp", System.getProperty("java.class.path"), mainClass));
		cmd.addAll(Arrays.asList(args));
		Process p = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
		String out = IOUtils.toString(p.getInputStream(), StandardCharsets.UTF_8);
		assertEquals(out, 0, p.waitFor());
		return out;
	}
}
