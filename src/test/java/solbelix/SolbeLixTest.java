package solbelix;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintStream;

import junit.framework.Assert;
import junit.framework.TestCase;

import solbelix.csp.CspAbstract;
import solbelix.csp.CspArray;

public class SolbeLixTest extends TestCase {

    private File dir;

    public void setUp() throws IOException {
        dir = File.createTempFile("solbelix", "");
        dir.delete();
        dir.mkdir();
    }

    public void tearDown() {
        File[] files = dir.listFiles();
        for (int tmp = 0; tmp < files.length; tmp++) {
            files[tmp].delete();
        }
        dir.delete();
    }

    /** Runs the program in this JVM and returns what it printed. */
    private String run(String[] args) {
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

    /** Writes a list file for -l: the collection, then one entry a line. */
    private String writeList(String collection, String[] entries)
            throws IOException {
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
        run(new String[] {"-q", "-v", "10", "-d", "10", "-t", "0.3",
                "-c", "0.2", "-s", "1", "-T", "-f", "%Sp%x.csp",
                "-C", collection});

        String out = run(new String[] {"-A", "1", "-l",
                writeList(collection, new String[] {"solvable.p00.csp"})});
        Assert.assertEquals("Solvability check: solvable.p00.csp: true",
                out.trim());

        CspAbstract csp = new CspArray();
        csp.loadZipCollection("solvable.p00.csp", collection);
        Assert.assertEquals(10, csp.getNumberOfVariables());
        Assert.assertEquals(0.2, csp.getDensity(), 0.0001);
    }

}
