/*
 * Searches for assignments to a constraint problem by forward checking. At each depth it picks the
 * unassigned variable with the fewest live values, and breaks ties with a precomputed count of
 * conflicting value pairs. Each cell of domains is -1 while its value is live; otherwise it holds
 * the variable whose assignment removed it. checking records which assigned variable pruned which
 * future one, so restore can undo exactly those removals. ordering maps search depth to variable
 * and is permuted in place during the search, while solution stays indexed by variable. recursive
 * relies on initialise having built every array and the connection counts.
 */
package solbelix.classic;

import java.util.Arrays;

import solbelix.csp.CspAbstract;
import solbelix.exception.SolutionFoundException;

public class SolverForwardCheckingWithDynamicVariableOrdering extends SolverAbstract
{
    /**
     * checking[a][f] is true while an assignment of variable a has removed at least one value from
     * variable f; restore clears it.
     */
    private boolean[][] checking;
    /**
     * Per-variable count of conflicting value pairs with all other variables, computed once at
     * setup and used only to break ties on live domain size.
     */
    private int[] connections;
    /**
     * Rows are sized to the largest domain so every variable fits; loops bounded by getDomainSize
     * never read cells past a variable's own domain.
     */
    private int[][] domains;
    /**
     * Position i holds the variable searched at depth i; it starts as the identity and changes
     * only through swaps at or after the depth doing the swap.
     */
    private int[] ordering;
    /**
     * Scratch list of variables tied for the smallest live domain, filled from index 0 by
     * findNextVar.
     */
    private int[] tieBreak;

    public SolverForwardCheckingWithDynamicVariableOrdering(CspAbstract csp) 
    { 
        super(csp); 
    }

    /**
     * Builds the per-search arrays: every value starts live (-1), no pruning is recorded, and
     * ordering starts as the identity.
     */
    protected void initialise()
    {
        super.initialise();
        int maximumDomainSize = 0;
        for (int tmp = 0; tmp < csp.getNumberOfVariables(); tmp++)
            if (getDomainSize(tmp) > maximumDomainSize)
                maximumDomainSize = getDomainSize(tmp);
        domains = new int[csp.getNumberOfVariables()][maximumDomainSize];
        checking = new boolean[csp.getNumberOfVariables()][csp.getNumberOfVariables()];
        ordering = new int[csp.getNumberOfVariables()];
        tieBreak = new int[csp.getNumberOfVariables()];
        connections = new int[csp.getNumberOfVariables()];
        for (int tmp = 0; tmp < csp.getNumberOfVariables(); tmp++) {
            Arrays.fill(domains[tmp], -1);
            Arrays.fill(checking[tmp], false);
            ordering[tmp] = tmp;
        }
        // Must follow the fill with -1, since calculateConnections only counts pairs whose two
        // values are live.
        calculateConnections();
    }
    
    protected int recursive(int current) throws SolutionFoundException
    {
        if (current >= csp.getNumberOfVariables()) {
            // A copy is stored because solution keeps being overwritten, and returning 0 lets the
            // search go on; when only one solution is wanted, the exception unwinds the whole
            // recursion at once.
            if (getMoreSolutions) {
                int tmpArray[] = new int[solution.length];
                System.arraycopy(solution, 0, tmpArray, 0, solution.length);
                solutionArray.add(tmpArray);
                return 0;
            } else 
                throw new SolutionFoundException();
        } else {
            // Later depths may reorder positions after current, but never below their own depth,
            // so the set of variables after current stays the same and restore still reaches every
            // variable this level pruned.
            findNextVar(current);
            for (int val = 0; val < getDomainSize(ordering[current]); val++) {
                // Values tagged by an earlier assignment are skipped.
                if (domains[ordering[current]][val] == -1) {
                    solution[ordering[current]] = val;
                    // isConsistent prunes future domains as a side effect and may stop partway
                    // after a wipe-out, so even a failed check leaves removals to undo.
                    if (isConsistent(current, val))
                        if (recursive(current + 1) == 1)
                            return 1; //i.e. true
                }
                // Undoes every removal tagged with this variable before its next value is tried;
                // it runs after every value, skipped or not.
                restore(current);
            }
        }
        return 0;
    }

    /**
     * Stops at the first later variable whose live domain empties, leaving the variables after it
     * unchecked for this value.
     */
    private boolean isConsistent(int current, int value)
    {
        for (int var = current + 1; var < csp.getNumberOfVariables(); var++)
            if (checkForward(ordering[current], ordering[var], value) == 0)
                return false;
        return true;
    }

    /**
     * Removes from forward each live value that conflicts with assigned=value, tagging it with
     * assigned, and returns how many stay live. Example: 4 live values with 1 in conflict returns
     * 3, while 0 means this branch cannot succeed.
     */
    private int checkForward(int assigned, int forward, int value)
    {
        int oldCount = 0;
        int deleteCount = 0;
        for (int val = 0; val < getDomainSize(forward); val++) {
            if (domains[forward][val] == -1) {
                oldCount++;
                boolean conflict = isConflictInAnyOrder(assigned, forward, value, val);
                numberOfConflictChecks++;
                if (conflict) {
                    domains[forward][val] = assigned;
                    deleteCount++;
                }
            }
        }
        // Set only when something was removed, so restore visits just the pairs that need undoing.
        if (deleteCount > 0)
            checking[assigned][forward] = true;
        return (oldCount - deleteCount);
    }

