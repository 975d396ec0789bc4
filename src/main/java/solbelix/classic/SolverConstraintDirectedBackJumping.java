package solbelix.classic;

import java.util.Arrays;

import solbelix.csp.CspAbstract;
import solbelix.exception.SolutionFoundException;

/**
 * <p/>
 * Implementation of Conflict Directed Back Jumping.
 */
public class SolverConstraintDirectedBackJumping extends SolverAbstract {
    /**
     * conflicts[v][w] is 0 when w is in v's conflict set, and conflicts[v][v] holds the deepest
     * member (-1 when empty). Each value is checked against every earlier variable.
     */
    private int count;
    private int[][] conflicts;

    public SolverConstraintDirectedBackJumping(CspAbstract csp) {
        super(csp);
    }

    /**
     * <p/>
     * Overwritten initialise.
     */
    protected void initialise() {
        super.initialise();
        count = 0;

        conflicts = new int[csp.getNumberOfVariables()][
                csp.getNumberOfVariables()];
        for (int tmp = 0; tmp < csp.getNumberOfVariables(); tmp++) {
            Arrays.fill(conflicts[tmp], -1);
        }
    }

    /**
     * <p/>
     * Overwritten recursive.
     */
    protected int recursive(int current) throws SolutionFoundException {
        int currentCount = count;
        // Only the top-level call has current 0, because recursion always enters with current + 1.
        if (current == 0) {
            for (int tmp = 0; tmp < csp.getNumberOfVariables();
                 tmp++) {
                Arrays.fill(conflicts[tmp], -1);
            }
        }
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
            // Failures after a stored solution are not conflicts, so the search steps back one
            // level.
            if (currentCount != count) {
                jump = current - 1;
            } else {
                jump = conflicts[current][current];
            }

            // The union must come first, because emptyConflicts clears current's own row, which
            // the union reads.
            unionConflicts(jump, current);
            emptyConflicts(jump, current);

            return jump;
        }
        if (getMoreSolutions) {
            int[] tmpArray = new int[solution.length];
            System.arraycopy(solution, 0, tmpArray, 0, solution.length);
            solutionArray.add(tmpArray);
            count++;
            return csp.getNumberOfVariables() - 1;
        } else throw new SolutionFoundException();
    }

    private boolean isConsistent(int current) {
        for (int var = 0; var < current; var++) {
            boolean conflict = isConflict(var, current,
                    solution[var], solution[current]);
            numberOfConflictChecks++;
            if (conflict) {
                // A first conflict rejects the value. Its variable joins the set, and the diagonal
                // keeps the deepest member.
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
     * Union conflicts.
     */
    private void unionConflicts(int target, int source) {
        for (int tmpVar = 0; tmpVar < target; tmpVar++) {
            // The target row becomes the union of both sets below target.
            if (conflicts[target][tmpVar] <= -1
                    && conflicts[source][tmpVar] <= -1)
                conflicts[target][tmpVar] = -1;
            else conflicts[target][tmpVar] = 0;

            if (conflicts[target][tmpVar] > -1
                    && conflicts[target][target] < tmpVar)
                conflicts[target][target] = tmpVar;
        }

    }

    /**
     * <p/>
     * Empties the conflicts of the variables after from up to to.
     */
    private void emptyConflicts(int from, int to) {
        for (int tmp1 = from + 1; tmp1 <= to; tmp1++) {
            for (int tmp2 = 0; tmp2 <= tmp1; tmp2++) {
                conflicts[tmp1][tmp2] = -1;
            }
        }
    }
}
