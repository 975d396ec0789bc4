package solbelix.csp;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.logging.Logger;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import solbelix.exception.AddExistingEntityException;
import solbelix.exception.ArgumentOutOfBoundsException;
import solbelix.exception.CspFileNotInCollectionException;
import solbelix.exception.InvalidArgumentOrderException;
import solbelix.exception.NotACspFileException;
import solbelix.exception.RemoveNonExistingEntityException;

/**
 *
 * An abstract class representing a Constraint Satisfaction Problem.
 *
 */
public abstract class CspAbstract implements Serializable {

    // Logging
    static Logger log = Logger.getLogger("solbelix.csp");

    // abstract class variables

    /**
     * The number of variables in this csp. Equal to the index of the last variable plus one.
     */
    protected int numberOfVariables;

    /**
     * The number of constraints in this csp.
     */
    protected int numberOfConstraints;

    /**
     * The number of conflicts in this csp.
     */
    protected int numberOfConflicts;

    // accessors

    /**
     * Returns the number of variables of this csp.
     */
    public int getNumberOfVariables() {
        return numberOfVariables;
    }

    /**
     * Sets the number of variables of this csp.
     */
    public void setNumberOfVariables(int numberOfVar) throws ArgumentOutOfBoundsException {

        // Zero is allowed; only negative counts are rejected.
        if (numberOfVar < 0) {
            throw (new ArgumentOutOfBoundsException("numberOfVar: " + numberOfVar));
        }

        numberOfVariables = numberOfVar;

    }

    /**
     * Returns the number of constraints of this csp.
     */
    public int getNumberOfConstraints() {
        return numberOfConstraints;
    }

    /**
     * Sets the number of constraints of this csp.
     */
    public void setNumberOfConstraints(int numberOfConst) throws ArgumentOutOfBoundsException {

        // Zero is allowed; only negative counts are rejected.
        if (numberOfConst < 0) {
            throw (new ArgumentOutOfBoundsException("numberOfConst: " + numberOfConst));
        }

        numberOfConstraints = numberOfConst;

    }

    /**
     * Returns the number of conflicts of this csp.
     */
    public int getNumberOfConflicts() {
        return numberOfConflicts;
    }

    /**
     * Returns the number of conflicts between two variables.
     *
     * @param variable1 the first variable, lower than variable2
     * @param variable2 the second variable, higher than variable1
     */
    public abstract int getNumberOfConflicts(int variable1, int variable2) throws ArgumentOutOfBoundsException, InvalidArgumentOrderException;

    /**
     * Sets the number of conflicts of this csp.
     */
    public void setNumberOfConflicts(int numberOfConfl) throws ArgumentOutOfBoundsException {

        // Zero is allowed; only negative counts are rejected.
        if (numberOfConfl < 0) {
            throw (new ArgumentOutOfBoundsException("numberOfConfl: " + numberOfConfl));
        }

        numberOfConflicts = numberOfConfl;

    }

    // public method

    /**
     * Returns the constraint between two variables.
     *
     * @param variable1 must be lower or equal to variable2
     * @param variable2 must be higher or equal to variable1
     */
    public boolean[][] getConstraint(int variable1, int variable2) throws ArgumentOutOfBoundsException, InvalidArgumentOrderException {

        if (variable1 < 0) {
            throw (new ArgumentOutOfBoundsException("variable1: " + variable1));
        }
        if (variable2 < 0) {
            throw (new ArgumentOutOfBoundsException("variable2: " + variable2));
        }

        if (variable1 > variable2) {
            throw (new InvalidArgumentOrderException("variable1 > variable2: " + variable1 + "," + variable2));
        }

        // Returns a fresh domain1 x domain2 table in which true marks a conflicting value pair.
        // Equal variables pass the order check.
        boolean[][] tmpConstraint = new boolean[getDomainSize(variable1)][getDomainSize(variable2)];

        for (int val1 = 0; val1 < getDomainSize(variable1); val1++) {
            for (int val2 = 0; val2 < getDomainSize(variable2); val2++) {
                if (isConflict(variable1, variable2, val1, val2)) {
                    tmpConstraint[val1][val2] = true;
                } else {
                    tmpConstraint[val1][val2] = false;
                }
            }
        }

        return tmpConstraint;

    }

    /**
     * Adds a new constraint to this csp between the variables "variable1" and "variable2".
     *
     * @param variable1 must be lower or equal to variable2
     * @param variable2 must be higher or equal to variable1
     */
    public abstract void addConstraint(int variable1, int variable2) throws ArgumentOutOfBoundsException, InvalidArgumentOrderException, AddExistingEntityException;

