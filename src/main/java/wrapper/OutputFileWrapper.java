package wrapper;

import java.io.File;

import utils.SimpleExecTemplate;

/**
 * a program that writes its result to files, so that a run can be skipped when they are there
 */
public abstract class OutputFileWrapper extends SimpleExecTemplate {

	public OutputFileWrapper(String exec) {
		super(exec);
	}

	/**
	 * @return the files the program writes
	 */
	protected abstract String[] getOutFiles();

	/**
	 * full path of the program
	 * @param programPath
	 */
	public void setProgramPath(String programPath) {
		this.exec = programPath;
	}

	/**
	 * runs the program, unless overwrite is false and all its output files exist
	 * @param overwrite
	 */
	public void executeCheck(boolean overwrite) {
		if (!overwrite) {
			boolean exists = true;
			for (String outFile : getOutFiles()) {
				exists = exists && new File(outFile).isFile();
			}
			if (exists)
				return;
		}
		execute();
	}
}
