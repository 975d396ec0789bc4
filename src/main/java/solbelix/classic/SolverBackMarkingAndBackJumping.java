/*
 * Assigns variables depth first in index order, trying values from 0 upward, and combines back
 * marking with back jumping. Back marking uses mcl and mbl to skip conflict checks that cannot
 * have changed since they last ran. Back jumping uses jumpPlace to record the deepest earlier
 * variable that clashed with the current one. recursive returns the index of the level where the
 * search should resume. A level keeps trying its own values only when the returned index equals
 * its own, and otherwise passes the index further up.
 */
package solbelix.classic;

import java.util.Arrays;

import solbelix.csp.CspAbstract;
import solbelix.exception.SolutionFoundException;

public class SolverBackMarkingAndBackJumping extends SolverAbstract {
    /**
     * mcl[v][val] is the deepest earlier variable that value val of v was last checked against;
     * the check loop writes it just before each check.
     */
    private int[][] mcl;
    /**
     * mbl[v] is the lowest variable given a new value since v was last checked; checks against
     * variables below it would give the same result as before.
     */
    private int[] mbl;
    /**
     * jumpPlace[v] is the deepest earlier variable found in conflict with some value of v, or -1
     * when there is none.
     */
    private int[] jumpPlace;
    private int count;

    public SolverBackMarkingAndBackJumping(CspAbstract csp) {
        super(csp);
    }

    protected void initialise() {
        super.initialise();
        count = 0;
        // The largest domain sets mcl's row width, so every value index of every variable fits.
        int maximumDomainSize = 0;
        for (int tmp = 0; tmp < csp.getNumberOfVariables(); tmp++) {
            if (getDomainSize(tmp) > maximumDomainSize) {
                maximumDomainSize = getDomainSize(tmp);
            }
        }
        mcl = new int[csp.getNumberOfVariables()][maximumDomainSize];
        mbl = new int[csp.getNumberOfVariables()];
        jumpPlace = new int[csp.getNumberOfVariables()];
        for (int tmp = 0; tmp < csp.getNumberOfVariables(); tmp++) {
            Arrays.fill(mcl[tmp], 0);
        }
        Arrays.fill(mbl, 0);
        // -1 stands for no jump target; when level 0 runs out of values it returns -1 to the
        // caller.
        Arrays.fill(jumpPlace, -1);
    }

    protected int recursive(int current) throws SolutionFoundException {
        if (current < csp.getNumberOfVariables()) {
            int h;
            // Cleared on each entry, because a target from an earlier visit to this level no
            // longer applies.
            jumpPlace[current] = -1;
            for (int val = 0; val < getDomainSize(current); val++) {
                solution[current] = val;
                if (isConsistent(current)) {
                    int jump = recursive(current + 1);
                    // A jump aimed above this level unwinds through it; a jump equal to current
                    // means this level should try its next value.
                    if (jump != current) {
                        return jump;
                    }
                }
            }
            // All values failed, so the search resumes at h. Every variable after h loses its
            // back-marking credit down to h; for example with h = 2, mbl[7] = 5 drops to 2.
            h = jumpPlace[current];
            mbl[current] = h;
            for (int var = h + 1; var < csp.getNumberOfVariables(); var++) {
                mbl[var] = Math.min(mbl[var], h);
            }
            return jumpPlace[current];
        } else {
            // The copy is needed because solution keeps changing. Returning the last index makes
            // the deepest level try its next value.
            if (getMoreSolutions) {
                int[] tmpArray = new int[solution.length];
                System.arraycopy(solution, 0, tmpArray, 0, solution.length);
                solutionArray.add(tmpArray);
                return csp.getNumberOfVariables() - 1;
            } else throw new SolutionFoundException();
        }
    }

    private boolean isConsistent(int current) {
        int tmpVar;
        // The value failed at variable mcl, and nothing at or below that variable has changed
        // since, so it fails again without a new check.
        if (mcl[current][solution[current]] < mbl[current]) {
            return false;
        }

        // Starts at mbl, because earlier checks below it passed against unchanged values; for
        // example with mbl = 3 and current = 6 only variables 3, 4 and 5 are checked.
        for (tmpVar = mbl[current]; tmpVar < current; tmpVar++) {
            mcl[current][solution[current]] = tmpVar;

            boolean conflict = isConflict(tmpVar, current,
                    solution[tmpVar], solution[current]);
            numberOfConflictChecks++;
            if (conflict) {
                // Keeps the deepest conflicting variable over all values tried at this level.
                if (tmpVar > jumpPlace[current]) {
                    jumpPlace[current] = tmpVar;
                }
                return false;
            }
        }
        // Once any value is consistent the target becomes current - 1, so if this level later runs
        // out of values it steps back one variable.
        jumpPlace[current] = current - 1;
        return true;
    }
}
