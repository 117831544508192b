package wrapper;

/**
 * dustmasker of NCBI BLAST+: finds the low-complexity regions of a FASTA file
 */
public class DustMaskerWrapper extends OutputFileWrapper {

	private String outFileName = null;

	public DustMaskerWrapper(String fastaFile) {
		super("dustmasker");
		this.outFileName = fastaFile + ".dust.asnb";
		addArgument("-in", fastaFile);
		addArgument("-out", outFileName);
	}

	/**
	 * @return the mask file, for makeblastdb's -mask_data
	 */
	public String getOutFileName() {
		return outFileName;
	}

	@Override
	protected String[] getOutFiles() {
		return new String[] { outFileName };
	}
}
