package parser;

import java.util.ArrayList;

/**
 * one query of a pairwise BLAST report, read by BlastParser.parseText
 */
public class BlastTextQuery {

	public int query_num;
	public String query_def;
	public int query_len;
	public ArrayList<BlastTextHit> blastHitList = new ArrayList<BlastTextHit>();
}
