/*
 * Computes an OrthoANI value for two genomes. Each input is read as contigs, chopped into pieces,
 * written as FASTA and indexed with makeblastdb; then each genome is searched against the other
 * with BLAST+. Only the top hit of each chopped query is kept, and listMerge pairs forward and
 * reverse hits that name the same two pieces and averages their identities. The BLAST directory,
 * chop size, option and thread count are read from the instance when execute runs. The query and
 * database names and hspList are static, so every instance shares them.
 */
package zaldenia;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;

import oat_domain.ContigDomainList;
import oat_domain.DnaSeqDomainList;

import parser.BlastParser;
import parser.BlastSimpleHit;

import wrapper.BlastPlusWrapper;
import wrapper.MakeBlastDbWrapper;

public class ProcOrthoAni {

	/**
	 * chopped uses size and option only when neither is -1.
	 */
	private int size = -1;
	private int option = -1;
	/**
	 * Holds the last result of calculateOrthoAni; it is -1 before any run and also when no
	 * reciprocal pair survives listMerge.
	 */
	private double orthoAni = -1;

	public double getOrthoAni() {
		return orthoAni;
	}

	public void setOrthoAni(double orthoAni) {
		this.orthoAni = orthoAni;
	}

	private String blastPath = "no_path";

	public String getBlastPath() {
		return blastPath;
	}

	public void setBlastPath(String blastPath) {
		this.blastPath = blastPath;
	}

