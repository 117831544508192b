/*
 * Holds "\n" whatever the platform's own line separator is.
 */
package utils;

/**
 * string constants
 */
public class StringConsts {

	public static final String NEW_LINE = "\n";
}
