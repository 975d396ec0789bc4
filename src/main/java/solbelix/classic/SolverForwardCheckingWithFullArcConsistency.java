/*
 * Searches for assignments in fixed variable order. Each new value is forward-checked against all
 * later variables, and then arc consistency is propagated among those later variables until no
 * more values can be removed. A domain cell is -1 while live; otherwise it holds the variable
 * being assigned when the value was removed. That tagging lets one restore per tried value undo
 * both kinds of removal. varStack holds the variables whose domains shrank but did not empty, and
 * it is empty at the start and end of every consistency check.
 */
package solbelix.classic;

import java.util.Arrays;
import java.util.Stack;

import solbelix.csp.CspAbstract;
import solbelix.exception.SolutionFoundException;

public class SolverForwardCheckingWithFullArcConsistency extends
        SolverAbstract
{
    /**
     * Work list of later variables whose domains changed, so the others must be revised against
     * them.
     */
    private VariableStack varStack;
    private boolean[][] checking;
    private int[][] domains;

    public SolverForwardCheckingWithFullArcConsistency(CspAbstract csp) 
    { 
        super(csp); 
    }

    protected void initialise()
    {

        super.initialise();
        int maximumDomainSize = 0;
        for (int tmp = 0; tmp < csp.getNumberOfVariables(); tmp++)
            if (getDomainSize(tmp) > maximumDomainSize)
                maximumDomainSize = getDomainSize(tmp);
        domains = new int[csp.getNumberOfVariables()][maximumDomainSize];
        checking = new boolean[csp.getNumberOfVariables()][csp.getNumberOfVariables()];
        varStack = new VariableStack();
        for (int tmp = 0; tmp < csp.getNumberOfVariables(); tmp++) {
            Arrays.fill(domains[tmp], -1);
            Arrays.fill(checking[tmp], false);
        }
    }

    protected int recursive(int current) throws SolutionFoundException
    {
        if (current >= csp.getNumberOfVariables()) {
            if (getMoreSolutions) {
                int tmpArray[] = new int[solution.length];
                System.arraycopy(solution, 0, tmpArray, 0, solution.length);
                solutionArray.add(tmpArray);
                return 0;
            } else 
                throw new SolutionFoundException();
        } else {
            // Values are tried in index order, skipping those removed by earlier variables.
            for (int val = 0; val < getDomainSize(current); val++) {
                if (domains[current][val] == -1) {
                    solution[current] = val;
                    if (isConsistent(current, val)) 
                        if (recursive(current + 1) == 1)
                            return 1; //i.e. true
                    // Runs after each live value, whether the check failed partway or the subtree
                    // was searched, since both leave removals tagged with current.
                    restore(current);
                }
            }
        }
        return 0;
    }

    /**
     * Forward-checks first, pushing each reduced variable. It then pops variables one at a time
     * and revises every other later variable against the popped one, pushing any that shrank,
     * until the stack empties or a domain wipes out. Example: if x3 shrinks, x4 loses the values
     * with no support left in x3, and x4 is then pushed so the others get revised against it.
     */
    private boolean isConsistent(int current, int value)
    {
        boolean END = false;
        for (int var = current + 1; var < csp.getNumberOfVariables() && !END; var++)
            if (checkForward(current, var, value) == 0) {
                END = true;
                break;
            }
        if(!END)
            while (!varStack.empty() && !END){
                int tmpVar = varStack.popVar();
                for (int var = current + 1; var < csp.getNumberOfVariables() && !END; var++)
                    if(var!=tmpVar && !END){
                        int lookahead = revise( var, tmpVar, current );
                        if( lookahead == 0 ){
                            END = true;
                            break;
                        }else if( lookahead != -1 )
                            varStack.pushVar( var );
                    }
            }
        if(!END)
            return true;
        // On failure the stack may still hold variables; draining it stops the next call from
        // starting with stale work.
        while (!varStack.empty() && !END)
            varStack.popVar();
        return false;
    }

    /**
     * Removes each value of revised with no live support in supporting, tagging it with current so
     * restore(current) undoes it. Returns -1 when nothing was removed, otherwise the number left,
     * where 0 is a wipe-out. Example: 3 live with 1 unsupported returns 2 and the caller pushes
     * revised.
     */
    private int revise( int revised, int supporting, int current )
    {
        int domainCount = 0;
        int deleteCount = 0;
        for( int val = 0; val < getDomainSize( revised ); val++ ) 
            if (domains[revised][val] == -1) {
                domainCount++;
                if ( !exists( revised, supporting, val )) {
                    domains[ revised ][ val ] = current;
                    deleteCount++;
                }
            }
        // Recorded under current rather than supporting, which ties these removals to the
        // assignment that set off the propagation.
        if( deleteCount > 0 )
            checking[current][revised] = true;
        return (deleteCount > 0 ? (domainCount - deleteCount) : -1);
    }

    /**
     * True as soon as one live value of other does not conflict with val; the lower-indexed
     * variable is always passed to isConflict first.
     */
    private boolean exists( int variable, int other, int val )
    {
        for (int tmpVal = 0; tmpVal < getDomainSize(other); tmpVal++)
            if (domains[ other ][ tmpVal ] == -1) {
                boolean conflict = true;
                if (variable > other ) {
                    conflict = isConflict( other, variable, tmpVal, val );
                } else 
                    conflict = isConflict( variable, other, val, tmpVal );
                numberOfConflictChecks++;
                if( !conflict )
                    return true;
            }
        return false;
    }
    
    /**
     * Also queues var when it lost values but still has some; an emptied var is not queued because
     * the caller stops at once.
     */
    private int checkForward(int current, int var, int value)
    {
        int domainCount = 0;
        int deleteCount = 0;
        for( int val= 0; val < getDomainSize( var ); val++ )
            if (domains[var ][ val ] == -1) {
                domainCount++;
                boolean conflict = isConflict(current, var, value, val);
                numberOfConflictChecks++;
                if( conflict ) {
                    domains[ var ][ val ] = current;
                    deleteCount++;
                }
            }
        if( deleteCount > 0 ) {
            if( domainCount > deleteCount )
                varStack.pushVar( var );
            checking[current][var] = true;
        }
        return (domainCount - deleteCount);
    }

    /**
     * Scans the full row width; cells past a variable's domain size are never tagged, so they stay
     * -1.
     */
    private void restore(int var)
    {
        for (int tmpVar = var + 1; tmpVar < csp.getNumberOfVariables(); tmpVar++)
            if (checking[var][tmpVar]) {
                checking[var][tmpVar] = false;
                for (int tmpVal = 0; tmpVal < domains[tmpVar].length; tmpVal++)
                    if (domains[tmpVar][tmpVal] == var)
                        domains[tmpVar][tmpVal] = -1;
            }
    }

    /**
     * Raw Stack with int helpers: pushVar boxes and popVar unboxes, so the last variable pushed is
     * revised first.
     */
    private class VariableStack extends Stack
    {
        public int pushVar( int item )
        {
            super.push( new Integer( item ));
            return item;
        }

        public int popVar()
        {
            return ((Integer)super.pop()).intValue();
        }
    }
}
