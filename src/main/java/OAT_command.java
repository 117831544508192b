/*
 * Command-line entry point that reads the genome files, the BLAST+ directory and an optional
 * thread count, checks the required ones and hands them to a ProcOrthoAni run, then prints the
 * OrthoANI percentage. With no arguments it prints usage text and returns before reading any
 * argument. The checks run in a fixed order: genome files first, then thread count, then BLAST+
 * path. A missing required value prints a message and exits with status 0. The processor gets its
 * path and core count before execute, and the result is read only after execute returns.
 */
import java.io.File;
import java.io.IOException;

import zaldenia.ProcOrthoAni;

import utils.Arguments;

public class OAT_command
{
    static double nanNum = Math.random();
    static int time = (int)(nanNum*10000000);
    static String tempQ = "q_" + time + ".fasta";
    static String tempR = "dv_" + time + ".fasta";

    public static void main(String[] args) throws IOException, InterruptedException
    {
        Arguments arg = new Arguments(args);

        // Arguments is built before this check, so its constructor runs even on an empty array;
        // this branch prints only usage.
        if(args.length == 0) {

            System.out.println(); System.out.println();
            System.out.println("	[OrthoANI CALCULATOR 1.40]");
            System.out.println("	Alex Doe's lab. since 2009");
            System.out.println();
            System.out.println("	Check new software release at http://www.biotools.example/tools/orthoani");

            System.out.println("\n" + "	USAGE");
            System.out.println("	  java -jar OAT_cmd.jar [arguments]");
            System.out.println("	  java -jar OAT_cmd.jar -blastplus_dir PATH -fasta1 FILE1 -fasta2 FILE2");

            System.out.println(); System.out.println("	  argumnets :"); System.out.println();

            System.out.println("	   -blastplus_dir BlastPlus Path [\"String\"]");
            System.out.println("	      recommanded blast path : C:/NCBI/blast+2.2.31+/bin/");
            System.out.println("	      directory path with gap (like \"Program Files/...\")  ");
            System.out.println("	      can be a problem in window OS.");
            System.out.println("	      So, in case of containing gap in blast program path,");
            System.out.println("	      you should wrap the path with double quotation mark.");

            System.out.println("	   -num_threads Num. of CPU core [\"Integer\"] (OPTIONAL)");
            System.out.println("	      you can choose Num. of core for BLAST+ PROGRAM");
            System.out.println("	      default is 4");
            System.out.println("	   -fasta1 First Genome File [String]");
            System.out.println("	   -fasta2 Second Genome File [String]");

            System.out.println();

            return;
        }

        String file1 = arg.get("-fasta1");
        String file2 = arg.get("-fasta2");
        String path = arg.get("-blastplus_dir");
        // The default thread count is used when -num_threads is absent or reading it throws,
        // because that catch block is empty.
        String core = "4";

        try {
            // throws when a genome file argument is missing
            if(!(arg.get("-fasta1").length() != 0 && arg.get("-fasta2").length() != 0)){}
        } catch (Exception e) {
            System.out.println("PLEASE SELECT GENOME FILES (Sub. and Que. - vice versa) with \"-fasta1\" and \"-fasta2\" arg with \"-blastplus_dir\"");
            System.exit(0);
        }
        try {
            if (arg.get("-num_threads").length() != 0) {
                core = arg.get("-num_threads");
            }
        } catch (Exception e) {}
        // Only the call matters here: if it throws, the run stops before any BLAST+ work starts.
        try {
            arg.get("-blastplus_dir").length();
        } catch (Exception e) {
                System.out.println("PLEASE SPECIFY BLAST+ PROGRAM PATH with \"-blastplus_dir\" arg");
                System.exit(0);
        }
        
        // A non-numeric -num_threads value makes parseInt throw NumberFormatException, which
        // nothing in main catches, so the run ends before loading.
        int setCore = Integer.parseInt(core);
        // A slash is appended unless the path already ends with one, so the directory ends with a
        // separator. For example, "C:/NCBI/bin" has its last slash at 7, which is below 10, so it
        // becomes "C:/NCBI/bin/". An empty path gives -1 < -1, which is false, so it stays empty.
        if(path.lastIndexOf("/") < path.length()-1)
        {
            path += "/";
        }
        System.out.println("loading.....");
        ProcOrthoAni pao = new ProcOrthoAni();
        pao.setBlastPath(path);
        pao.setCore(setCore);

        // file1 and file2 are passed as read, with no check that the files exist.
        pao.execute(file1, file2);

        double ani = pao.getOrthoAni();

        System.out.println();
        System.out.println("OrthoANI : " + ani + " (%)");
        System.out.println();

    }

    static void delFile(String fileName){
        File file = new File(fileName);
        file.delete();
    }
}
