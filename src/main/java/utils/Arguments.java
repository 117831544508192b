package utils;

/**
 * command-line arguments given as name/value pairs, such as "-fasta1 A.fasta"
 */
public class Arguments {

	private String[] args = null;

	public Arguments(String[] args) {
		this.args = args;
	}

	/**
	 * @param name option name, such as "-fasta1"
	 * @return the word that follows name, or null when name is not given
	 */
	public String get(String name) {
		for (int i = 0; i < args.length - 1; i++) {
			if (args[i].equals(name))
				return args[i + 1];
		}
		return null;
	}
}
