/*
 * Performs the same back-marking search, but takes the jump target from conflict sets.
 * conflicts[v][u] is 0 when the earlier variable u is in v's conflict set and -1 otherwise, and
 * the diagonal conflicts[v][v] holds the deepest member, or -1 when the set is empty. When a level
 * runs out of values it jumps to that deepest member, merges its own set into the target's set,
 * and clears the sets of every level it skips. count grows with each stored solution; a level that
 * sees it change steps back by one instead of jumping.
 */
package solbelix.classic;

import java.util.Arrays;

import solbelix.csp.CspAbstract;
import solbelix.exception.SolutionFoundException;

/**
 * <p/>
 * Implementation of Back Marking and Conflict Directed Back Jumping.
 */
public class SolverBackMarkingAndConflictDirectedBackJumping
        extends SolverAbstract {
    /**
     * mcl[v][val] is the deepest earlier variable value val of v was last checked against.
     */
    private int[][] mcl;
    /**
     * mbl[v] is the lowest variable reassigned since v was last checked.
     */
    private int[] mbl;
    private int[][] conflicts;
    /**
     * Number of solutions stored in this run; compared against a snapshot taken on entry to each
     * level.
     */
    private int count;

    public SolverBackMarkingAndConflictDirectedBackJumping(CspAbstract csp) {
        super(csp);
    }

    /**
     * <p/>
     * Overwritten initialise.
     */
    protected void initialise() {
        super.initialise();

        count = 0;

        int maximumDomainSize = 0;
        for (int tmp = 0; tmp < csp.getNumberOfVariables(); tmp++) {
            if (getDomainSize(tmp) > maximumDomainSize) {
                maximumDomainSize = getDomainSize(tmp);
            }
        }
        mcl = new int[csp.getNumberOfVariables()][maximumDomainSize];
        mbl = new int[csp.getNumberOfVariables()];
        conflicts = new int[csp.getNumberOfVariables()][
                csp.getNumberOfVariables()];

        Arrays.fill(mbl, 0);
        for (int tmp = 0; tmp < csp.getNumberOfVariables(); tmp++) {
            Arrays.fill(mcl[tmp], 0);
            Arrays.fill(conflicts[tmp], -1);
        }
    }

    /**
     * <p/>
     * Overwritten recursive.
     */
    protected int recursive(int current) throws SolutionFoundException {
        // If count differs from this snapshot at the end, a solution was stored somewhere below
        // this level during this call.
        int currentCount = count;

        if (current < csp.getNumberOfVariables()) {
            for (int val = 0; val < getDomainSize(current); val++) {
                solution[current] = val;
                if (isConsistent(current)) {
                    int jump = recursive(current + 1);
                    if (jump != current) {
                        return jump;
                    }
                }
            }

            int jump;
            // After a solution below, the conflict set does not explain the dead end, so the
            // search steps back one level to list the remaining combinations.
            if (currentCount != count) {
                jump = current - 1;
            } else {
                // Deepest conflicting variable, or -1 when the set is empty, which unwinds to the
                // caller of recursive(0).
                jump = conflicts[current][current];
            }
            mbl[current] = jump;
            // With jump = -1 the merge loop does not run, because no index is below -1.
            unionConflicts(jump, current);

            // Variables after jump lose their back-marking credit down to jump.
            for (int tmp = jump + 1;
                 tmp < csp.getNumberOfVariables(); tmp++) {
                if (mbl[tmp] > jump) {
                    mbl[tmp] = jump;
                }
            }
            // For example with jump = 2 and current = 5, the rows of variables 3, 4 and 5 are
            // cleared up to their diagonal, so those levels start with empty sets when they are
            // entered again.
            emptyConflicts(jump, current);
            return jump;
        }
        if (getMoreSolutions) {
            int[] tmpArray = new int[solution.length];
            System.arraycopy(solution, 0, tmpArray, 0, solution.length);
            solutionArray.add(tmpArray);
            count++;
            // The last level gets back its own index and so tries its next value.
            return csp.getNumberOfVariables() - 1;
        }
        throw new SolutionFoundException();
    }

    private boolean isConsistent(int current) {
        // A back-marked failure still adds its culprit to the conflict set; for example with mcl =
        // 2, mbl = 4 and diagonal 1, variable 2 joins the set and the diagonal becomes 2.
        if (mcl[current][solution[current]] < mbl[current]) {
            conflicts[current][mcl[current][solution[current]]] = 0;

            if (conflicts[current][current]
                    < mcl[current][solution[current]]) {
                conflicts[current][current]
                        = mcl[current][solution[current]];
            }

            return false;
        }

        // Checks only from mbl upward, recording in mcl how far each check got.
        for (int var = mbl[current]; var < current; var++) {
            mcl[current][solution[current]] = var;

            boolean conflict = isConflict(var, current,
                    solution[var], solution[current]);
            numberOfConflictChecks++;
            if (conflict) {
                // The clashing variable joins the set, and the diagonal keeps the deepest member.
                conflicts[current][var] = 0;
                if (conflicts[current][current] < var) {
                    conflicts[current][current] = var;
                }
                return false;
            }
        }
        return true;
    }

    /**
     * <p/>
     * Union conflict in source into target.
     */
    private void unionConflicts(int target, int source) {
        // Only variables below target are merged, so source members at or above target are
        // dropped. For example with target 2 and source members 0 and 3, only 0 is added, and the
        // diagonal rises to at least 0.
        for (int tmpVar = 0; tmpVar < target; tmpVar++) {
            conflicts[target][tmpVar]
                    = (conflicts[target][tmpVar] > -1
                    || conflicts[source][tmpVar] > -1) ? 0 : -1;
            if (conflicts[target][tmpVar] > -1
                    && conflicts[target][target] < tmpVar) {
                conflicts[target][target] = tmpVar;
            }
        }

    }

    /**
     * <p/>
     * Empties the conflicts of the variables after from up to to.
     */
    private void emptyConflicts(int from, int to) {
        // Clearing includes the diagonal, so each cleared row's deepest-member entry returns to
        // -1.
        for (int tmp1 = from + 1; tmp1 <= to; tmp1++) {
            for (int tmp2 = 0; tmp2 <= tmp1; tmp2++) {
                conflicts[tmp1][tmp2] = -1;
            }
        }
    }
}
