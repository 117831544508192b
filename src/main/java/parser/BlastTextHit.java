package parser;

import java.util.ArrayList;

/**
 * one hit of a query, read by BlastParser.parseText
 */
public class BlastTextHit {

	public int rank;
	public String definition;
	public int length;
	public int identity;
	public int align_len;
	public ArrayList<BlastTextHsp> hspList = new ArrayList<BlastTextHsp>();

	/**
	 * totals the identities and alignment lengths of all HSPs
	 */
	public void setAlignNumbers() {
		identity = 0;
		align_len = 0;
		for (BlastTextHsp hsp : hspList) {
			identity += hsp.identity;
			align_len += hsp.align_len;
		}
	}
}
