package oat_domain;

import java.util.ArrayList;

/**
 * a list of DNA sequences, such as the fragments of a chopped genome
 */
public class DnaSeqDomainList {

	private ArrayList<DnaSeqDomain> list = new ArrayList<DnaSeqDomain>();

	public void add(DnaSeqDomain dna) {
		list.add(dna);
	}

	public ArrayList<DnaSeqDomain> getList() {
		return list;
	}

	public int getListSize() {
		return list.size();
	}
}