	/**
	 * the BLAST+ directory ending in "/", as OAT_command makes it, or "" to run the programs from PATH
	 */
	String blastDir() {
		// Examples: "C:/bin" becomes "C:/bin/" and "bin/" is kept. "no_path" gives "", whose
		// lastIndexOf of -1 is not below its length-1 of -1, so no slash is added.
		String dir = this.blastPath.equals("no_path") ? "" : this.blastPath;
		if (dir.lastIndexOf("/") < dir.length() - 1) {
			dir += "/";
		}
		return dir;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getOption() {
		return option;
	}

	public void setOption(int option) {
		this.option = option;
	}
	/* 1일 경우 ID 전체를 비교하고, 그 외에는 '||' 뒤의 값을 비교한다. */
	private int keyInt = -1;

	public int getKeyInt() {
		return keyInt;
	}

	public void setKeyInt(int keyInt) {
		this.keyInt = keyInt;
	}
	
     /*core number*/
	private int core = 4;
	public int getCore() {
		return core;
	}

	public void setCore(int core) {
		this.core = core;
	}

	/* 임시 파일 이름에 쓰이는 난수 */
	static double nanNum = Math.random();
	/**
	 * Chosen once when the class loads, so every instance uses the same number, from 0 to 9999999,
	 * in the names below.
	 */
	static int time = (int) (nanNum * 10000000);
	static String tempQ = "q_" + time + ".fasta";
	static String tempR = "dv_" + time + ".fasta";
	/**
	 * Overwritten by each oneSideBlastDirectFile call with its query and database, then read by
	 * generateBlastQueryFile.
	 */
	static String qFileName = tempQ;
	static String dvFileName = tempR;
	
	static String resultFileName = "result_" + time + ".fasta";
	/**
	 * Gets one tab-separated row per reciprocal pair kept by listMerge: pair id, both identities
	 * and both alignment lengths.
	 */
	public static ArrayList<String> hspList = new ArrayList<String>();

	/**
	 * Both names must already be chopped FASTA files with BLAST databases of the same name, since
	 * each serves as query in one direction and database in the other.
	 */
	public double executeFromChoppedBlastDb(String fileName1, String fileName2) throws IOException, InterruptedException {
		return calculateOrthoAni(fileName1, fileName2);
	}

	public double execute(String fileName1, String fileName2) throws IOException, InterruptedException {
		ContigDomainList file1CD = new ContigDomainList();
		ContigDomainList file2CD = new ContigDomainList();

		file1CD.importFile(fileName1);
		file2CD.importFile(fileName2);

		DnaSeqDomainList file1dna = chopped(file1CD);
		DnaSeqDomainList file2dna = chopped(file2CD);

		// For example genomeA.fna gives genomeA.fna.chopped.fasta, whose FASTA headers then start
		// with genomeA (see generateFile).
		String tempChoppedFile1 = fileName1 + ".chopped.fasta";
		String tempChoppedFile2 = fileName2 + ".chopped.fasta";

		System.out.println("generating file....");
		generateFile(file1dna, tempChoppedFile1);
		generateFile(file2dna, tempChoppedFile2);

		System.out.println("generating formatDB....");
		File tmp1Nhr = new File(tempChoppedFile1 + ".nhr");
		File tmp1Nin = new File(tempChoppedFile1 + ".nin");
		File tmp1Nsq = new File(tempChoppedFile1 + ".nsq");

		File tmp2Nhr = new File(tempChoppedFile2 + ".nhr");
		File tmp2Nin = new File(tempChoppedFile2 + ".nin");
		File tmp2Nsq = new File(tempChoppedFile2 + ".nsq");

		// Existing .nhr/.nin/.nsq files are reused only when they are not older than the chopped
		// fasta above, which is rewritten on every run; so they serve the second genome when it is
		// the first one again.
		if (tmp1Nhr.isFile() && tmp1Nin.isFile() && tmp1Nsq.isFile() && tmp1Nsq.lastModified() >= new File(tempChoppedFile1).lastModified()) {

		} else {
			// generateBlastDbFile writes the chopped FASTA again before running makeblastdb on it.
			generateBlastDbFile(file1dna, tempChoppedFile1);
		}

		if (tmp2Nhr.isFile() && tmp2Nin.isFile() && tmp2Nsq.isFile() && tmp2Nsq.lastModified() >= new File(tempChoppedFile2).lastModified()) {

		} else {
			generateBlastDbFile(file2dna, tempChoppedFile2);
		}

		return calculateOrthoAni(tempChoppedFile1, tempChoppedFile2);
	}

	public double excuteFromChoppedBlastDbReciprocal(String fileName1, String fileName2) throws IOException, InterruptedException {
		orthoAni = calculateOrthoAni(fileName1, fileName2);
		System.out.println("[ OrthoANI ] : " + orthoAni);

		return orthoAni;
	}
	
	double calculateOrthoAni(String f1, String f2) throws IOException, InterruptedException {
		// Forces whole-ID matching in listMerge, overriding any value set earlier.
		setKeyInt(1);
		boolean isSuccess = false;

		System.out.println("\nNow blasting...GenomeA to GenomeB...");
		ArrayList<String> forward = oneSideBlastDirectFile(f1, f2);

		System.out.println("\nNow blasting...GenomeB to GenomeA...");
		// Roles swap: f2 becomes the query and f1 the database.
		ArrayList<String> reverse = oneSideBlastDirectFile(f2, f1);
		System.out.println("\nNow Caculate ANI-ortho(s) from reciprocal hit ...");
		this.orthoAni = listMerge(forward, reverse);
		// A result of -1 from listMerge, meaning no reciprocal pair, reports failure.
		if (this.orthoAni > 0.0) {
			isSuccess = true;
		} else {
			isSuccess = false;
		}
		System.out.println("SUCCESS: " + isSuccess);
		return this.orthoAni;
	}

	/**
	 * Nested scan of qlist times rlist rows: a forward row q->s matches a reverse row whose
	 * subject:query reads q:s, so the two pieces are each other's top hit. Each matching reverse
	 * row is counted separately.
	 */
	double listMerge(ArrayList<String> qlist, ArrayList<String> rlist) {
		ArrayList<String> mergedList = new ArrayList<String>();
		BigDecimal sum_avg = BigDecimal.ZERO;
		double avg = -1;
		ArrayList<Double> valueList = new ArrayList<Double>();
		for (int i = 0; i < qlist.size(); i++) {
			String standard = null;
			String data = null;

			if (keyInt == 1) {
				standard = qlist.get(i).split("\t")[0] + ":" + qlist.get(i).split("\t")[1];
			} else {
				standard = qlist.get(i).split("\t")[0].split("\\|\\|")[1] + ":" + qlist.get(i).split("\t")[1].split("\\|\\|")[1];
			}

			for (int j = 0; j < rlist.size(); j++) {

				if (keyInt == 1) {
					// Reverse columns are swapped: forward "A||3\tB||7" and reverse "B||7\tA||3"
					// both give the key "A||3:B||7".
					data = rlist.get(j).split("\t")[1] + ":" + rlist.get(j).split("\t")[0];
				} else {
					data = rlist.get(j).split("\t")[1].split("\\|\\|")[1] + ":" + rlist.get(j).split("\t")[0].split("\\|\\|")[1];
				}

				if (standard.equals(data)) {
					String id = qlist.get(i).split("\t")[0] + "_" + qlist.get(i).split("\t")[1] + "vs" + rlist.get(j).split("\t")[0] + rlist.get(j).split("\t")[1];
					double ani_a = Double.parseDouble(qlist.get(i).split("\t")[2]);
					double ani_b = Double.parseDouble(rlist.get(j).split("\t")[2]);
					double hsp_a = Double.parseDouble(qlist.get(i).split("\t")[4]);
					double hsp_b = Double.parseDouble(rlist.get(j).split("\t")[4]);
					
					// Pairs whose forward alignment length (column 4) is under 357 are dropped;
					// the reverse length is not checked.
					if (hsp_a < 357)
						continue;
					hspList.add(id + "\t" + ani_a + "\t" + ani_b + "\t" + hsp_a + "\t" + hsp_b);
					
					double nThavg = (ani_a + ani_b) / 2;
					// Both identities are summed exactly in BigDecimal; nThavg only serves to let
					// valueList count the pairs.
					sum_avg = sum_avg.add(BigDecimal.valueOf(ani_a)).add(BigDecimal.valueOf(ani_b));
					valueList.add(nThavg);
					mergedList.add(qlist.get(i));
				}
			}
		}

		// No qualifying pair returns -1.
		if (valueList.isEmpty()) {
			return avg;
		}
		// Mean of all 2n identities rounded to four places; pairs (98, 99) and (97, 96) give 390 /
		// 4 = 97.5.
		avg = sum_avg.divide(BigDecimal.valueOf(valueList.size() * 2), 4, RoundingMode.HALF_DOWN).doubleValue();
		return avg;
	}

	ArrayList<String> oneSideBlastDirectFile(String queryFileName, String referenceFileName) throws IOException, InterruptedException {
		ArrayList<String> resultList = new ArrayList<String>();

		qFileName = queryFileName;
		dvFileName = referenceFileName;

		BlastPlusWrapper blastPlus = new BlastPlusWrapper(0, 7);
		blastPlus.setTask(0);
		String programPath = "";
		// Without a path only a prompt is printed and programPath stays empty.
		if (this.blastPath.equals("no_path")) {
			System.out.println("Please insert BLAST directory path like [\"C:/NCBI/blast-2.2.31+/bin\"]");
		} else {
			programPath = blastDir();

		}

		blastPlus.setProgramPath(programPath);
		blastPlus.setAniOption();

		blastPlus.setNumAlignments(1); // 반드시 최상 히트 만 가져와야...OrthoAni
		blastPlus.setCoreForMultiThread(this.core);
		blastPlus.setDbFileName(dvFileName);
		blastPlus.setInFileName(qFileName);

		BufferedReader br = blastPlus.executeToBufferedReader();

		ArrayList<ArrayList<BlastSimpleHit>> result = BlastParser.parseSimple(br);
		blastPlus.close();

		// Only the first hit of each query is used. A query with no hits throws on get(0) and is
		// skipped by the empty catch, as is any other failure for that row.
		for (int i = 0; i < result.size(); i++) {
			try {

				// Row columns are query id, subject id, percent identity, identical length
				// (alignment length minus mismatches) and alignment length; listMerge reads
				// columns 0, 1, 2 and 4.
				String qId = result.get(i).get(0).getQueryID();
				String rId = result.get(i).get(0).getSubjectID();
				String sim = Double.toString(result.get(i).get(0).getPercentIdentity());

				double hspLeng = result.get(i).get(0).getAlignmentLength();// alignment
																			// length
																			// hsp
																			// space
				double idnLeng = hspLeng - result.get(i).get(0).getNumOfMismatch();// identical
																					// hsp

				resultList.add(qId + "\t" + rId + "\t" + sim + "\t" + idnLeng + "\t" + hspLeng);
			} catch (Exception e) {

			}

		}
		result.clear();
		br.close();

		return resultList;
	}

	DnaSeqDomainList chopped(ContigDomainList inputContig) {
		DnaSeqDomainList outputDna;
		if (this.size != -1 && this.option != -1) {
			outputDna = inputContig.chop(this.size, this.option);
		} else {
			outputDna = inputContig.chop(1020, 1); // Standard Input Data
		}

		return outputDna;
	}

	ContigDomainList convert(DnaSeqDomainList dna) {
		ContigDomainList cdl = new ContigDomainList();
		// Copies each chopped record's title and sequence into a new contig list, in order.
		for (int i = 0; i < dna.getListSize(); i++) {
			cdl.add(dna.getList().get(i).getTitle(), dna.getList().get(i).getSequence());
		}
		return cdl;
	}

	void generateBlastDbFile(DnaSeqDomainList dnaSeq, String dbFileName) throws IOException {
		generateFile(dnaSeq, dbFileName);

		// The database takes the FASTA file's name, so later searches refer to it by that same
		// name.
		MakeBlastDbWrapper mbd = new MakeBlastDbWrapper(dbFileName, MakeBlastDbWrapper.TYPE_DNA);
		String programPath = blastDir() + "makeblastdb";
		mbd.setProgramPath(programPath);
		mbd.setOutFileNames(dbFileName);

		mbd.execute();
	}

	void generateBlastQueryFile(DnaSeqDomainList dnaSeq) throws IOException {

		// Writes to whatever query name the last oneSideBlastDirectFile call left in the static
		// qFileName.
		generateFile(dnaSeq, qFileName);
	}

	String generateFile(DnaSeqDomainList dnaSeq, String fileName) throws IOException {
		BufferedWriter bw = new BufferedWriter(new FileWriter(new File(fileName)));

		for (int i = 0; i < dnaSeq.getListSize(); i++) {

			// Each header is the file name up to its first dot, then "||" and the record index.
			// For example, record 2 of genomeA.fna.chopped.fasta becomes >genomeA||2, and the
			// record's own title is not written.
			bw.write(">" + fileName.split("\\.")[0] + "||" + i + "\n" + dnaSeq.getList().get(i).getSequence() + "\n");

		}
		// Any existing file of that name is overwritten; the same name is returned.
		bw.close();
		return fileName;
	}

}
