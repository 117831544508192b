package parser;

import java.util.ArrayList;

/**
 * one hit of a query in a pairwise BLAST report
 */
public class BlastFullHit {

	private int rank;
	private String hitDef;
	private int length;
	private int identity;
	private int alignLength;
	private ArrayList<BlastFullHsp> hspList = new ArrayList<BlastFullHsp>();

	public void setRank(int rank) {
		this.rank = rank;
	}

	public String getHitDef() {
		return hitDef;
	}

	public void setHitDef(String hitDef) {
		this.hitDef = hitDef;
	}

	public void setLength(int length) {
		this.length = length;
	}

	public void addHsp(BlastFullHsp hsp) {
		hspList.add(hsp);
	}

	public ArrayList<BlastFullHsp> getHspList() {
		return hspList;
	}

	/**
	 * totals the identities and alignment lengths of all HSPs
	 */
	public void setAlignNumbers() {
		identity = 0;
		alignLength = 0;
		for (BlastFullHsp hsp : hspList) {
			identity += hsp.getIdentity();
			alignLength += hsp.getAlignLength();
		}
	}
}
