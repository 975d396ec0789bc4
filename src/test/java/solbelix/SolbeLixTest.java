/*
 * Tests the SolbeLix command-line program end to end. Each test gets a fresh temporary folder and
 * runs main either in this JVM, with System.out captured, or in a child JVM for runs that end in
 * System.exit. A run generates problems into a zip collection or into plain or gzipped files. A
 * later run in check mode (-A) reads them back through a list file, and the test compares the
 * printed text or the loaded problems.
 */
package solbelix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import junit.framework.Assert;
import junit.framework.TestCase;

import solbelix.csp.CspAbstract;
import solbelix.csp.CspArray;

public class SolbeLixTest extends TestCase {

    private File dir;

    /**
     * createTempFile reserves a unique name; deleting that file and creating a folder under the
     * same name gives each test its own empty folder.
     */
    public void setUp() throws IOException {
        dir = File.createTempFile("solbelix", "");
        dir.delete();
        dir.mkdir();
    }

    public void tearDown() {
        // Only files directly in the folder are removed before the folder itself.
        File[] files = dir.listFiles();
        for (int tmp = 0; tmp < files.length; tmp++) {
            files[tmp].delete();
        }
        dir.delete();
    }

    /** Runs the program in this JVM and returns what it printed. */
    private String run(String[] args) {
        // Restored in finally, so a main that throws does not leave System.out redirected for
        // later tests.
        PrintStream old = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setOut(new PrintStream(out, true));
        try {
            SolbeLix.main(args);
        } finally {
            System.setOut(old);
        }
        return out.toString();
    }

