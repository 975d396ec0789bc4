/*
 * Performs the same back-marking search, but takes the jump target from the constraint graph
 * rather than from the checks that failed. initialise precomputes parents[v], which holds every
 * earlier variable linked to v directly or through a chain of lower-indexed neighbours. When a
 * level runs out of values, unionParents adds that row to the shared set P and returns P's deepest
 * member below the level. As in the conflict-directed version, count makes a level that saw a
 * solution below it step back by one.
 */
package solbelix.classic;

import java.util.Arrays;

import solbelix.csp.CspAbstract;
import solbelix.exception.SolutionFoundException;

/**
 * <p/>
 * Implementation of Back Marking and Graph Based Back Jumping.
 */
public class SolverBackMarkingAndGraphBasedBackJumping extends SolverAbstract {
    private int[][] mcl;
    private int[] mbl;
    /**
     * parents[v][u] for u < v marks an ancestor of v in the graph; the diagonal is true when v has
     * at least one earlier neighbour.
     */
    private boolean[][] parents;
    /**
     * P holds jump candidates gathered from dead ends during the run.
     */
    private boolean[] P;
    /**
     * Number of solutions stored in this run.
     */
    private int count;

    public SolverBackMarkingAndGraphBasedBackJumping(CspAbstract csp) {
        super(csp);
    }

    /**
     * <p/>
     * Overwritten initialise.
     */
    protected void initialise() {
        super.initialise();

        count = 0;
        parents = new boolean[csp.getNumberOfVariables()]
                [csp.getNumberOfVariables()];

        P = new boolean[csp.getNumberOfVariables()];

        int maximumDomainSize = 0;
        for (int tmp = 0; tmp < csp.getNumberOfVariables(); tmp++) {
            if (getDomainSize(tmp) > maximumDomainSize) {
                maximumDomainSize = getDomainSize(tmp);
            }
        }
        mcl = new int[csp.getNumberOfVariables()][maximumDomainSize];
        mbl = new int[csp.getNumberOfVariables()];

        Arrays.fill(P, false);
        Arrays.fill(mbl, 0);
        for (int tmp = 0; tmp < csp.getNumberOfVariables(); tmp++) {
            Arrays.fill(parents[tmp], false);
            Arrays.fill(mcl[tmp], 0);
        }

        // Rows are filled in increasing order, so parents[tmpVar2] is already complete when it is
        // merged into the row of a later variable.
        for (int tmpVar1 = 0; tmpVar1 < csp.getNumberOfVariables();
             tmpVar1++) {
            for (int tmpVar2 = 0; tmpVar2 < tmpVar1; tmpVar2++) {

                if (tmpVar1 > tmpVar2) {
                    // For example, with constraints 0-1 and 1-2, row 1 gets {0, 1}, and row 2 gets
                    // {1, 2} plus 0 inherited from row 1.
                    if (isConstraint(tmpVar2, tmpVar1)) {
                        for (int tmpVar3 = 0; tmpVar3 < tmpVar2;
                             tmpVar3++) {
                            parents[tmpVar1][tmpVar3]
                                    = parents[tmpVar1][tmpVar3]
                                    || parents[tmpVar2][tmpVar3];
                        }
                        parents[tmpVar1][tmpVar2] = true;
                        parents[tmpVar1][tmpVar1] = true;
                    }
                } else {

                    if (isConstraint(tmpVar1, tmpVar2)) {
                        for (int tmpVar3 = 0; tmpVar3 < tmpVar2;
                             tmpVar3++) {
                            parents[tmpVar1][tmpVar3]
                                    = parents[tmpVar1][tmpVar3]
                                    || parents[tmpVar2][tmpVar3];
                        }
                        parents[tmpVar1][tmpVar2] = true;
                        parents[tmpVar1][tmpVar1] = true;
                    }
                }
            }
        }
    }

    /**
     * <p/>
     * Overwritten recursive.
     */
    protected int recursive(int current) throws SolutionFoundException {
        // If count changes before the loop ends, a solution was stored below this level.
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
            // After a solution below, the search steps back one level so that the remaining
            // combinations are still listed.
            if (currentCount != count) {
                jump = current - 1;
            } else {
                jump = unionParents(current);
            }

            // Variables after jump lose their back-marking credit down to jump.
            for (int tmpVar = jump + 1;
                 tmpVar < csp.getNumberOfVariables();
                 tmpVar++) {
                if (mbl[tmpVar] > jump) {
                    mbl[tmpVar] = jump;
                }
            }
            mbl[current] = jump;
            return jump;
        } else {
            if (getMoreSolutions) {
                int[] tmpArray = new int[solution.length];
                System.arraycopy(solution, 0, tmpArray, 0, solution.length);
                solutionArray.add(tmpArray);
                count++;
                // The last level gets its own index back and tries its next value.
                return csp.getNumberOfVariables() - 1;
            } else throw new SolutionFoundException();
        }
    }

    private boolean isConsistent(int current) {
        // The value failed at variable mcl, which has not changed since, so it fails again without
        // a new check.
        if (mcl[current][solution[current]] < mbl[current]) {
            return false;
        }

        for (int tmpVar = mbl[current]; tmpVar < current;
             tmpVar++) {
            mcl[current][solution[current]] = tmpVar;

            boolean conflict = isConflict(tmpVar, current,
                    solution[tmpVar], solution[current]);
            numberOfConflictChecks++;
            if (conflict) {
                return false;
            }
        }
        return true;
    }

    /**
     * <p/>
     * Union parents.
     */
    private int unionParents(int current) {
        // jump starts at 0, so when P has no member below current the search resumes at variable
        // 0. For example, with P empty and parents[4] = {1, 3}, P becomes {1, 3} and 3 is
        // returned.
        int jump = 0;
        for (int tmpVar = 0; tmpVar < current; tmpVar++) {
            P[tmpVar] = (P[tmpVar] ||
                    parents[current][tmpVar]);
            // Marks left in P by earlier dead ends also count, so the result is the deepest of all
            // gathered candidates below current.
            if (P[tmpVar]) jump = tmpVar;
        }

        // Clears the dead-end variable's own mark, which a deeper dead end may have set.
        P[current] = false;
        return jump;
    }
}
