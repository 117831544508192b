package parser;

/**
 * the aligned query, match line and hit of an HSP, read by BlastParser.parseText
 */
public class BlastTextHspSeq {

	public String hsp_qseq;
	public String hsp_match;
	public String hsp_hseq;
}
