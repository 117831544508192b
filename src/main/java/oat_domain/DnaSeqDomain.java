/*
 * Holds a title and a sequence fixed at construction; ContigDomainList makes one for each contig
 * and each chopped fragment.
 */
package oat_domain;

/**
 * a titled DNA sequence
 */
public class DnaSeqDomain {

	private String title;
	private String sequence;

	public DnaSeqDomain(String title, String sequence) {
		this.title = title;
		this.sequence = sequence;
	}

	public String getTitle() {
		return title;
	}

	public String getSequence() {
		return sequence;
	}
}