    /**
     * Runs the program in a child JVM in the given folder, for the paths
     * that end in System.exit or may not end at all: fails when it runs for
     * more than a minute or ends with another exit code. Returns its output.
     */
    public static String runInChild(File folder, String[] args, int exitCode)
            throws Exception {
        List command = new ArrayList();
        // The child uses the same java binary and class path as this JVM, so it runs the same
        // classes.
        command.add(System.getProperty("java.home") + File.separator + "bin"
                + File.separator + "java");
        command.add("-cp");
        command.add(System.getProperty("java.class.path"));
        command.add("solbelix.SolbeLix");
        command.addAll(Arrays.asList(args));
        File output = new File(folder, "output.txt");
        // stderr is merged into the output file, so error messages are returned too; writing to a
        // file means the child cannot stall on a full pipe.
        Process process = new ProcessBuilder(command).directory(folder)
                .redirectErrorStream(true).redirectOutput(output).start();
        // The child is killed before the failure is reported, so no process outlives the test.
        if (!process.waitFor(60, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            Assert.fail("SolbeLix did not end within a minute");
        }
        Assert.assertEquals(exitCode, process.exitValue());
        return new String(Files.readAllBytes(output.toPath()));
    }

    /** Writes a list file for -l: the collection, then one entry a line. */
    private String writeList(String collection, String[] entries)
            throws IOException {
        // Always the same file name, so each call replaces the previous list.
        File list = new File(dir, "list.txt");
        FileWriter out = new FileWriter(list);
        out.write(collection + "\n");
        for (int tmp = 0; tmp < entries.length; tmp++) {
            out.write(entries[tmp] + "\n");
        }
        out.close();
        return list.getPath();
    }

    public void testGenerateIntoCollectionAndCheck() throws Exception {
        String collection = new File(dir, "c.zip").getPath();
        // The -f pattern %Sp%x.csp must produce the entry name solvable.p00.csp for this run,
        // because the check below looks up that entry.
        run(new String[] {"-q", "-v", "10", "-d", "10", "-t", "0.3",
                "-c", "0.2", "-s", "1", "-T", "-f", "%Sp%x.csp",
                "-C", collection});

        String out = run(new String[] {"-A", "1", "-l",
                writeList(collection, new String[] {"solvable.p00.csp"})});
        Assert.assertEquals("Solvability check: solvable.p00.csp: true",
                out.trim());

        // Reading the entry back confirms the -v 10 and -c 0.2 settings: 10 variables and a
        // density of 0.2.
        CspAbstract csp = new CspArray();
        csp.loadZipCollection("solvable.p00.csp", collection);
        Assert.assertEquals(10, csp.getNumberOfVariables());
        Assert.assertEquals(0.2, csp.getDensity(), 0.0001);
    }

    /**
     * Generates with -T and the given solver options, then checks with -A 2
     * and the same options: both print the conflict checks of one solver.
     */
    private void assertSameSolverInBothModes(String[] solver)
            throws IOException {
        String collection = new File(dir, "c.zip").getPath();
        // The loop calls this method many times with the same path, so the collection from the
        // previous call is removed first.
        new File(collection).delete();
        String[] generate = {"-v", "10", "-d", "10", "-t", "0.5", "-c", "0.5",
                "-s", "1", "-T", "-f", "p.csp", "-C", collection};
        String[] check = {"-A", "2", "-l",
                writeList(collection, new String[] {"p.csp"})};
        String generated = run(concat(generate, solver));
        // Takes the text between the last parentheses of the generation output as the
        // conflict-check count; for example an output ending in "(1234)" gives 1234.
        String checks = generated.substring(generated.lastIndexOf('(') + 1,
                generated.lastIndexOf(')'));
        Assert.assertEquals("Conflict checks check: p.csp: " + checks,
                run(concat(check, solver)).trim());
    }

    private String[] concat(String[] first, String[] second) {
        String[] both = new String[first.length + second.length];
        System.arraycopy(first, 0, both, 0, first.length);
        System.arraycopy(second, 0, both, first.length, second.length);
        return both;
    }

    public void testCheckModeRunsTheSolverOfEachLetter() throws IOException {
        // Each letter from a to o is passed to -R in turn, and the run without -R is checked last.
        String letters = "abcdefghijklmno";
        for (int tmp = 0; tmp < letters.length(); tmp++) {
            assertSameSolverInBothModes(
                    new String[] {"-R", "" + letters.charAt(tmp)});
        }
        assertSameSolverInBothModes(new String[0]);
    }

    public void testOnlySolvablesNeedsAPositiveNumberOfTries()
            throws Exception {
        // Runs in a child JVM, because the invalid value must end the program with exit code 1 and
        // this message.
        String out = runInChild(dir, new String[] {"-S", "0"}, 1);
        Assert.assertEquals("-S option needs a positive number of tries",
                out.trim());
    }

    public void testFileNamePlaceholders() {
        // Every placeholder in the pattern must expand so that exactly the file name asserted
        // below is written.
        run(new String[] {"-q", "-v", "5", "-d", "2", "-s", "1", "-f",
                new File(dir, "B%S%x%r%m%n%d%t%c%s").getPath()});
        Assert.assertTrue(new File(dir, "B00cf520.50.51").exists());
    }

    public void testOnlySolvablesTriesAgain() {
        // seed 2 gives two unsolvable problems before a solvable one
        run(new String[] {"-q", "-m", "b", "-v", "10", "-d", "3", "-t", "0.4",
                "-s", "2", "-S", "3", "-f", new File(dir, "%Sx.csp").getPath()});
        Assert.assertTrue(new File(dir, "solvable.x.csp").exists());
    }

    public void testStorageAndFormatsGiveTheSameProblem() throws Exception {
        // The same generation options, stored through two different -o/-O choices with and without
        // -z, must give identical constraint tables and domain sizes; the -z run is read from its
        // .gz name.
        String[] generate = {"-q", "-m", "e", "-r", "-v", "8", "-d", "4",
                "-s", "3"};
        run(concat(generate, new String[] {"-o", "a", "-O", "m", "-f",
                new File(dir, "a.csp").getPath()}));
        run(concat(generate, new String[] {"-o", "h", "-O", "l", "-z", "-f",
                new File(dir, "h.csp").getPath()}));
        CspAbstract matrix = new CspArray();
        matrix.load(new File(dir, "a.csp").getPath());
        CspAbstract list = new CspArray();
        list.loadZip(new File(dir, "h.csp.gz").getPath());
        Assert.assertTrue(Arrays.deepEquals(matrix.getProblem(),
                list.getProblem()));
        Assert.assertTrue(Arrays.equals(matrix.getDomainSizes(),
                list.getDomainSizes()));
    }

    public void testHelpAndWrongOptionValue() throws Exception {
        // Help ends with exit code 1 and prints text containing "Options:".
        Assert.assertTrue(runInChild(dir, new String[] {"-h"}, 1)
                .indexOf("Options:") != -1);
        Assert.assertEquals("x is not a valid option for -m.",
                runInChild(dir, new String[] {"-m", "x"}, 1).trim());
    }

}