    /**
     * Removes a constraint from this csp between the variables "variable1" and "variable2".
     *
     * @param variable1 must be lower or equal to variable2
     * @param variable2 must be higher or equal to variable1
     */
    public abstract void removeConstraint(int variable1, int variable2) throws ArgumentOutOfBoundsException, InvalidArgumentOrderException, RemoveNonExistingEntityException;

    /**
     * Returns true if there is a constraint between the variables "variable1" and "variable2".
     *
     * @param variable1 must be lower or equal to variable2
     * @param variable2 must be higher or equal to variable1
     */
    public abstract boolean isConstraint(int variable1, int variable2) throws ArgumentOutOfBoundsException, InvalidArgumentOrderException;

    /**
     * Returns a conflict in this csp between the values "value1" of the variable "variable1" and "value2" of the variable "variable2".
     *
     * @param variable1 must be lower or equal to variable2
     * @param variable2 must be higher or equal to variable1
     */
    public boolean getConflict(int variable1, int variable2, int value1, int value2) throws ArgumentOutOfBoundsException, InvalidArgumentOrderException {

        if (variable1 < 0) {
            throw (new ArgumentOutOfBoundsException("variable1: " + variable1));
        }
        if (variable2 < 0) {
            throw (new ArgumentOutOfBoundsException("variable2: " + variable2));
        }

        if (variable1 > variable2) {
            throw (new InvalidArgumentOrderException("variable1 > variable2: " + variable1 + "," + variable2));
        }

        // Only lower bounds are checked here; values beyond the domain are left to isConflict.
        if (value1 < 0) {
            throw (new ArgumentOutOfBoundsException("value1: " + value1));
        }
        if (value2 < 0) {
            throw (new ArgumentOutOfBoundsException("value2: " + value2));
        }

        return isConflict(variable1, variable2, value1, value2);

    }

    /**
     * Adds a new conflict to this csp between the values "value1" of the variable "variable1" and "value2" of the variable "variable2".
     *
     * @param variable1 must be lower or equal to variable2
     * @param variable2 must be higher or equal to variable1
     */
    public abstract void addConflict(int variable1, int variable2, int value1, int value2) throws ArgumentOutOfBoundsException, InvalidArgumentOrderException, AddExistingEntityException;

    /**
     * Removes a conflict from this csp between the values "value1" of the variable "variable1" and "value2" of the variable "variable2".
     *
     * @param variable1 must be lower or equal to variable2
     * @param variable2 must be higher or equal to variable1
     */
    public abstract void removeConflict(int variable1, int variable2, int value1, int value2) throws ArgumentOutOfBoundsException, InvalidArgumentOrderException, RemoveNonExistingEntityException;

    /**
     * Returns true if there is a conflict between the values "value1" of the variable "variable1" and "value2" of the variable "variable2".
     *
     * @param variable1 must be lower or equal to variable2
     * @param variable2 must be higher or equal to variable1
     */
    public abstract boolean isConflict(int variable1, int variable2, int value1, int value2) throws ArgumentOutOfBoundsException, InvalidArgumentOrderException;

    /**
     * Returns the size of the domain of a variable.
     *
     * @param variable the variable to get the domain size of
     */
    public abstract int getDomainSize(int variable) throws ArgumentOutOfBoundsException;

    /**
     * Sets the domain size of a variable.
     *
     * @param variable   the variable to set the domain size of
     * @param domainSize the size of the domain to be set
     */
    public abstract void addDomainSize(int variable, int domainSize) throws ArgumentOutOfBoundsException;

    /**
     * Removes the domain size of a variable.
     *
     * @param variable the variable to remove the domain size of
     */
    public abstract void removeDomainSize(int variable) throws ArgumentOutOfBoundsException;

    /**
     * Returns true if there is a domain size for the variable.
     *
     * @param variable the variable to check for domain size
     */
    public abstract boolean isDomainSize(int variable) throws ArgumentOutOfBoundsException;

    /**
     * Writes this csp to a file in matrix format.
     *
     * @param filename the name of the file that needs to be written to
     */
    public void saveMatrix(String filename) throws IOException {
        BufferedWriter out = new BufferedWriter(new FileWriter(filename));
        writeMatrix(out);
        // Closing flushes the buffered text; without it the end of the output can be lost.
        out.close();
    }

    /**
     * Writes this csp to a file in list format.
     *
     * @param filename the name of the file that needs to be written to
     */
    public void saveList(String filename) throws IOException {
        BufferedWriter out = new BufferedWriter(new FileWriter(filename));
        writeList(out);
        out.close();
    }