    /**
     * var is a depth, not a variable: removals tagged with ordering[var] are reset to -1 in the
     * variables at later depths.
     */
    private void restore(int var)
    {
        for (int tmpVar = var + 1; tmpVar < csp.getNumberOfVariables(); tmpVar++)
            if (checking[ordering[var]][ordering[tmpVar]]) {
                checking[ordering[var]][ordering[tmpVar]] = false;
                for (int tmpVal = 0; tmpVal < getDomainSize(ordering[tmpVar]); tmpVal++) {
                    if (domains[ordering[tmpVar]][tmpVal] == ordering[var]) {
                        domains[ordering[tmpVar]][tmpVal] = -1;
                    }
                }
            }
    }

    /**
     * For each variable, counts the conflicting value pairs it has with every other variable,
     * always passing the lower-indexed variable to isConflict first. Example: domains of sizes 3
     * and 1 with one conflicting pair give each variable a count of 1.
     */
    private void calculateConnections(){
        for (int tmpVar1 = 0; tmpVar1 < csp.getNumberOfVariables(); tmpVar1++){
            int connect = 0;
            for (int tmpVar2 = 0; tmpVar2 < csp.getNumberOfVariables(); tmpVar2++){
                if(tmpVar1 != tmpVar2){
                    for (int tmpVal1 = 0; tmpVal1 < getDomainSize(tmpVar1); tmpVal1++){
                        for (int tmpVal2 = 0; tmpVal2 < getDomainSize(tmpVar2); tmpVal2++){
                            // Every cell is still -1 here, so every pair is tested.
                            if((domains[tmpVar1][tmpVal1]==-1 && domains[tmpVar2][tmpVal2]==-1)){
                                boolean conflict = false;
                                if(tmpVar1<tmpVar2){
                                    conflict = isConflict(tmpVar1,tmpVar2,tmpVal1,tmpVal2);
                                    numberOfConflictChecks++;
                                }else{
                                    conflict = isConflict(tmpVar2,tmpVar1,tmpVal2,tmpVal1);
                                    numberOfConflictChecks++;
                                }
                                if(conflict){connect++;}
                            }
                        }
                    }
                }
            }
            connections[tmpVar1] = connect;
        }
    }
    
    /**
     * Chooses the variable for this depth by fewest live values, then by fewest connections, and
     * swaps it into ordering[position].
     */
    private void findNextVar(int position){
        int maximumDomain = 0;
        for (int tmp = 0; tmp < csp.getNumberOfVariables(); tmp++){
            if (getDomainSize(tmp) > maximumDomain)
                maximumDomain = getDomainSize(tmp);
        }
        // Starting above the largest domain size makes the first candidate always the new minimum.
        int minimumDomain = maximumDomain + 1;
        int variable = 0;
        int numberOfTieBreaks = -1;
        int positionOld = 0;
        Arrays.fill(tieBreak, -1);
        for (int var = position; var < csp.getNumberOfVariables(); var++) {
            int domain = calculateDomain(var);
            // A strict new minimum resets the tie list to this variable alone; an equal count
            // appends to it.
            if(domain<minimumDomain){
                minimumDomain = domain;
                variable = ordering[var];
                positionOld = var;
                numberOfTieBreaks = 0;
                tieBreak[numberOfTieBreaks] = ordering[var];
            }else if(domain==minimumDomain){
                numberOfTieBreaks++;
                tieBreak[numberOfTieBreaks] = ordering[var];
            } 
         }
        if(numberOfTieBreaks >= 1){
            //check which tieBreak variable has fewest connections
            int minimumConnected = csp.getNumberOfConstraints();
            for(int tmp=0; tmp<=numberOfTieBreaks; tmp++){
                int connected = connections[tieBreak[tmp]];
                if(connected < minimumConnected){
                    minimumConnected = connected;
                    positionOld = position(tieBreak[tmp]);
                    variable = ordering[position(tieBreak[tmp])];
                }
            }
        } 
        // The swap keeps ordering a permutation of all variables.
        if(position != positionOld){
            //swap ordering[position] with ordering[positionOld];
            int tmp = ordering[position];
            ordering[position] = variable;
            ordering[positionOld] = tmp;
        }        
    }
    
    /**
     * Linear search for the depth that holds var; it returns 0 when var is not found, which cannot
     * happen while ordering is a permutation.
     */
    private int position(int var){
        int position = 0;
        boolean found = false;
        for(int tmpVar = 0; tmpVar < csp.getNumberOfVariables() && !found; tmpVar++){
            if(ordering[tmpVar] == var){
                position = tmpVar;
                found = true;
            }
        }
        return position;
    }

     /**
      * Counts live cells for the variable at this depth, not for the variable whose index equals
      * position.
      */
     private int calculateDomain(int position){
        int result = 0;
        for(int val = 0; val < getDomainSize(ordering[position]); val++){
            if (domains[ordering[position]][val] == -1){
                result++;
            }
        }
        return result;
    }
    
}
