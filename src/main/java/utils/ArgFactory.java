/*
 * Collects command-line options as ordered name/value pairs and then renders them as a string
 * array, a single argument or one space-joined string. Each add method appends an Argument and
 * returns the same factory, so calls chain. The choice variants match a key against two choices to
 * pick either the value or the option name. Options that take no value carry an empty-string
 * value, which toArray leaves out.
 */
package utils;

import java.util.ArrayList;
import java.util.List;

/**
 * argument factory
 */
public class ArgFactory {

	/**
	 * Insertion order is output order; toList hands out this same list, so changes made through it
	 * show up in later renders.
	 */
	private List<Argument> argList = null;

	public ArgFactory() {
		argList = new ArrayList<Argument>();
	}

	/**
	 * get new instance
	 * @return ArgFactory
	 */
	public static ArgFactory newInstance() {
		return new ArgFactory();
	}

	/**
	 * add an option without value <br>
	 * ex) Java /ea <br>
	 *
	 * addArg("/ea") <br>
	 *
	 * @param option
	 * @return this
	 */
	public ArgFactory addArg(String option) {
		argList.add(new Argument(option, ""));
		return this;
	}

	/**
	 * add an option with value <br>
	 * ex) Java /path /target <br>
	 *
	 * addArg("/path", "/target") <br>
	 *
	 * @param option
	 * @return this
	 */
	public ArgFactory addArg(String option, Object value) {
		argList.add(new Argument(option, value));
		return this;
	}

	/**
	 * Throws when the key matches neither choice, and a null key throws NullPointerException; for
	 * example, key "b" with choices "a" and "b" stores value2 under option.
	 */
	public ArgFactory addChoiceArg(String option, String key, String choice1,
			Object value1, String choice2, Object value2) {
		Object value = null;
		if (key.equals(choice1))
			value = value1;
		else if (key.equals(choice2))
			value = value2;
		else
			throw new RuntimeException("arg must be one of [" + choice1 + ", "
					+ choice2 + "]");

		argList.add(new Argument(option, value));
		return this;
	}

	/**
	 * Here the key picks which option name is stored, with no value, so toArray renders it alone.
	 */
	public ArgFactory addChoiceArg(String key, String choice1, String option1,
			String choice2, String option2) {
		String option = null;
		if (key.equals(choice1))
			option = option1;
		else if (key.equals(choice2))
			option = option2;
		else
			throw new RuntimeException("arg must be one of [" + choice1 + ", "
					+ choice2 + "]");

		argList.add(new Argument(option, ""));
		return this;
	}

	/**
	 * return string array
	 * @return
	 */
	public String[] toArray() {
		List<String> array = new ArrayList<String>();
		for (Argument arg : argList) {
			array.add(arg.getName());
			// String.valueOf turns a null value into "null", so only an empty value is dropped;
			// addArg("/ea") yields just "/ea".
			if (!"".equals(String.valueOf(arg.getValue())))
				array.add(String.valueOf(arg.getValue()));
		}
		return array.toArray(new String[0]);
	}

	public List<Argument> toList() {
		return argList;
	}

	/**
	 * Only valid when exactly one argument was added; any other count throws with the current
	 * size.
	 */
	public Argument toArg() {
		if (argList.size() != 1)
			throw new RuntimeException("Argument size is not 1. current:"
					+ argList.size());
		return argList.get(0);
	}

	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		for (Argument arg : argList) {
			// Unlike toArray, empty values are kept, so addArg("/ea") renders as "/ea" followed by
			// two spaces.
			builder.append(arg.getName()).append(" ")
					.append(arg.getValue()).append(" ");
		}
		return builder.toString();
	}

	/**
	 * argument class
	 */
	public static class Argument {
		private String name;
		private Object value;

		public Argument(String name, Object value) {
			this.name = name;
			this.value = value;
		}

		public String getName() {
			return name;
		}

		public Object getValue() {
			return value;
		}
	}

}
