/*
 * Exercises SimpleExecTemplate with ordinary commands. Output is returned as a string, written to
 * a file in a folder that does not exist yet, written to a PrintWriter, read through a
 * BufferedReader and printed by main. Further tests cover a flooded error stream and makeblastdb
 * error text turned into an exception.
 */
package utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import support.Genomes;

public class SimpleExecTemplateTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void runsAProgram() throws Exception {
		String args = ArgFactory.newInstance().addArg("one").addArg("two", 2).toString();
		assertEquals("one two 2\n", new SimpleExecTemplate("echo", args, null).exec());

		File out = new File(tmp.getRoot(), "sub/out.txt");
		// out sits in sub/, which does not exist yet; the later ls listing shows sub, so
		// exec(String) must create it.
		new SimpleExecTemplate("echo", "a b", null).exec(out.getPath());
		assertEquals("a b\n", new String(Files.readAllBytes(out.toPath())));

		assertArrayEquals(new String[] { "-a", "-b", "x y" }, ArgFactory.newInstance().addArg("-a").addArg("-b", "x y").toArray());

		// a command line, arguments added after it, and one line each
		StringWriter sw = new StringWriter();
		SimpleExecTemplate list = new SimpleExecTemplate("ls", tmp.getRoot());
		list.addArgument("-a");
		list.exec(new PrintWriter(sw));
		String n = System.lineSeparator();
		// Lines arrive with the platform line separator rather than the program's own "\n", so the
		// expected text is built from lineSeparator.
		assertEquals("." + n + ".." + n + "sub" + n, sw.toString());

		SimpleExecTemplate ls = new SimpleExecTemplate("ls");
		ls.addArgument("-1", tmp.getRoot());
		assertEquals("sub", ls.executeToBufferedReader().readLine());

		// System.out is swapped to capture what main prints, and restored in finally so later
		// tests print normally.
		PrintStream stdout = System.out;
		ByteArrayOutputStream listing = new ByteArrayOutputStream();
		System.setOut(new PrintStream(listing));
		try {
			SimpleExecTemplate.main();
		} finally {
			System.setOut(stdout);
		}
		assertTrue(listing.toString().contains("usr"));
	}

	@Test(timeout = 60000)
	public void fullErrorStreamDoesNotStopTheProgram() throws Exception {
		File script = tmp.newFile("flood.sh");
		// The script writes 200000 bytes to standard error before its real output; the timeout
		// fails the test if the run blocks on an error stream nobody reads.
		Files.write(script.toPath(), "head -c 200000 /dev/zero | tr '\\0' x >&2\necho done\n".getBytes());
		assertEquals("done\n", new SimpleExecTemplate("sh " + script).exec());
	}

	@Test
	public void errorStreamReportingAnErrorThrows() {
		SimpleExecTemplate makeDb = new SimpleExecTemplate(Genomes.BLAST + "makeblastdb");
		// The input file does not exist, so makeblastdb complains on its error stream, and exec
		// must turn that text into the RuntimeException message.
		makeDb.addArgument(ArgFactory.newInstance().addArg("-in", tmp.getRoot() + "/none.fasta").toArg());
		makeDb.addArgument("-dbtype", "nucl");
		try {
			makeDb.exec();
			fail();
		} catch (RuntimeException e) {
			assertTrue(e.getMessage(), e.getMessage().contains("does not exist"));
		}
	}
}
