package oat_domain;

import utils.FastaSeqList;

/**
 * the contigs of a genome
 */
public class ContigDomainList {

	private DnaSeqDomainList contigs = new DnaSeqDomainList();

	/**
	 * reads the contigs of a FASTA file
	 * @param fileName FASTA file
	 */
	public void importFile(String fileName) {
		FastaSeqList fsList = new FastaSeqList();
		fsList.importFile(fileName);
		for (FastaSeqList.FastaSeq fs : fsList.list) {
			add(fs.title, fs.sequence);
		}
	}

	public void add(String title, String sequence) {
		contigs.add(new DnaSeqDomain(title, sequence));
	}

	/**
	 * cuts each contig from its start into consecutive pieces of size bases
	 * @param size fragment length
	 * @param option 1 keeps only whole pieces; any other value also keeps each contig's shorter last piece
	 * @return the fragments, contig by contig
	 */
	public DnaSeqDomainList chop(int size, int option) {
		DnaSeqDomainList fragments = new DnaSeqDomainList();
		for (DnaSeqDomain contig : contigs.getList()) {
			String seq = contig.getSequence();
			for (int start = 0; start < seq.length(); start += size) {
				int end = Math.min(start + size, seq.length());
				if (end - start < size && option == 1)
					break;
				fragments.add(new DnaSeqDomain(contig.getTitle() + "_" + (start / size + 1), seq.substring(start, end)));
			}
		}
		return fragments;
	}
}
