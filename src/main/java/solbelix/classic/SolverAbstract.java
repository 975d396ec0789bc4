/*
 * Runs a backtracking search over a CspAbstract and checks its answers. Each public entry point
 * calls initialise() and then the subclass's recursive(0), which fills the shared solution array
 * one variable at a time. A subclass reports the first complete assignment by throwing
 * SolutionFoundException. isSolvable and getSolution catch it and confirm the assignment with
 * csp.isSolution, and they end the JVM with -1 if that check fails. getAllSolutions instead sets
 * getMoreSolutions, so the shown subclasses store a copy of each assignment and keep searching.
 * The wrappers turn the CSP's checked exceptions into a printed stack trace and an exit.
 */
package solbelix.classic;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.logging.Logger;

import solbelix.csp.CspAbstract;
import solbelix.exception.ArgumentOutOfBoundsException;
import solbelix.exception.InvalidArgumentOrderException;
import solbelix.exception.NoSolutionFoundException;
import solbelix.exception.SolutionFoundException;

public abstract class SolverAbstract {
    protected CspAbstract csp;
    /**
     * Current assignment indexed by variable, each entry a value index from 0 to that variable's
     * domain size minus one; recursive rewrites it in place.
     */
    protected int[] solution;
    /**
     * Incremented by subclasses once per isConflict call they make; reset in initialise, so it
     * covers only the latest run.
     */
    protected long numberOfConflictChecks;
    /**
     * Raw list of int[] copies, one per complete assignment; filled only while getMoreSolutions is
     * true.
     */
    protected ArrayList solutionArray;
    /**
     * False except during getAllSolutions; initialise resets it, so it must be set after
     * initialise runs.
     */
    protected boolean getMoreSolutions;
    static Logger log = Logger.getLogger("solbelix.classic");

    public SolverAbstract(CspAbstract csp) {
        this.csp = csp;
    }

    /**
     * <p/>
     * Returns if CSP is solvable.
     *
     * @return boolean isSolvable
     */
    public boolean isSolvable() {
        // initialise must run first, because it sizes solution and the subclass tables for this
        // CSP.
        initialise();
        try {
            recursive(0);
        } catch (SolutionFoundException e) {
            if (csp.isSolution(solution)) {
                return true;
            } else {
                System.out.println("Incorrect solution found!");
                System.exit(-1);
            }
        }
        // Reached when recursive(0) returns without throwing, meaning the search ran out of values
        // at the top level.
        return false;
    }

    /**
     * <p/>
     * Returns first found solution (or throws NoSolutionFoundException)
     *
     * @return int[] solution
     */
    public int[] getSolution() throws NoSolutionFoundException {
        initialise();
        try {
            recursive(0);
        } catch (SolutionFoundException e) {
            if (csp.isSolution(solution)) {
                // Returns the field itself; the next initialise allocates a new array, so a later
                // run does not overwrite it.
                return solution;
            } else {
                System.out.println("Incorrect solution found!");
                System.exit(-1);
            }
        }
        throw new NoSolutionFoundException();
    }

    public int[][] getAllSolutions() throws NoSolutionFoundException {
        initialise();
        // Set after initialise, which would otherwise reset it to false.
        getMoreSolutions = true;
        try {
            // In this mode the shown subclasses record each solution and return instead of
            // throwing, so the catch only ends the search early if a subclass throws anyway.
            recursive(0);
        }
        catch (SolutionFoundException e) {
        }

        // An empty list means no solution was found. Each stored copy is checked again with
        // csp.isSolution, and the copies keep the order in which they were found.
        if (solutionArray.size() != 0) {
            int[][] tmpArray = new int[solutionArray.size()][];
            for (int tmp = 0; tmp < solutionArray.size(); tmp++) {
                if (csp.isSolution((int[]) solutionArray.get(tmp))) {
                    tmpArray[tmp] = (int[]) solutionArray.get(tmp);
                } else {
                    System.out.println("Incorrect solution found!");
                    System.exit(-1);
                }
            }
            return tmpArray;
        }
        throw new NoSolutionFoundException();
    }

    public long getNumberOfConflictChecks() {
        return numberOfConflictChecks;
    }

    /**
     * <p/>
     * Called _before_ solving the CSP.
     */
    protected void initialise() {
        numberOfConflictChecks = 0;

        // A fresh array per run, sized one slot per variable.
        solution = new int[csp.getNumberOfVariables()];
        Arrays.fill(solution, 0);

        solutionArray = new ArrayList();
        getMoreSolutions = false;
    }

    /**
     * <p/>
     * Recursive function to solve CSP.
     */
    protected abstract int recursive(int current) throws SolutionFoundException;

    /**
     * <p/>
     * Wrapper for <code>csp.getDomainSize(var)</code> for exception
     * handling.
     *
     * @return int tmpDomainSize
     */
    protected int getDomainSize(int var) {
        // The 0 default is never returned on failure, because the catch ends the JVM.
        int tmpDomainSize = 0;
        try {
            tmpDomainSize = csp.getDomainSize(var);
        } catch (ArgumentOutOfBoundsException e) {
            e.printStackTrace(System.err);
            System.exit(-1);
        }
        return tmpDomainSize;
    }

    /**
     * <p/>
     * Wrapper for <code>csp.isConflict(var1, var2, val1, val2)</code>
     * for exception handling.
     */
    protected boolean isConflict(int variable1, int variable2,
                                 int value1, int value2) {
        // The true default is never returned on failure, because both catches exit.
        boolean tmpIsConflict = true;
        try {
            tmpIsConflict
                    = csp.isConflict(variable1, variable2, value1, value2);
        } catch (ArgumentOutOfBoundsException e) {
            e.printStackTrace(System.err);
            System.exit(-1);
        } catch (InvalidArgumentOrderException e) {
            e.printStackTrace(System.err);
            System.exit(-1);
        }
        return tmpIsConflict;
    }

    /**
     * <p/>
     * Conflict check for two variables in any order; on the diagonal a
     * pair is allowed exactly when both values are equal.
     */
    protected boolean isConflictInAnyOrder(int variable1, int variable2,
                                           int value1, int value2) {
        // Two values of the same variable are compatible only when they are equal; for example (3,
        // 3, 1, 2) is a conflict and (3, 3, 2, 2) is not.
        if (variable1 == variable2) {
            return value1 != value2;
        }
        // csp.isConflict expects the lower variable first, so variables and values are swapped
        // together; for example (5, 2, a, b) becomes isConflict(2, 5, b, a).
        if (variable1 > variable2) {
            return isConflict(variable2, variable1, value2, value1);
        }
        return isConflict(variable1, variable2, value1, value2);
    }

    /**
     * <p/>
     * Wrapper for <code>csp.isConstraint(var1, var2)</code> for
     * exception handling.
     */
    protected boolean isConstraint(int variable1, int variable2) {
        // Like the conflict wrapper, the true default never escapes, because each catch exits.
        boolean tmpIsConstraint = true;
        try {
            tmpIsConstraint = csp.isConstraint(variable1, variable2);
        } catch (ArgumentOutOfBoundsException e) {
            e.printStackTrace(System.err);
            System.exit(-1);
        } catch (InvalidArgumentOrderException e) {
            e.printStackTrace(System.err);
            System.exit(-1);
        }
        return tmpIsConstraint;
    }
}
