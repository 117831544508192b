/*
 * Parses the twelve tabular columns into typed fields once, in the constructor; getters exist only
 * for the two IDs, percent identity, alignment length and mismatch count.
 */
package parser;

/**
 * one row of tabular BLAST output (-outfmt 7)
 */
public class BlastSimpleHit {

	private String queryID;
	private String subjectID;
	private double percentIdentity;
	private int alignmentLength;
	private int numOfMismatch;
	private int numOfGapOpen;
	private int queryStart;
	private int queryEnd;
	private int subjectStart;
	private int subjectEnd;
	private double evalue;
	private double bitScore;

	/**
	 * the twelve columns, as text
	 * @throws NumberFormatException when a number column is not a number
	 */
	public BlastSimpleHit(String queryID, String subjectID, String percentIdentity,
			String alignmentLength, String numOfMismatch, String numOfGapOpen,
			String queryStart, String queryEnd, String subjectStart, String subjectEnd,
			String evalue, String bitScore) {
		this.queryID = queryID;
		this.subjectID = subjectID;
		// Double.parseDouble accepts text such as "99.5" or "1e-20" but throws on empty or
		// non-numeric text, so one bad column makes construction of the whole row fail.
		this.percentIdentity = Double.parseDouble(percentIdentity);
		// Count and coordinate columns go through Integer.parseInt, which rejects decimals and
		// words; the test row with "long" in the length column fails here.
		this.alignmentLength = Integer.parseInt(alignmentLength);
		this.numOfMismatch = Integer.parseInt(numOfMismatch);
		this.numOfGapOpen = Integer.parseInt(numOfGapOpen);
		this.queryStart = Integer.parseInt(queryStart);
		this.queryEnd = Integer.parseInt(queryEnd);
		this.subjectStart = Integer.parseInt(subjectStart);
		this.subjectEnd = Integer.parseInt(subjectEnd);
		// A double, because report values such as 0.0 or 2e-05 are not integers.
		this.evalue = Double.parseDouble(evalue);
		this.bitScore = Double.parseDouble(bitScore);
	}

	public String getQueryID() {
		return queryID;
	}

	public String getSubjectID() {
		return subjectID;
	}

	public double getPercentIdentity() {
		return percentIdentity;
	}

	public int getAlignmentLength() {
		return alignmentLength;
	}

	public int getNumOfMismatch() {
		return numOfMismatch;
	}
}