    /**
     * Reads this csp from a file.
     *
     * @param filename the name of the file that is going to be read.
     */
    public void load(String filename) throws IOException, NotACspFileException {
        BufferedReader in = new BufferedReader(new FileReader(filename));

        // needs more checking, highly error prone

        String tmpLine = in.readLine();
        // The first line is the banner and is discarded; this second line names the format.
        // readMatrix and readList start at the line after it, so they must not be called on a
        // fresh file directly.
        tmpLine = in.readLine();

        if (tmpLine.equals("matrixformat")) {
            readMatrix(in);
        } else if (tmpLine.equals("listformat")) {
            readList(in);
        } else {
            in.close();
            throw (new NotACspFileException());
        }

        in.close();

    }

    /**
     * Writes this csp to a file in matrix format using zip.
     *
     * @param filename the name of the file that needs to be written to
     */
    public void saveZipMatrix(String filename) throws IOException {
        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new GZIPOutputStream(new FileOutputStream(filename))));
        writeMatrix(out);
        // Closing the writer also finishes the gzip stream and writes its trailer, which loadZip
        // needs to read the file.
        out.close();
    }

    /**
     * Writes this csp to a file in list format using zip.
     *
     * @param filename the name of the file that needs to be written to
     */
    public void saveZipList(String filename) throws IOException {
        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(new GZIPOutputStream(new FileOutputStream(filename))));
        writeList(out);
        out.close();
    }

    /**
     * Reads this csp from a zipped file.
     *
     * @param filename the name of the file that is going to be read.
     */
    public void loadZip(String filename) throws IOException, NotACspFileException {
        BufferedReader in = new BufferedReader(new InputStreamReader(new GZIPInputStream(new FileInputStream(filename))));

        // needs more checking, highly error prone

        String tmpLine = in.readLine();
        tmpLine = in.readLine();

        if (tmpLine.equals("matrixformat")) {
            readMatrix(in);
        } else if (tmpLine.equals("listformat")) {
            readList(in);
        } else {
            in.close();
            throw (new NotACspFileException());
        }

        in.close();

    }

    /**
     * Writes this csp to a zipped matrix to a collection.
     *
     * @param filename       the filename of the csp that needs to be written to
     * @param collectionName the name of the collection that needs to be written to or created
     */
    public void saveZipCollectionMatrix(String filename, String collectionName) throws IOException {

        File tmpFile = new File(collectionName);
        ZipOutputStream zipout;

        // Every kept entry is written back in matrix format, whatever format it was stored in.
        if (tmpFile.exists()) {

            // copy the zipfile to an array
            ZipInputStream zipin = new ZipInputStream(new FileInputStream(collectionName));
            ZipEntry entry = null;
            ArrayList zipArray = new ArrayList();
            ArrayList zipNames = new ArrayList();

            while ((entry = zipin.getNextEntry()) != null) {

                // the new csp replaces an entry of the same name
                if (entry.getName().equals(filename)) {
                    // The old entry of this name is dropped so the new csp takes its place.
                    // Keeping it would also make putNextEntry below fail, because ZipOutputStream
                    // rejects a second entry with the same name.
                    continue;
                }

                zipNames.add(entry.getName());
                CspAbstract tmpCsp = null;

                try {
                    // Each kept entry is loaded into a clone of this csp, so it is parsed by the
                    // same concrete class. Loading relies on readMatrix or readList replacing the
                    // clone's contents through initialiseProblem.
                    tmpCsp = (CspAbstract) clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace(System.err);
                    System.exit(-1);
                }

                try {
                    tmpCsp.loadZipCollection(entry.getName(), collectionName);
                } catch (CspFileNotInCollectionException e) {
                    e.printStackTrace(System.err);
                    System.exit(-1);
                } catch (NotACspFileException e) {
                    e.printStackTrace(System.err);
                    System.exit(-1);
                }

                zipArray.add(tmpCsp);

            }
            // The whole archive is read into memory and zipin is closed before the file is
            // reopened for writing. Opening a FileOutputStream on the same file truncates it, so
            // this order must not change.
            zipin.close();

            // reopen the filestream
            zipout = new ZipOutputStream(new FileOutputStream(tmpFile));

            // write the zipfile to the open stream
            for (int counter = 0; counter < zipArray.size(); counter++) {
                zipout.putNextEntry(new ZipEntry((String) zipNames.get(counter)));
                BufferedWriter out = new BufferedWriter(new OutputStreamWriter(zipout));
                ((CspAbstract) zipArray.get(counter)).writeMatrix(out);
                // Only flush here, never close. Closing this writer would close zipout and end the
                // archive. The flush moves the buffered text into the current entry before the
                // next putNextEntry closes it.
                out.flush();
            }

        } else {
            zipout = new ZipOutputStream(new FileOutputStream(tmpFile));
        }

        // write the csp to the zip
        zipout.putNextEntry(new ZipEntry(filename));
        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(zipout));
        // The close below also closes zipout, which ends the last entry and writes the zip
        // directory. Without it the collection is not a readable archive.
        this.writeMatrix(out);

        // close the connection
        out.close();

    }

    /**
     * Writes this csp to a zipped list to a collection.
     *
     * @param filename       the filename of the csp that needs to be written to
     * @param collectionName the name of the collection that needs to be written to or created
     */
    public void saveZipCollectionList(String filename, String collectionName) throws IOException {

        File tmpFile = new File(collectionName);
        ZipOutputStream zipout;

        // Same steps as saveZipCollectionMatrix, but every kept entry is written back in list
        // format, whatever format it was stored in.
        if (tmpFile.exists()) {

            // copy the zipfile to an array
            ZipInputStream zipin = new ZipInputStream(new FileInputStream(collectionName));
            ZipEntry entry = null;
            ArrayList zipArray = new ArrayList();
            ArrayList zipNames = new ArrayList();

            while ((entry = zipin.getNextEntry()) != null) {

                // the new csp replaces an entry of the same name
                if (entry.getName().equals(filename)) {
                    continue;
                }

                zipNames.add(entry.getName());
                CspAbstract tmpCsp = null;

                try {
                    tmpCsp = (CspAbstract) clone();
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace(System.err);
                    System.exit(-1);
                }

                try {
                    tmpCsp.loadZipCollection(entry.getName(), collectionName);
                } catch (CspFileNotInCollectionException e) {
                    e.printStackTrace(System.err);
                    System.exit(-1);
                } catch (NotACspFileException e) {
                    e.printStackTrace(System.err);
                    System.exit(-1);
                }

                zipArray.add(tmpCsp);

            }
            zipin.close();

            // reopen the filestream
            zipout = new ZipOutputStream(new FileOutputStream(tmpFile));

            // write the zipfile to the open stream
            for (int counter = 0; counter < zipArray.size(); counter++) {
                zipout.putNextEntry(new ZipEntry((String) zipNames.get(counter)));
                BufferedWriter out = new BufferedWriter(new OutputStreamWriter(zipout));
                ((CspAbstract) zipArray.get(counter)).writeList(out);
                // Flush rather than close, for the same reason as in saveZipCollectionMatrix:
                // closing would end the whole archive.
                out.flush();
            }

        } else {
            zipout = new ZipOutputStream(new FileOutputStream(tmpFile));
        }

        // write the csp to the zip
        zipout.putNextEntry(new ZipEntry(filename));
        BufferedWriter out = new BufferedWriter(new OutputStreamWriter(zipout));
        this.writeList(out);

        // close the connection
        out.close();

    }

    /**
     * Reads this csp from a file from a collection.
     *
     * @param filename the name of the file that is going to be read.
     */
    public void loadZipCollection(String filename, String collectionName) throws IOException, NotACspFileException, CspFileNotInCollectionException {

        //  open the zipfile
        ZipInputStream zipin = new ZipInputStream(new FileInputStream(collectionName));
        ZipEntry entry = null;

        // search for filename entry
        while ((entry = zipin.getNextEntry()) != null) {
            if (entry.getName().equals(filename)) {
                // Breaking here leaves zipin positioned at the start of this entry's data. Reads
                // below then return only this entry's bytes.
                break;
            }
        }

        // check if the entry was found
        if (entry == null) {
            zipin.close();
            throw (new CspFileNotInCollectionException());
        }

        // open a buffered reader
        BufferedReader in = new BufferedReader(new InputStreamReader(zipin));

        // The first line is the banner and is discarded; the second names the format. Because the
        // reader sees only the current entry, readList's read to end of stream stops at the end of
        // this entry, not at the end of the archive.
        String tmpLine = in.readLine();
        tmpLine = in.readLine();

        if (tmpLine.equals("matrixformat")) {
            readMatrix(in);
        } else if (tmpLine.equals("listformat")) {
            readList(in);
        } else {
            in.close();
            throw (new NotACspFileException());
        }

        // close the connection
        in.close();

    }

    /**
     * Returns true if the solution is valid.
     *
     * @param solution the array with values corresponding to the index of the variable they belong to
     */
    public boolean isSolution(int[] solution) {

        int tmpDomainSize;
        boolean tmpIsConflict;

        // check if the solution has the right size
        if (solution.length != getNumberOfVariables()) {
            // A wrong length gives false rather than an exception.
            return false;
        }

        for (int tmp = 0; tmp < solution.length; tmp++) {

            tmpDomainSize = 0;
            try {
                // The initial 0 is never used, since the catch ends the process.
                tmpDomainSize = getDomainSize(tmp);
            } catch (ArgumentOutOfBoundsException e) {
                e.printStackTrace(System.err);
                System.exit(-1);
            }

            // check if the value is correct
            if (solution[tmp] < 0 || solution[tmp] >= tmpDomainSize) {
                return false;
            }

            // pairs with the earlier values, whose range is checked already
            for (int tmp2 = 0; tmp2 < tmp; tmp2++) {
                tmpIsConflict = true;
                try {
                    // Each pair is checked once, with the lower index first, as isConflict
                    // requires. Both values were range-checked on earlier iterations.
                    tmpIsConflict = isConflict(tmp2, tmp, solution[tmp2], solution[tmp]);
                } catch (ArgumentOutOfBoundsException e) {
                    e.printStackTrace(System.err);
                    System.exit(-1);
                } catch (InvalidArgumentOrderException e) {
                    e.printStackTrace(System.err);
                    System.exit(-1);
                }
                if (tmpIsConflict) {
                    return false;
                }
            }

        }

        return true;

    }

    /**
     * Returns the density.
     */
    public double getDensity() {

        // Number of possible variable pairs, n(n-1)/2. For example, 5 variables give 10 pairs, and
        // 4 constraints give a density of 0.4.
        double totalNumberOfConstraints = getNumberOfVariables() * (getNumberOfVariables() - 1) * 0.5;

        if (getNumberOfConstraints() == 0 && totalNumberOfConstraints == 0) {
            return 0;
        } else {
            // With 0 or 1 variables the denominator is 0. A nonzero constraint count then yields
            // Infinity from double division.
            return getNumberOfConstraints() / totalNumberOfConstraints;
        }

    }

    /**
     * Returns the tightness.
     */
    public double getTightness() {

        boolean tmpIsConstraint;

        if (getNumberOfConstraints() != 0) {
            // Sum of domain products over constrained pairs, i.e. the value pairs that could
            // conflict. Pairs of 3x4 and 3x2 give 12 + 6 = 18; with 9 conflicts the tightness is
            // 0.5.
            long totalNumberOfConflicts = 0;

            for (int var1 = 0; var1 < getNumberOfVariables() - 1; var1++) {
                for (int var2 = var1 + 1; var2 < getNumberOfVariables(); var2++) {
                    tmpIsConstraint = true;
                    try {
                        tmpIsConstraint = isConstraint(var1, var2);
                    } catch (ArgumentOutOfBoundsException e) {
                        e.printStackTrace(System.err);
                        System.exit(-1);
                    } catch (InvalidArgumentOrderException e) {
                        e.printStackTrace(System.err);
                        System.exit(-1);
                    }
                    if (tmpIsConstraint) {
                        try {
                            totalNumberOfConflicts += getDomainSize(var1) * getDomainSize(var2);
                        } catch (ArgumentOutOfBoundsException e) {
                            e.printStackTrace(System.err);
                            System.exit(-1);
                        }
                    }
                }
            }

            if (totalNumberOfConflicts != 0) {
                return getNumberOfConflicts() / (double) totalNumberOfConflicts;
            } else {
                // Every constrained pair has an empty domain on one side, so there is nothing to
                // divide by.
                return 0;
            }
        } else {
            return 0;
        }

    }

    /**
     * Get the integer array with all the domain sizes.
     */
    public int[] getDomainSizes() {

        // The array length equals the current number of variables.
        int[] tmpDomainSizes = new int[getNumberOfVariables()];

        for (int tmp = 0; tmp < getNumberOfVariables(); tmp++) {
            try {
                tmpDomainSizes[tmp] = getDomainSize(tmp);
            } catch (ArgumentOutOfBoundsException e) {
                e.printStackTrace(System.err);
                System.exit(-1);
            }
        }

        return tmpDomainSizes;

    }

    /**
     * Set the domain sizes of the problem at once.
     *
     * @param domainSizesIn the integer array with all the domain sizes
     */
    public void setDomainSizes(int[] domainSizesIn) {

        // Index i sets the domain of variable i; numberOfVariables is not changed here.
        for (int tmp = 0; tmp < domainSizesIn.length; tmp++) {
            try {
                addDomainSize(tmp, domainSizesIn[tmp]);
            } catch (ArgumentOutOfBoundsException e) {
                e.printStackTrace(System.err);
                System.exit(-1);
            }
        }

    }

    /**
     * Returns a boolean array with the entire problem.
     */
    public boolean[][][][] getProblem() {

        // Only entries with var1 < var2 that hold a constraint are filled. The diagonal, the lower
        // triangle and unconstrained pairs stay null.
        boolean[][][][] tmpProblem = new boolean[getNumberOfVariables()][getNumberOfVariables()][][];
        boolean tmpIsConstraint;

        for (int var1 = 0; var1 < getNumberOfVariables() - 1; var1++) {
            for (int var2 = var1 + 1; var2 < getNumberOfVariables(); var2++) {
                tmpIsConstraint = true;
                try {
                    tmpIsConstraint = isConstraint(var1, var2);
                } catch (ArgumentOutOfBoundsException e) {
                    e.printStackTrace(System.err);
                    System.exit(-1);
                } catch (InvalidArgumentOrderException e) {
                    e.printStackTrace(System.err);
                    System.exit(-1);
                }
                if (tmpIsConstraint) {

                    int tmpDomainSize1 = 0;
                    int tmpDomainSize2 = 0;
                    try {
                        tmpDomainSize1 = getDomainSize(var1);
                        tmpDomainSize2 = getDomainSize(var2);
                    } catch (ArgumentOutOfBoundsException e) {
                        e.printStackTrace(System.err);
                        System.exit(-1);
                    }

                    tmpProblem[var1][var2] = new boolean[tmpDomainSize1][tmpDomainSize2];

                    for (int val1 = 0; val1 < tmpDomainSize1; val1++) {
                        for (int val2 = 0; val2 < tmpDomainSize2; val2++) {
                            boolean tmpIsConflict = true;
                            try {
                                tmpIsConflict = isConflict(var1, var2, val1, val2);
                            } catch (ArgumentOutOfBoundsException e) {
                                e.printStackTrace(System.err);
                                System.exit(-1);
                            } catch (InvalidArgumentOrderException e) {
                                e.printStackTrace(System.err);
                                System.exit(-1);
                            }
                            if (tmpIsConflict) {
                                tmpProblem[var1][var2][val1][val2] = true;
                            } else {
                                tmpProblem[var1][var2][val1][val2] = false;
                            }
                        }
                    }
                }
            }
        }

        return tmpProblem;

    }

    /**
     * Sets the problem to a boolean array.
     *
     * @param prob the boolean[][][][] with the constraint graph
     */
    public void setProblem(boolean[][][][] prob) throws AddExistingEntityException {

        for (int var1 = 0; var1 < prob.length; var1++) {
            for (int var2 = 0; var2 < prob[var1].length; var2++) {
                // The null test skips pairs left empty, matching the layout getProblem returns.
                for (int val1 = 0; prob[var1][var2] != null && val1 < prob[var1][var2].length; val1++) {
                    for (int val2 = 0; val2 < prob[var1][var2][val1].length; val2++) {
                        if (prob[var1][var2][val1][val2]) {
                            try {
                                // AddExistingEntityException is not caught, so a duplicate
                                // conflict aborts the load part way and reaches the caller. The
                                // other failures end the process.
                                addConflict(var1, var2, val1, val2);
                            } catch (ArgumentOutOfBoundsException e) {
                                e.printStackTrace(System.err);
                                System.exit(-1);
                            } catch (InvalidArgumentOrderException e) {
                                e.printStackTrace(System.err);
                                System.exit(-1);
                            }
                        }
                    }
                }
            }
        }

    }

    /**
     * Writes this csp to a bufferedwriter in matrix format.
     *
     * @param out the BufferedWriter that needs to be written to
     */
    public void writeMatrix(BufferedWriter out) {
        try {

            out.write("CSP saved by SolbeLix");
            out.newLine();
            out.write("matrixformat");
            out.newLine();
            // Matrix layout: banner, "matrixformat", variable count, domain sizes each followed by
            // a space, a blank line, then the data rows. readMatrix depends on this exact order.
            out.write((new Long(getNumberOfVariables())).toString());
            out.newLine();

            int[] tmpDomainSizes = getDomainSizes();
            for (int tmp = 0; tmp < tmpDomainSizes.length; tmp++) {
                out.write(tmpDomainSizes[tmp] + " ");
            }
            out.newLine();
            out.newLine();

            // Every pair var1 < var2 is written, whether constrained or not. Each pair takes one
            // row per value of var1, with one 0/1 character per value of var2. Three variables
            // with domains 2 2 2 give 3 pairs times 2 rows, so six rows of two characters.
            for (int var1 = 0; var1 < getNumberOfVariables() - 1; var1++) {
                for (int var2 = var1 + 1; var2 < getNumberOfVariables(); var2++) {
                    for (int val1 = 0; val1 < getDomainSize(var1); val1++) {
                        for (int val2 = 0; val2 < getDomainSize(var2); val2++) {
                            if (isConflict(var1, var2, val1, val2)) {
                                out.write("1");
                            } else {
                                out.write("0");
                            }
                        }
                        out.newLine();
                    }
                }
            }

        } catch (ArgumentOutOfBoundsException e) {
            // Errors end the process with status -1 instead of propagating, so callers such as
            // saveMatrix never see a write failure.
            e.printStackTrace(System.err);
            System.exit(-1);
        } catch (InvalidArgumentOrderException e) {
            e.printStackTrace(System.err);
            System.exit(-1);
        } catch (IOException e) {
            e.printStackTrace(System.err);
            System.exit(-1);
        }
    }

    /**
     * Writes this csp to a bufferedwriter in list format.
     *
     * @param out the BufferedWriter that needs to be written to
     */
    public void writeList(BufferedWriter out) {
        try {

            out.write("CSP saved by SolbeLix");
            out.newLine();
            out.write("listformat");
            out.newLine();
            // readList skips this line when present and otherwise reads the variable count from
            // it.
            out.write("savingconflicts");
            out.newLine();
            out.write((new Long(getNumberOfVariables())).toString());
            out.newLine();

            int[] tmpDomainSizes = getDomainSizes();
            for (int tmp = 0; tmp < tmpDomainSizes.length; tmp++) {
                out.write(tmpDomainSizes[tmp] + " ");
            }
            out.newLine();
            out.newLine();

            for (int var1 = 0; var1 < getNumberOfVariables() - 1; var1++) {
                for (int var2 = var1 + 1; var2 < getNumberOfVariables(); var2++) {
                    // Only constrained pairs get a line: "var1 var2" followed by the conflicting
                    // value pairs.
                    if (isConstraint(var1, var2)) {
                        out.write((new Integer(var1)).toString());
                        out.write(" ");
                        out.write((new Integer(var2)).toString());
                        for (int val1 = 0; val1 < getDomainSize(var1); val1++) {
                            for (int val2 = 0; val2 < getDomainSize(var2); val2++) {
                                if (isConflict(var1, var2, val1, val2)) {
                                    out.write(" ");
                                    out.write((new Integer(val1)).toString());
                                    out.write(" ");
                                    out.write((new Integer(val2)).toString());
                                }
                            }
                        }
                        out.newLine();
                    }
                }
            }

        } catch (ArgumentOutOfBoundsException e) {
            e.printStackTrace(System.err);
            System.exit(-1);
        } catch (InvalidArgumentOrderException e) {
            e.printStackTrace(System.err);
            System.exit(-1);
        } catch (IOException e) {
            e.printStackTrace(System.err);
            System.exit(-1);
        }
    }

    /**
     * Reads this csp from a bufferedreader in matrix format.
     */
    public void readMatrix(BufferedReader in) throws NotACspFileException {

        try {

            // read the number of the variables and initialise

            String line = in.readLine();
            StringTokenizer st = new StringTokenizer(line);

            if (st.countTokens() != 1) {
                throw (new NotACspFileException("countTokens: " + st.countTokens()));
            }

            // A malformed number raises NumberFormatException, which is unchecked and is not
            // caught here, so it reaches the caller.
            int tmpNumberOfVariables = Integer.parseInt(st.nextToken());

            line = in.readLine();
            st = new StringTokenizer(line);

            if (st.countTokens() != tmpNumberOfVariables) {
                throw (new NotACspFileException("countTokens: " + st.countTokens()));
            }

            int[] tmpDomainSizes = new int[tmpNumberOfVariables];

            int tmp = 0;
            while (st.hasMoreTokens()) {
                tmpDomainSizes[tmp] = Integer.parseInt(st.nextToken());
                tmp++;
            }

            // initialiseProblem must run before any addConflict. The check below depends on it
            // setting numberOfVariables from the array length.
            initialiseProblem(tmpDomainSizes);

            // sanity check
            if (getNumberOfVariables() != tmpNumberOfVariables) {
                throw (new NotACspFileException("numberOfVariables: " + getNumberOfVariables()));
            }

            // empty line to separate the header from the data
            line = in.readLine();

            int numberOfLines = 5;

            for (int var1 = 0; var1 < getNumberOfVariables() - 1; var1++) {
                for (int var2 = var1 + 1; var2 < getNumberOfVariables(); var2++) {
                    for (int val1 = 0; val1 < getDomainSize(var1); val1++) {

                        line = in.readLine();
                        numberOfLines++;

                        // A line must hold exactly one character per value of var2. This also
                        // keeps the charLine indexing below in bounds.
                        if (line.length() != getDomainSize(var2)) {
                            throw (new NotACspFileException("line: " + numberOfLines));
                        }

                        char[] charLine = line.toCharArray();

                        for (int val2 = 0; val2 < getDomainSize(var2); val2++) {
                            // Only '1' marks a conflict; any other character is read as no
                            // conflict.
                            if (charLine[val2] == '1') {
                                addConflict(var1, var2, val1, val2);
                            }
                        }
                    }
                }
            }

        } catch (ArgumentOutOfBoundsException e) {
            e.printStackTrace(System.err);
            System.exit(-1);
        } catch (InvalidArgumentOrderException e) {
            e.printStackTrace(System.err);
            System.exit(-1);
        } catch (AddExistingEntityException e) {
            e.printStackTrace(System.err);
            System.exit(-1);
        } catch (IOException e) {
            e.printStackTrace(System.err);
            System.exit(-1);
        }
    }

    /**
     * Initialises the problem with the number of variables and the domain sizes.
     */
    protected abstract void initialiseProblem(int[] domainSizesIn);

    /**
     * Reads this csp from a bufferedreader in list format.
     */
    public void readList(BufferedReader in) throws NotACspFileException {

        try {

            // read the number of the variables and initialise

            String line = in.readLine();

            // skip the line written by writeList that tells conflicts are listed
            if ("savingconflicts".equals(line)) {
                // Files with or without this line are both read. Without it, the line is taken
                // directly as the variable count.
                line = in.readLine();
            }

            StringTokenizer st = new StringTokenizer(line);

            if (st.countTokens() != 1) {
                throw (new NotACspFileException("countTokens: " + st.countTokens()));
            }

            int tmpNumberOfVariables = Integer.parseInt(st.nextToken());

            line = in.readLine();
            st = new StringTokenizer(line);

            if (st.countTokens() != tmpNumberOfVariables) {
                throw (new NotACspFileException("countTokens: " + st.countTokens()));
            }

            int[] tmpDomainSizes = new int[tmpNumberOfVariables];

            int tmp = 0;
            while (st.hasMoreTokens()) {
                tmpDomainSizes[tmp] = Integer.parseInt(st.nextToken());
                tmp++;
            }

            initialiseProblem(tmpDomainSizes);

            // sanity check
            if (getNumberOfVariables() != tmpNumberOfVariables) {
                throw (new NotACspFileException("numberOfVariables: " + getNumberOfVariables()));
            }

            // empty line to separate the header from the data
            line = in.readLine();

            int var1;
            int var2;

            // Reads every remaining line to the end of the stream, so the data section must be the
            // last thing in the file or entry.
            while ((line = in.readLine()) != null) {

                st = new StringTokenizer(line);

                // read the variables from this line
                var1 = Integer.parseInt(st.nextToken());
                // The first two tokens are the variable pair, lower index first, as writeList
                // produces them.
                var2 = Integer.parseInt(st.nextToken());

                // add conflicts to the constraint graph
                while (st.hasMoreTokens()) {
                    // Value tokens are taken two at a time as value1 then value2. For example, "0
                    // 2 1 0 1 1" adds conflicts (1,0) and (1,1) between variables 0 and 2.
                    addConflict(var1, var2, Integer.parseInt(st.nextToken()), Integer.parseInt(st.nextToken()));
                }
            }
        } catch (ArgumentOutOfBoundsException e) {
            e.printStackTrace(System.err);
            System.exit(-1);
        } catch (InvalidArgumentOrderException e) {
            e.printStackTrace(System.err);
            System.exit(-1);
        } catch (AddExistingEntityException e) {
            e.printStackTrace(System.err);
            System.exit(-1);
        } catch (IOException e) {
            e.printStackTrace(System.err);
            System.exit(-1);
        }

    }

}
