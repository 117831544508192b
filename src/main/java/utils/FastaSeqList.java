package utils;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;

import org.apache.commons.io.IOUtils;

/**
 * sequences of a FASTA file, in file order
 */
public class FastaSeqList {

	public ArrayList<FastaSeq> list = new ArrayList<FastaSeq>();

	/**
	 * one FASTA record: title is the header line after ">", sequence its lines joined
	 */
	public static class FastaSeq {
		public String title;
		public String sequence;
	}

	/**
	 * reads every record of the file into list
	 * @param fileName FASTA file
	 */
	public void importFile(String fileName) {
		BufferedReader br = null;
		try {
			br = new BufferedReader(new FileReader(fileName));
			FastaSeq fs = null;
			StringBuilder seq = new StringBuilder();
			String line = null;
			while ((line = br.readLine()) != null) {
				line = line.trim();
				if (line.startsWith(">")) {
					if (fs != null)
						fs.sequence = seq.toString();
					fs = new FastaSeq();
					fs.title = line.substring(1).trim();
					list.add(fs);
					seq.setLength(0);
				} else {
					seq.append(line);
				}
			}
			if (fs != null)
				fs.sequence = seq.toString();
		} catch (IOException e) {
			throw new RuntimeException(e);
		} finally {
			IOUtils.closeQuietly(br);
		}
	}

	public int getSize() {
		return list.size();
	}
}
