/*
 * Declares the two accessors an executable wrapper exposes: executable and version.
 */
package interfaces;

public interface GeneralExecInfo {
	public String getExec();
    public String getVersion();
}
