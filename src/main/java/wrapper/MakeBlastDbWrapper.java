package wrapper;

/**
 * makeblastdb of NCBI BLAST+: makes a BLAST database of a FASTA file
 */
public class MakeBlastDbWrapper extends OutputFileWrapper {

	public static final String TYPE_DNA = "nucl";

	/** database name; makeblastdb names it after its input unless -out is given */
	private String outFileName = null;

	public MakeBlastDbWrapper(String fastaFile, String dbType) {
		super("makeblastdb");
		this.outFileName = fastaFile;
		addArgument("-in", fastaFile);
		addArgument("-dbtype", dbType);
	}

	public void setOutFileNames(String outFileName) {
		this.outFileName = outFileName;
		addArgument("-out", outFileName);
	}

	@Override
	protected String[] getOutFiles() {
		return new String[] { outFileName + ".nhr", outFileName + ".nin", outFileName + ".nsq" };
	}
}
