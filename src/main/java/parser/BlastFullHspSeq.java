package parser;

/**
 * the aligned query, middle line and hit of an HSP
 */
public class BlastFullHspSeq {

	public String hspQuerySeq;
	public String hspMidLine;
	public String hspHitSeq;

	public void setHspQuerySeq(String hspQuerySeq) {
		this.hspQuerySeq = hspQuerySeq;
	}

	public void setHspMidLine(String hspMidLine) {
		this.hspMidLine = hspMidLine;
	}

	public void setHspHitSeq(String hspHitSeq) {
		this.hspHitSeq = hspHitSeq;
	}
}
