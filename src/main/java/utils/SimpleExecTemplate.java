/*
 * Runs an external command through Runtime.exec with the current environment and returns or stores
 * its standard output while a daemon thread drains standard error. Callers build the command
 * through a constructor and optional addArgument calls, then call an exec variant; exe assembles
 * the final line and starts the process, and _exec reads stdout, waits for the stderr text and
 * throws if that text mentions an error or exception. Results live in instance fields, so an
 * instance holds the state of its latest run. When the exec.test system property is true, no
 * process is started.
 */
package utils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.FutureTask;

import org.apache.commons.io.IOUtils;

/**
 * <pre>
 * Runtime.getRuntime().exec(cmd);
 * return stdout
 * </pre>
 *
 */
public class SimpleExecTemplate {
	protected String commandLine = null;
	protected String exec = null;
	protected String argument = null;
	protected File dir = null;
	protected String outResult = null;
	protected String errResult = null;
	protected int exitValue = -1;
	protected Process process = null;
	protected FutureTask<String> errReader = null;
	public Process getProcess() {
		return process;
	}

	protected List<String> argList = new ArrayList<String>();
	boolean isTest = false;

	public SimpleExecTemplate(String exec, String argument, File dir) {
		this.exec = exec;
		this.argument = argument;
		// The command here is exec, one space, then argument, with a null exec shown as "null";
		// exe replaces this line once any list argument is added.
		this.commandLine = new StringBuilder(String.valueOf(exec)).append(" ").append(argument).toString();
		this.dir = dir;
		isTest = Boolean.parseBoolean(System.getProperty("exec.test"));

	}

	public SimpleExecTemplate(String commandLine, File dir) {
		this.commandLine = commandLine;
		this.exec = commandLine;
		this.dir = dir;
		isTest = Boolean.parseBoolean(System.getProperty("exec.test"));
	}

	public SimpleExecTemplate(String exec) {
		this.commandLine = exec;
		this.exec = exec;
		isTest = Boolean.parseBoolean(System.getProperty("exec.test"));
	}

	public static void main(String... args) {
		SimpleExecTemplate exec = new SimpleExecTemplate("dir /",null);
		String out = exec.exec();
		System.out.println(out);
	}

	/**
	 * Stored as "name value"; because Runtime.exec splits the line on whitespace, a value
	 * containing spaces becomes several tokens.
	 */
	public void addArgument(String name, Object value){
		argList.add(new StringBuilder(String.valueOf(name)).append(" ").append(String.valueOf(value)).toString());
	}

	public void addNoSpaceArgument(String name, Object value){
		argList.add(new StringBuilder(String.valueOf(name)).append(String.valueOf(value)).toString());
	}


	public void addArgument(ArgFactory.Argument outputArg) {
		argList.add(new StringBuilder(String.valueOf(outputArg.getName())).append(" ").append(String.valueOf(outputArg.getValue())).toString());

	}

	public void addArgument(String parameter){
		this.argList.add(parameter);
	}

	/**
	 * <pre>
	 * execute command. if an exception occurs, appropriate exception was thrown.
	 * </pre>
	 *
	 * @return return outString.
	 *
	 */
    public String exec() {
		return _exec(null);
	}

    public String exec(String outPath) {
		return _exec(outPath);
	}

	/**
	 * <pre>
	 * execute command. if an exception occurs, appropriate exception was thrown.
	 * </pre>
	 *
	 * @return bufferedReader
	 */
	public BufferedReader executeToBufferedReader() {
		BufferedReader reader = null;
		try {
			// The returned reader wraps live stdout, and the caller must read and close it; stderr
			// is still drained by the thread that exe starts.
			process = exe();
			if (isTest)
				return null;
			reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
		} catch (IOException e) {
			errResult = StringUtil.prettyPrintExceptionMessage(e.getMessage(), e);
			throw new RuntimeException(errResult, e);
		}

		return reader;
	}

	/**
	 * <pre>
	 * execute command. if an exception occurs, appropriate exception was thrown.
	 *
	 * </pre>
	 *
	 * @return
	 */
    public boolean execute() {
		// Returns true whenever _exec completes, because every failure surfaces as a
		// RuntimeException instead.
		_exec(null);
		return true;
	}

	public void exec(PrintWriter pw) {
		BufferedReader reader = null;
		try {
			Process p = exe();
			if (isTest)
				return;
			reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
			String line = null;
			while ((line = reader.readLine()) != null) {
				pw.println(line);
			}

		} catch (IOException e) {
			errResult = StringUtil.prettyPrintExceptionMessage(e.getMessage(), e);
			throw new RuntimeException(errResult, e);
		} finally {
			IOUtils.closeQuietly(reader);
			// The writer passed in is closed here too, so it cannot be used after this call.
			IOUtils.closeQuietly(pw);
		}
	}

