/*
 * Compares two FASTA genomes by running BLAST+ in both directions and turning the alignments into
 * three distance values. Each file is read into a per-sequence array, with one zeroed slot per
 * base, and a map from sequence title to row. The output of each direction is parsed and folded
 * into both arrays, which the two runs share. GGDC then sums covered bases and identities over
 * both arrays to produce form1, form2 and form3, which are copied into a GGDCDomain. Rows are
 * found only through the title maps, so BLAST must report the same titles the files contain.
 */
package ggdc;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import oat_domain.GGDCDomain;

import parser.BlastFullHit;
import parser.BlastFullHsp;
import parser.BlastFullQuery;
import parser.BlastParser;

import utils.FastaSeqList;

import wrapper.BlastPlusWrapper;
import wrapper.DustMaskerWrapper;
import wrapper.MakeBlastDbWrapper;

public class GGDCcore {

	/**
	 * Holds three distances computed once in the constructor from per-base identity arrays, where
	 * 0.0 marks a base that no HSP covered.
	 */
	static class GGDC {
		double form1;
		double form2;
		double form3;

		public GGDC(double[][] qArray, double[][] dbArray) {
			double qLength = 0.0;
			double dbLength = 0.0;

			double qHSPLength = 0.0;
			double dbHSPLength = 0.0;

			double qIdentBase = 0.0;
			double dbIdentBase = 0.0;

			for (int i = 0; i < qArray.length; i++) {
				qLength += qArray[i].length;
				for (int j = 0; j < qArray[i].length; j++) {
					// A base counts as covered only when its stored identity is non-zero, so the
					// covered-base count and the identity sum come from the same test.
					if (qArray[i][j] != 0.0) {
						qHSPLength++;
						qIdentBase += qArray[i][j];
					}
				}
			}

			for (int i = 0; i < dbArray.length; i++) {
				dbLength += dbArray[i].length;
				for (int j = 0; j < dbArray[i].length; j++) {
					if (dbArray[i][j] != 0.0) {
						dbHSPLength++;
						dbIdentBase += dbArray[i][j];
					}
				}
			}
			// With one 10-base sequence on each side and 4 bases on each covered at 0.9,
			// identities sum to 7.2, lengths to 20 and covered bases to 8. That gives form1 = 1 -
			// 7.2/20 = 0.64, form2 = 1 - 7.2/8 = 0.1 and form3 = 1 - 8/20 = 0.6.
			this.form1 = 1.0 - (qIdentBase + dbIdentBase)
					/ (qLength + dbLength);
			// If no base is covered, the divisor is 0 and form2 becomes NaN through double
			// division; empty inputs do the same to form1 and form3.
			this.form2 = 1.0 - (qIdentBase + dbIdentBase)
					/ (qHSPLength + dbHSPLength);
			this.form3 = 1.0 - (qHSPLength + dbHSPLength)
					/ (qLength + dbLength);
		}

		public double getForm1() {
			return this.form1;
		}
		
		public double getForm2() {
			return this.form2;
		}
		
		public double getForm3() {
			return this.form3;
		}
	}

	/**
	 * Runs execute on two fixed FASTA paths with a fixed BLAST+ directory and prints the three
	 * values; a null result from execute makes the first print throw NullPointerException.
	 */
	public static void main(String[] args) throws IOException {
		GGDCcore core = new GGDCcore();

		GGDCDomain gd = core.execute(
				"D:/Papers/MyPaper/OrthoANI/ANIex/AS/userA/ggdc_test_file/test_1.fasta",
				"D:/Papers/MyPaper/OrthoANI/ANIex/AS/userA/ggdc_test_file/test_2.fasta",
				"C:/NCBI/blast-2.2.31+/bin/");

		System.out.println(gd.getForm1());
		System.out.println(gd.getForm2());
		System.out.println(gd.getForm3());

	}

