/*
 * Stores one HSP of a pairwise BLAST report as settable fields. BlastFullHit.setAlignNumbers reads
 * getIdentity and getAlignLength from each of its HSPs to total them, and the aligned strings sit
 * in the attached BlastFullHspSeq.
 */
package parser;

/**
 * one HSP of a hit in a pairwise BLAST report
 */
public class BlastFullHsp {

	private int rank;
	private double bitScore;
	private int score;
	private double eValue;
	/**
	 * A count of identical positions, not a percentage; the legacy report's "Identities = 9/10" is
	 * read as 9.
	 */
	private int identity;
	private int alignLength;
	private int positive;
	private int gaps;
	private int queryFrame;
	private int hitFrame;
	private int queryFrom;
	private int queryTo;
	/**
	 * Coordinates keep the order the report prints them in, so on a minus-strand hit hitFrom
	 * exceeds hitTo, as with 40 down to 31 in the legacy test.
	 */
	private int hitFrom;
	private int hitTo;
	/**
	 * Null until setHspSeq is called, so readers of the aligned strings depend on the parser
	 * having set it.
	 */
	private BlastFullHspSeq hspSeq;

	public void setRank(int rank) {
		this.rank = rank;
	}

	public void setBitScore(double bitScore) {
		this.bitScore = bitScore;
	}

	public void setScore(int score) {
		this.score = score;
	}

	public void setEValue(double eValue) {
		this.eValue = eValue;
	}

	public int getIdentity() {
		return identity;
	}

	public void setIdentity(int identity) {
		this.identity = identity;
	}

	public int getAlignLength() {
		return alignLength;
	}

	public void setAlignLength(int alignLength) {
		this.alignLength = alignLength;
	}

	public void setPositive(int positive) {
		this.positive = positive;
	}

	public void setGaps(int gaps) {
		this.gaps = gaps;
	}

	public void setQueryFrame(int queryFrame) {
		this.queryFrame = queryFrame;
	}

	public int getHitFrame() {
		return hitFrame;
	}

	public void setHitFrame(int hitFrame) {
		this.hitFrame = hitFrame;
	}

	public int getQueryFrom() {
		return queryFrom;
	}

	public void setQueryFrom(int queryFrom) {
		this.queryFrom = queryFrom;
	}

	public int getQueryTo() {
		return queryTo;
	}

	public void setQueryTo(int queryTo) {
		this.queryTo = queryTo;
	}

	public int getHitFrom() {
		return hitFrom;
	}

	public void setHitFrom(int hitFrom) {
		this.hitFrom = hitFrom;
	}

	public int getHitTo() {
		return hitTo;
	}

	public void setHitTo(int hitTo) {
		this.hitTo = hitTo;
	}

	public BlastFullHspSeq getHspSeq() {
		return hspSeq;
	}

	public void setHspSeq(BlastFullHspSeq hspSeq) {
		this.hspSeq = hspSeq;
	}
}
