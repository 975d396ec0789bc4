/*
 * Searches for assignments by backtracking in fixed variable order, checking each value against
 * all earlier variables. On a dead end it jumps back to the latest earlier variable linked to the
 * failed one in the constraint graph. initialise builds each variable's earlier ancestors through
 * constraints, inherited ones included. recursive returns the depth to resume at, and each level
 * passes that depth upward until it arrives. P gathers ancestors across dead ends, and count
 * tracks solutions so that a subtree which produced one is backed out of one level only.
 */
package solbelix.classic;

import java.util.Arrays;

import solbelix.csp.CspAbstract;
import solbelix.exception.SolutionFoundException;

public class SolverGraphBasedBackJumping extends SolverAbstract
{
    /**
     * Earlier variables gathered from the parents of dead-end variables; it persists across calls
     * and is cleared only for the variable doing the jump.
     */
    private boolean[] P;
    /**
     * parents[v][u] is true when u is earlier than v and is constrained with v or is one of the
     * parents of such a variable; the diagonal is set for each constrained variable.
     */
    private boolean[][] parents;
    private int count;

    public SolverGraphBasedBackJumping(CspAbstract csp)
    {
        super(csp);
    }

    protected void initialise()
    {
        super.initialise();
        count = 0;
        parents = new boolean[csp.getNumberOfVariables()][csp.getNumberOfVariables()];
        P = new boolean[csp.getNumberOfVariables()];
        Arrays.fill(P, false);
        for (int tmp = 0; tmp < csp.getNumberOfVariables(); tmp++)
            Arrays.fill(parents[tmp], false);
        // Variables go in ascending order, so the parents of tmpVar2 < tmpVar1 are complete when
        // copied. Example: constraints 0–1 and 1–2 give parents[1] = {0,1} and parents[2] =
        // {0,1,2}.
        for (int tmpVar1 = 0; tmpVar1 < csp.getNumberOfVariables(); tmpVar1++) {
            for (int tmpVar2 = 0; tmpVar2 < tmpVar1; tmpVar2++) {
                if (tmpVar1 > tmpVar2) {
                    if (isConstraint(tmpVar2, tmpVar1)) {
                        for (int tmpVar3 = 0; tmpVar3 < tmpVar2; tmpVar3++)
                            parents[tmpVar1][tmpVar3] = parents[tmpVar1][tmpVar3] || parents[tmpVar2][tmpVar3];
                        parents[tmpVar1][tmpVar2] = true;
                        parents[tmpVar1][tmpVar1] = true;
                    }
                } else {
                    if (isConstraint(tmpVar1, tmpVar2)) {
                        for (int tmpVar3 = 0; tmpVar3 < tmpVar2; tmpVar3++)
                            parents[tmpVar1][tmpVar3] = parents[tmpVar1][tmpVar3] || parents[tmpVar2][tmpVar3];
                        parents[tmpVar1][tmpVar2] = true;
                        parents[tmpVar1][tmpVar1] = true;
                    }
                }
            }
        }
    }

    protected int recursive(int current) throws SolutionFoundException
    {
        // Snapshot compared at the end to tell whether this subtree found any solution.
        int currentCount = count;
        if (current >= csp.getNumberOfVariables()) {
            if (getMoreSolutions) {
                int tmpArray[] = new int[solution.length];
                System.arraycopy(solution, 0, tmpArray, 0, solution.length);
                solutionArray.add(tmpArray);
                count++;
                // Returning the last depth makes that level treat the jump as its own and try its
                // next value.
                return csp.getNumberOfVariables() - 1;
            } else { 
                throw new SolutionFoundException();
            }
        } else {
            for (int val = 0; val < getDomainSize(current); val++) {
                solution[current] = val;
                if (isConsistent(current)) {
                    int jump = recursive(current + 1);
                    // A jump aimed at this depth means try the next value; a smaller one unwinds
                    // through this level.
                    if (jump != current) {
                        return jump;
                    }
                }
            }
        }
        int jump;
        // With no solution below, the search jumps to the deepest ancestor; after a solution it
        // steps back just one level, so no solutions in between are skipped.
        if (currentCount == count) 
            jump = unionParents(current);
        else 
            jump = current - 1;
        return jump;
    }

    private boolean isConsistent(int current)
    {
        for (int var = 0; var < current; var++) {
            boolean conflict = isConflict(var, current, solution[var], solution[current]);
            numberOfConflictChecks++;
            if (conflict) {
                return false;
            }
        }
        return true;
    }

    /**
     * Adds the parents of current to P and returns the highest earlier variable in P, or 0 if
     * there is none, then clears P[current]. Example: with P empty and parents[2] = {0,1,2}, P
     * becomes {0,1} and the jump goes to 1.
     */
    private int unionParents(int current)
    {
        int jump = 0;
        for (int var = 0; var < current; var++) {
            P[var] = P[var] || parents[current][var];
            if (P[var]) {
                jump = var;
            }
        }
        P[current] = false;
        return jump;
    }
}