	private String _exec(String outPath) {
		OutputStream outStream = null;
		File outFile = null;
		Process p = null;
		try {

			if (outPath != null) {
				outFile = new File(outPath);
				// Missing parent directories are created so FileOutputStream can open the file; a
				// bare file name has no parent and skips this step.
				if (outFile.getParentFile() != null && !outFile.getParentFile().exists()) {
					outFile.getParentFile().mkdirs();
				}
				outStream = new FileOutputStream(outFile);
			} else {
				outStream = new ByteArrayOutputStream();
			}

			p = exe();
			if (isTest)
				return "test";

			// Without a path, stdout is read line by line with "\n" after each line, so "\r\n"
			// output comes back as "\n"; with a path, the raw bytes go to the file and outResult
			// keeps its earlier value.
			if (outPath == null) {
				BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));

				String line = null;
				StringBuilder builder = new StringBuilder();
				while ((line = reader.readLine()) != null) {
					builder.append(line).append("\n");
				}
				outResult = builder.toString();

			} else {
				copyStream(p.getInputStream(), outStream);
			}

			// error handling
			errResult = errReader.get();
			if (!StringUtil.isBlank(errResult) && StringUtil.containsError(errResult)) {
				throw new RuntimeException(errResult);
			}
			// Reached only when the error check passes, so after such a failure exitValue keeps
			// its previous value, which starts at -1.
			exitValue = p.waitFor();

		} catch (Exception e) {
			errResult = StringUtil.prettyPrintExceptionMessage(e.getMessage(), e);
			throw new RuntimeException(errResult, e);
		} finally {
			IOUtils.closeQuietly(outStream);
			if (p != null) {
				IOUtils.closeQuietly(p.getInputStream());
				IOUtils.closeQuietly(p.getErrorStream());
				IOUtils.closeQuietly(p.getOutputStream());
			}
		}
		return getOut();
	}

	protected Process exe() throws IOException {
		// The parent environment is copied as NAME=value strings, so the child sees the same
		// variables.
		Map<String, String> envMap = System.getenv();
		String[] systemEnv = new String[envMap.size()];
		int index = 0;
		for (String env : envMap.keySet()) {
			systemEnv[index] = new StringBuilder(env).append("=").append(envMap.get(env)).toString();
			index++;
		}
		Process p = null;

		// Any list argument replaces the constructor's command line with exec followed by each
		// entry and a trailing space; for example, exec "ls" with ["-l", "-a"] gives "ls -l -a ".
		if(argList.size() > 0){
			StringBuilder paramBuff = new StringBuilder();
			for (String param : argList){
				paramBuff.append(param).append(" ");
			}
			this.commandLine = new StringBuilder(String.valueOf(getExec())).append(" ").append(paramBuff.toString()).toString();
		}

		if (isTest) {
			System.out.println("test mode execute... ");
		} else {
			// When dir is set, it becomes the child's working directory; otherwise the child uses
			// this JVM's.
			if (dir != null) {
				p = Runtime.getRuntime().exec(this.commandLine, systemEnv, dir);
			} else {
				p = Runtime.getRuntime().exec(this.commandLine, systemEnv);

			}
			// the error stream is read beside the output, so that a full pipe cannot stop the program
			final InputStream err = p.getErrorStream();
			errReader = new FutureTask<String>(() -> IOUtils.toString(err));
			Thread errThread = new Thread(errReader);
			errThread.setDaemon(true);
			errThread.start();
		}

		return p;
	}

	public static void copyStream(InputStream input, OutputStream output) throws IOException {
		byte[] buffer = new byte[4096];
		int bytesRead;
		while ((bytesRead = input.read(buffer)) != -1) {
			output.write(buffer, 0, bytesRead);
		}
	}

	public String getExec() {
		return exec;
	}

	public String getArgument() {
		// Built once and cached, so addArgument calls made afterwards do not change it; the text
		// starts with exec itself, for example "ls -l ".
		if(argument == null){
			StringBuilder paramBuff = new StringBuilder();
			for (String param : argList){
				paramBuff.append(param).append(" ");
			}
			this.argument = new StringBuilder(String.valueOf(getExec())).append(" ").append(paramBuff.toString()).toString();
		}
		return argument;
	}

	public File getDir() {
		return dir;
	}

	/**
	 *
	 * @return standard out message
	 */
	public String getOut() {
		// When stderr looks like an error, "(error)" and the stderr text are appended to the
		// output, and a null outResult shows as "null".
		if (!StringUtil.isBlank(errResult)
				&& StringUtil.containsError(errResult))
			return new StringBuilder(String.valueOf(outResult)).append("\n(error)\n").append(
					errResult).toString();
		return outResult;
	}

	/**
	 * set home directory to execute command.
	 *
	 * @param dir
	 */
	public void setWorkingDir(File dir) {
		this.dir = dir;
	}

	public void initArgument() {
		argList = new ArrayList<String>();

	}

	public int getExitValue() {
		return exitValue;
	}
}
