/*
 * Plain public fields written directly by BlastParser.parseText; the legacy test reads hit_frame
 * -1 and hit_from 40 for its Plus/Minus HSP.
 */
package parser;

/**
 * one HSP of a hit, read by BlastParser.parseText
 */
public class BlastTextHsp {

	public int rank;
	public double bit_score;
	public int score;
	public double evalue;
	public int identity;
	public int align_len;
	public int positive;
	public int gaps;
	public int query_frame;
	public int hit_frame;
	public int query_from;
	public int query_to;
	public int hit_from;
	public int hit_to;
	public BlastTextHspSeq blastsimplehspseq;
}
