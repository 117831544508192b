package wrapper;

import org.apache.commons.io.IOUtils;

import utils.SimpleExecTemplate;

/**
 * a search program of NCBI BLAST+, such as blastn
 */
public class BlastPlusWrapper extends SimpleExecTemplate {

	private static final String[] PROGRAMS = { "blastn" };
	private static final String[] TASKS = { "blastn" };

	private String program = null;
	private int outfmt = 0;

	/**
	 * @param program 0: blastn
	 * @param outfmt value of -outfmt
	 */
	public BlastPlusWrapper(int program, int outfmt) {
		super(PROGRAMS[program]);
		this.program = PROGRAMS[program];
		this.outfmt = outfmt;
		addArgument("-outfmt", outfmt);
	}

	/**
	 * @param programPath BLAST+ directory ending in "/", or "" to run the program from PATH
	 */
	public void setProgramPath(String programPath) {
		this.exec = programPath + program;
	}

	/**
	 * @param task 0: blastn
	 */
	public void setTask(int task) {
		addArgument("-task", TASKS[task]);
	}

	/**
	 * blastn options for ANI (Goris et al., 2007): X-drop 150, mismatch -1, match 1, no dust filter
	 */
	public void setAniOption() {
		addArgument("-xdrop_gap", 150);
		addArgument("-penalty", -1);
		addArgument("-reward", 1);
		addArgument("-dust", "no");
	}

	// blastn ignores -num_descriptions and -num_alignments for -outfmt above 4
	public void setNumAlignments(int num) {
		addArgument(outfmt > 4 ? "-max_target_seqs" : "-num_alignments", num);
	}

	public void setNumDescriptions(int num) {
		addArgument(outfmt > 4 ? "-max_target_seqs" : "-num_descriptions", num);
	}

	public void setCoreForMultiThread(int core) {
		addArgument("-num_threads", core);
	}

	public void setInFileName(String inFileName) {
		addArgument("-query", inFileName);
	}

	public void setDbFileName(String dbFileName) {
		addArgument("-db", dbFileName);
	}

	public void setFilterEvalue(double evalue) {
		addArgument("-evalue", evalue);
	}

	public void setOutFileName(String outFileName) {
		addArgument("-out", outFileName);
	}

	/**
	 * waits for the program to end and closes its streams
	 */
	public void close() {
		try {
			process.waitFor();
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		} finally {
			IOUtils.closeQuietly(process.getInputStream());
			IOUtils.closeQuietly(process.getErrorStream());
			IOUtils.closeQuietly(process.getOutputStream());
		}
	}
}