	/**
	 * Returns null if either file has a repeated sequence title, or when a BLAST run or reading its
	 * output fails with an IOException.
	 */
	public GGDCDomain execute(String file1, String file2, String path) {
		GGDCDomain dom = new GGDCDomain();

		FastaSeqList fsList = new FastaSeqList();
		fsList.importFile(file1);

		double[][] qArray = makeArray(fsList);
		HashMap<String, Integer> qNameMap = new HashMap<>();

		for (int i = 0; i < fsList.list.size(); i++) {
			qNameMap.put(fsList.list.get(i).title, i);
		}

		// Titles are map keys, so a repeated title overwrites the earlier entry and leaves the map
		// smaller than the list; that size gap is how duplicates are caught.
		if (qNameMap.size() != fsList.getSize()) {
			System.out.println("Query has duplicate Name");

			return null;
		}

		fsList = new FastaSeqList();
		fsList.importFile(file2);

		double[][] dbArray = makeArray(fsList);
		HashMap<String, Integer> dbNameMap = new HashMap<>();

		for (int i = 0; i < fsList.list.size(); i++) {
			dbNameMap.put(fsList.list.get(i).title, i);
		}

		if (dbNameMap.size() != fsList.getSize()) {
			System.out.println("DB has duplicate Name");
			return null;
		}

		try {
			// Runs both directions, with each file used once as the database. Each run updates
			// both arrays.
			// Output files stay on disk until the JVM exits.
			File qOut = blastRun(file1, file2, path);
			qOut.deleteOnExit();
			File rOut = blastRun(file2, file1, path);
			rOut.deleteOnExit();

			BufferedReader br = new BufferedReader(new FileReader(qOut));
			ArrayList<BlastFullQuery> bResult = BlastParser.parseFull(br, true);
			calculate(bResult, qArray, dbArray, qNameMap, dbNameMap);
			br.close();

			br = new BufferedReader(new FileReader(rOut));
			bResult = BlastParser.parseFull(br, true);
			// The arrays and maps are passed swapped, so the reverse run's queries update dbArray
			// and its hits update qArray.
			calculate(bResult, dbArray, qArray, dbNameMap, qNameMap);
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		// Built only after both directions have been folded in, so each base holds its best
		// identity from either run.
		GGDC ggdc1 = new GGDC(qArray, dbArray);

		dom.setForm1(ggdc1.form1);
		dom.setForm2(ggdc1.form2);
		dom.setForm3(ggdc1.form3);

		return dom;
	}
	
	
	/**
	 * Same steps, checks and null returns as execute, but static, so it needs no GGDCcore
	 * instance.
	 */
	public static GGDCDomain executeOnlyBlast(String file1, String file2,
			String path) {

		GGDCDomain dom = new GGDCDomain();

		FastaSeqList fsList = new FastaSeqList();
		fsList.importFile(file1);

		double[][] qArray = makeArray(fsList);

		HashMap<String, Integer> qNameMap = new HashMap<>();

		for (int i = 0; i < fsList.list.size(); i++) {
			qNameMap.put(fsList.list.get(i).title, i);
		}

		if (qNameMap.size() != fsList.getSize()) {
			System.out.println("Query has duplicate Name");
			return null;
		}

		fsList = new FastaSeqList();
		fsList.importFile(file2);

		double[][] dbArray = makeArray(fsList);
		HashMap<String, Integer> dbNameMap = new HashMap<>();

		for (int i = 0; i < fsList.list.size(); i++) {
			dbNameMap.put(fsList.list.get(i).title, i);
		}

		if (dbNameMap.size() != fsList.getSize()) {
			System.out.println("DB has duplicate Name");
			return null;
		}

		try {
			File qOut = blastRun(file1, file2, path);
			qOut.deleteOnExit();
			File rOut = blastRun(file2, file1, path);
			rOut.deleteOnExit();

			BufferedReader br = new BufferedReader(new FileReader(qOut));
			ArrayList<BlastFullQuery> bResult = BlastParser.parseFull(br, true);
			calculate(bResult, qArray, dbArray, qNameMap, dbNameMap);
			br.close();

			br = new BufferedReader(new FileReader(rOut));
			bResult = BlastParser.parseFull(br, true);
			calculate(bResult, dbArray, qArray, dbNameMap, qNameMap);
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}

		GGDC ggdc1 = new GGDC(qArray, dbArray);

		dom.setForm1(ggdc1.form1);
		dom.setForm2(ggdc1.form2);
		dom.setForm3(ggdc1.form3);

		return dom;
	}

	/**
	 * Masks low-complexity regions of file2 with dustmasker, builds a nucleotide BLAST database
	 * from file2 that carries that mask, then searches file1 against it and returns the output
	 * file. Each tool is reached by appending its name to path, so path must end with a separator.
	 */
	public static File blastRun(String file1, String file2, String path)
			throws IOException {
		DustMaskerWrapper dust = new DustMaskerWrapper(file2);
		dust.setProgramPath(path + "dustmasker");
		dust.addArgument("-outfmt", "maskinfo_asn1_bin");
		dust.executeCheck(false);

		MakeBlastDbWrapper blastdb = new MakeBlastDbWrapper(file2,
				MakeBlastDbWrapper.TYPE_DNA);
		blastdb.addArgument("-mask_data", dust.getOutFileName());
		blastdb.setProgramPath(path + "makeblastdb");
		blastdb.executeCheck(false);

		BlastPlusWrapper bpw = new BlastPlusWrapper(0, 0);
		bpw.setProgramPath(path);
		bpw.setInFileName(file1);
		bpw.setDbFileName(file2);
		// The thread count is fixed at 4 here, whatever the caller uses elsewhere.
		bpw.setCoreForMultiThread(4);
		bpw.setFilterEvalue(1e-8);
		bpw.setNumAlignments(100000);
		bpw.addArgument("-strand", "both");
		bpw.addArgument("-word_size", "38");
		bpw.addArgument("-soft_masking", "true");
		bpw.addArgument("-db_soft_mask", "11");

		File tmp = new File(file1);
		// The output goes in file1's directory; a bare file name has no parent, and createTempFile
		// then uses the default temporary directory.
		File outFile = File.createTempFile("blast", ".tmp", tmp.getParentFile());
		bpw.setOutFileName(outFile.getAbsolutePath());
		bpw.execute();

		return outFile;
	}

	/**
	 * Java fills new double arrays with zeros, so every base starts uncovered.
	 */
	public static double[][] makeArray(FastaSeqList fsList) {
		double[][] array = new double[fsList.getSize()][];

		for (int i = 0; i < fsList.list.size(); i++) {
			array[i] = new double[fsList.list.get(i).sequence.length()];
		}

		return array;
	}

	// keeps, per base, the highest HSP identity that covers it
	private static void calculate(ArrayList<BlastFullQuery> bResult,
			double[][] qArray, double[][] dbArray,
			HashMap<String, Integer> qNameMap, HashMap<String, Integer> dbNameMap) {
		for (int i = 0; i < bResult.size(); i++) {
			BlastFullQuery bQuery = bResult.get(i);
			// Query IDs and hit definitions must match FASTA titles exactly; a missing key makes
			// get return null, and unboxing it throws NullPointerException.
			int qIndex = qNameMap.get(bQuery.getQueryID());
			for (int j = 0; j < bQuery.getHitList().size(); j++) {
				BlastFullHit bHit = bQuery.getHitList().get(j);
				int hitIndex = dbNameMap.get(bHit.getHitDef());

				for (int k = 0; k < bHit.getHspList().size(); k++) {
					BlastFullHsp bHsp = bHit.getHspList().get(k);
					int hspLength = bHsp.getHspSeq().hspHitSeq.length();
					// For example, 95 identities over a 100-character hit sequence give 0.95.
					double perIdentity = (double) bHsp.getIdentity() / (double) hspLength;

					// Query coordinates are 1-based and inclusive, so a range from 11 to 20
					// updates indices 10 through 19.
					for (int l = bHsp.getQueryFrom() - 1; l < bHsp.getQueryTo(); l++) {
						if (qArray[qIndex][l] < perIdentity) {
							qArray[qIndex][l] = perIdentity;
						}
					}

					// With both strands searched, hit coordinates can run backwards; a range from
					// 50 to 41 is normalised to indices 40 through 49.
					int start = Math.min(bHsp.getHitFrom(), bHsp.getHitTo());
					int end = Math.max(bHsp.getHitFrom(), bHsp.getHitTo());

					for (int l = start - 1; l < end; l++) {
						if (dbArray[hitIndex][l] < perIdentity) {
							dbArray[hitIndex][l] = perIdentity;
						}
					}

				}
			}
		}
	}

}
