/*
 * Stores a binary constraint satisfaction problem in two hash maps: one from an ordered variable
 * pair to the set of forbidden value pairs, the other from variable index to domain size. The
 * counts of variables, constraints and conflicts live in the parent class, and each add or remove
 * here adjusts them through its setters. A constraint is a map key whose set may be empty. Adding
 * a conflict creates its constraint when needed, and removing a constraint's last conflict removes
 * the constraint too. Every pair method needs in-range indices with variable1 <= variable2, and
 * values below each variable's domain size.
 */
package solbelix.csp;

import java.util.HashMap;
import java.util.HashSet;

import solbelix.exception.AddExistingEntityException;
import solbelix.exception.ArgumentOutOfBoundsException;
import solbelix.exception.InvalidArgumentOrderException;
import solbelix.exception.RemoveNonExistingEntityException;
import solbelix.extra.ExtraPair;

public class CspHash extends CspAbstract
{
	/**
	 * Maps an Integer variable index to an Integer domain size. A variable with no entry reads as
	 * size 0 in getDomainSize, so every value check for it fails.
	 */
	private HashMap domainSizes;
	/**
	 * Keys are ExtraPair(variable1, variable2) with variable1 <= variable2, and values are
	 * HashSets of ExtraPair(value1, value2). Lookups build fresh ExtraPair objects, so they depend
	 * on ExtraPair's equals and hashCode.
	 */
	private HashMap problem;
	
	/**
	 * One variable per array entry, with no constraints or conflicts yet; for example {3, 2} gives
	 * variable 0 values 0..2 and variable 1 values 0..1.
	 */
	public CspHash(int[] domainSizesIn)
	{
		initialiseProblem(domainSizesIn);	
	}
	
	/**
	 * Leaves both maps unset. initialiseProblem must fill them before any query or update method
	 * is used.
	 */
	public CspHash()
	{

	}
	
	/**
	 * Starts from the source's domain sizes so that both maps exist and the counts are zero, then
	 * copies the variable count, domain sizes and problem through the parent's setters. An
	 * exception from those setters prints its trace and ends the process with status -1.
	 */
	public CspHash(CspAbstract csp)
	{
		resetProblem(csp.getDomainSizes());
		
		int tmpNumberOfVariables = csp.getNumberOfVariables();
		
		try
		{
			setNumberOfVariables(tmpNumberOfVariables);
		}
		catch(ArgumentOutOfBoundsException e)
		{
			e.printStackTrace(System.err);
			System.exit(-1);
		}
		
		setDomainSizes(csp.getDomainSizes());
		
		try
		{
			setProblem(csp.getProblem());
		}
		catch(AddExistingEntityException e)
		{
			e.printStackTrace(System.err);
			System.exit(-1);
		}
	}
	
	/**
	 * Goes through the copy constructor rather than Object.clone, so the copy gets maps built by
	 * initialiseProblem instead of sharing this object's maps.
	 */
	public Object clone()
	{
		return new CspHash(this);
	}
	
	/**
	 * Returns the size of the pair's conflict set, or 0 when the pair has no constraint.
	 */
	public int getNumberOfConflicts(int variable1, int variable2) throws ArgumentOutOfBoundsException, InvalidArgumentOrderException
	{
		if(variable1 < 0 || variable1 >= getNumberOfVariables())
		{
			throw new ArgumentOutOfBoundsException("variable1: " + variable1);
		}
		
		if(variable2 < 0 || variable2 >= getNumberOfVariables())
		{
			throw new ArgumentOutOfBoundsException("variable2: " + variable2);
		}
		
		// Pairs are stored only with the smaller index first, so (2, 0) is refused here rather
		// than looked up as (0, 2).
		if(variable1 > variable2)
		{
			throw new InvalidArgumentOrderException("variable1 > variable2: " + variable1 + "," + variable2);
		}
		
		ExtraPair tmpPair = new ExtraPair(variable1, variable2);
		
		if(problem.containsKey(tmpPair))
		{
			return ((HashSet)(problem.get(tmpPair))).size();
		}
		else
		{
			return 0;
		}	
	}
	
	/**
	 * Stores an empty conflict set, so the constraint count rises by one and the conflict count
	 * does not change.
	 */
	public void addConstraint(int variable1, int variable2) throws ArgumentOutOfBoundsException, InvalidArgumentOrderException, AddExistingEntityException
	{
		if(variable1 < 0 || variable1 >= getNumberOfVariables())
		{
			throw new ArgumentOutOfBoundsException("variable1: " + variable1);
		}
		
		if(variable2 < 0 || variable2 >= getNumberOfVariables())
		{
			throw new ArgumentOutOfBoundsException("variable2: " + variable2);
		}
		
		if(variable1 > variable2)
		{
			throw new InvalidArgumentOrderException("variable1 > variable2: " + variable1 + "," + variable2);
		}
		
		ExtraPair tmpVariablePair = new ExtraPair(variable1, variable2);
		
		if(!(isConstraint(tmpVariablePair.getVariable1(), tmpVariablePair.getVariable2())))
		{
			problem.put(tmpVariablePair, new HashSet());
		}
		else
		{
			// When the pair is already present, this throws before any count changes.
			throw new AddExistingEntityException("Variable1: " + variable1 + "Variable2: " + variable2);
		}
		
		// The count changes only after the map insert has succeeded. A setter failure ends the
		// process.
		int tmpNumberOfConstraints = getNumberOfConstraints();
		
		try
		{		
			setNumberOfConstraints(tmpNumberOfConstraints + 1);
		}
		catch(ArgumentOutOfBoundsException e)
		{
			e.printStackTrace(System.err);
			System.exit(-1);
		}
	}
	
	public void removeConstraint(int variable1, int variable2) throws ArgumentOutOfBoundsException, InvalidArgumentOrderException, RemoveNonExistingEntityException
	{
		if(variable1 < 0 || variable1 >= getNumberOfVariables())
		{
			throw new ArgumentOutOfBoundsException("variable1: " + variable1);
		}
		
		if(variable2 < 0 || variable2 >= getNumberOfVariables())
		{
			throw new ArgumentOutOfBoundsException("variable2: " + variable2);
		}
		
		if(variable1 > variable2)
		{
			throw new InvalidArgumentOrderException("variable1 > variable2: " + variable1 + "," + variable2);
		}
		
		ExtraPair tmpVariablePair = new ExtraPair(variable1, variable2);
		
		if(isConstraint(tmpVariablePair.getVariable1(), tmpVariablePair.getVariable2()))
		{
			// The constraint's conflicts leave the total along with it. Removing (0, 1) while it
			// holds 3 value pairs lowers the conflict count by 3, and then the constraint count by
			// 1.
			setNumberOfConflicts(getNumberOfConflicts() - ((HashSet)problem.remove(tmpVariablePair)).size());
		}
		else
		{
			throw new RemoveNonExistingEntityException("Variable1: " + variable1 + "Variable2:" + variable2); 
		}
		
		int tmpNumberOfConstraints = getNumberOfConstraints();
		
		try
		{		
			setNumberOfConstraints(tmpNumberOfConstraints - 1);
		}
		catch(ArgumentOutOfBoundsException e)
		{
			e.printStackTrace(System.err);
			System.exit(-1);
		}
	}
	
	public boolean isConstraint(int variable1, int variable2) throws ArgumentOutOfBoundsException, InvalidArgumentOrderException
	{
		if(variable1 < 0 || variable1 >= getNumberOfVariables())
		{
			throw new ArgumentOutOfBoundsException("variable1: " + variable1);
		}
		
		if(variable2 < 0 || variable2 >= getNumberOfVariables())
		{
			throw new ArgumentOutOfBoundsException("variable2: " + variable2);
		}
		
		if(variable1 > variable2)
		{
			throw new InvalidArgumentOrderException("variable1 > variable2: " + variable1 + "," + variable2);
		}
		
		ExtraPair tmpVariablePair = new ExtraPair(variable1, variable2);
		return problem.containsKey(tmpVariablePair);
	}
	
	public void addConflict(int variable1, int variable2, int value1, int value2) throws ArgumentOutOfBoundsException, InvalidArgumentOrderException, AddExistingEntityException
	{
		if(variable1 < 0 || variable1 >= getNumberOfVariables())
		{
			throw new ArgumentOutOfBoundsException("variable1: " + variable1);
		}
		
		if(variable2 < 0 || variable2 >= getNumberOfVariables())
		{
			throw new ArgumentOutOfBoundsException("variable2: " + variable2);
		}
		
		if(variable1 > variable2)
		{
			throw new InvalidArgumentOrderException("variable1 > variable2: " + variable1 + "," + variable2);
		}
		
		// Each value is checked against its own variable's domain size.
		if(value1 < 0 || value1 >= getDomainSize(variable1))
		{
			throw new ArgumentOutOfBoundsException("value1: " + value1);
		}
		
		if(value2 < 0 || value2 >= getDomainSize(variable2))
		{
			throw new ArgumentOutOfBoundsException("value2: " + value2);
		}
		
		ExtraPair tmpVariablePair = new ExtraPair(variable1, variable2);
		ExtraPair tmpValuePair = new ExtraPair(value1, value2);
		
		// Creates the constraint on demand, which also raises the constraint count. The first
		// conflict on (0, 1) therefore raises both counts by one.
		if(!(isConstraint(variable1, variable2)))
		{
			addConstraint(variable1, variable2);
		}
		
		// A duplicate can only exist where the constraint already existed, so throwing here never
		// leaves a newly created empty constraint behind.
		if(!(isConflict(tmpVariablePair.getVariable1(), tmpVariablePair.getVariable2(), tmpValuePair.getVariable1(), tmpValuePair.getVariable2())))
		{
			((HashSet)problem.get(tmpVariablePair)).add(tmpValuePair);
		}
		else
		{
			throw new AddExistingEntityException("Variable1: " + variable1 + " Variable2: " + variable2 + " Value1: " + value1 + " Value2: " + value2);
		}
		
		// Runs only when a new value pair was actually added.
		setNumberOfConflicts(getNumberOfConflicts() + 1);
	}
	
	public void removeConflict(int variable1, int variable2, int value1, int value2) throws ArgumentOutOfBoundsException, InvalidArgumentOrderException, RemoveNonExistingEntityException
	{
		if(variable1 < 0 || variable1 >= getNumberOfVariables())
		{
			throw new ArgumentOutOfBoundsException("variable1: " + variable1);
		}
		
		if(variable2 < 0 || variable2 >= getNumberOfVariables())
			{
			throw new ArgumentOutOfBoundsException("variable2: " + variable2);
		}
		
		if(variable1 > variable2)
		{
			throw new InvalidArgumentOrderException("variable1 > variable2: " + variable1 + "," + variable2);
		}
		
		if(value1 < 0 || value1 >= getDomainSize(variable1))
		{
			throw new ArgumentOutOfBoundsException("value1: " + value1);
		}
		
		if(value2 < 0 || value2 >= getDomainSize(variable2))
		{
			throw new ArgumentOutOfBoundsException("value2: " + value2);
		}
		
		ExtraPair tmpVariablePair = new ExtraPair(variable1, variable2);
		ExtraPair tmpValuePair = new ExtraPair(value1, value2);

		// A missing value pair throws before the set or any count changes.
		if(isConflict(tmpVariablePair.getVariable1(), tmpVariablePair.getVariable2(), tmpValuePair.getVariable1(), tmpValuePair.getVariable2()))
		{
			((HashSet)(problem.get(tmpVariablePair))).remove(tmpValuePair);
		}
		else
		{
			throw new RemoveNonExistingEntityException("Variable1: " + variable1 + " Variable2: " + variable2 + " Value1: " + value1 + " Value2: " + value2);
		}
		
		setNumberOfConflicts(getNumberOfConflicts() - 1);
		
		// Removing the last value pair also drops the constraint. Take (0, 2) holding only (1, 3):
		// the conflict count falls by 1 above, then removeConstraint subtracts the empty set's
		// size 0 and lowers the constraint count by 1.
		if(((HashSet)problem.get(tmpVariablePair)).isEmpty())
		{
			removeConstraint(tmpVariablePair.getVariable1(), tmpVariablePair.getVariable2());
		}
	}
	
	public boolean isConflict(int variable1, int variable2, int value1, int value2) throws ArgumentOutOfBoundsException, InvalidArgumentOrderException
	{
		if(variable1 < 0 || variable1 >= getNumberOfVariables())
		{
			throw new ArgumentOutOfBoundsException("variable1: " + variable1);
		}
		
		
		if(variable2 < 0 || variable2 >= getNumberOfVariables())
		{
			throw new ArgumentOutOfBoundsException("variable2: " + variable2);
		}
		
		if(variable1 > variable2)
		{
			throw new InvalidArgumentOrderException("variable1 > variable2: " + variable1 + "," + variable2);
		}
		
		if(value1 < 0 || value1 >= getDomainSize(variable1))
		{
			throw new ArgumentOutOfBoundsException("value1: " + value1);
		}
		
		if(value2 < 0 || value2 >= getDomainSize(variable2))
		{
			throw new ArgumentOutOfBoundsException("value2: " + value2);
		}
		
		ExtraPair tmpVariablePair = new ExtraPair(variable1, variable2);
		ExtraPair tmpValuePair = new ExtraPair(value1, value2);
		
		// With no constraint the answer is false, so an unconstrained pair allows every value
		// combination.
		if(isConstraint(tmpVariablePair.getVariable1(), tmpVariablePair.getVariable2()))
		{
			return ((HashSet)problem.get(tmpVariablePair)).contains(tmpValuePair);
		}
		
		return false;
	}
	
	/**
	 * A variable with no stored entry yields 0 instead of an exception.
	 */
	public int getDomainSize(int variable) throws ArgumentOutOfBoundsException
	{
		if(variable < 0 || variable >= getNumberOfVariables())
		{
			throw new ArgumentOutOfBoundsException("variable: " + variable);
		}
		
		if(isDomainSize(variable))
		{
			return ((Integer)domainSizes.get(new Integer(variable))).intValue();
		}
		else
		{
			return 0;
		}	
	}
	
	/**
	 * Replaces any existing size for the variable. Zero is accepted, which leaves the variable
	 * with no valid values.
	 */
	public void addDomainSize(int variable, int domainSize) throws ArgumentOutOfBoundsException
	{		
		if(variable < 0 || variable >= getNumberOfVariables())
		{
			throw new ArgumentOutOfBoundsException("variable: " + variable);
		}
		
		if(domainSize < 0)
		{
			throw new ArgumentOutOfBoundsException("domainSize: " + domainSize);
		}
		
		domainSizes.put(new Integer(variable), new Integer(domainSize));
	}
	
	public void removeDomainSize(int variable) throws ArgumentOutOfBoundsException
	{
		if(variable < 0 || variable >= getNumberOfVariables())
		{
			throw new ArgumentOutOfBoundsException("variable: " + variable);
		}
		
		// Removing an absent entry changes nothing. Afterwards getDomainSize reports 0 for this
		// variable.
		domainSizes.remove(new Integer(variable));
	}
	
	public boolean isDomainSize(int variable) throws ArgumentOutOfBoundsException
	{
		if(variable < 0 || variable >= getNumberOfVariables())
		{
			throw new ArgumentOutOfBoundsException("variable: " + variable);
		}
		
		if(domainSizes.containsKey(new Integer(variable)))
		{
			return true;
		}
		
		return false;
	}
	
	private void resetProblem(int[] domainSizesIn)
	{
		initialiseProblem(domainSizesIn);
	}
	
	/**
	 * Resets the parent's counts and then replaces both maps, so any earlier constraints and
	 * conflicts are discarded along with their counts.
	 */
	protected void initialiseProblem(int[] domainSizesIn)
	{
		try
		{
			// The variable count is set from the array length before anything else, so later range
			// checks use the new size. A setter exception ends the process.
			setNumberOfVariables(domainSizesIn.length);
			setNumberOfConstraints(0);
			setNumberOfConflicts(0);
		}
		catch(ArgumentOutOfBoundsException e)
		{
			e.printStackTrace(System.err);
			System.exit(-1);
		}
		
		domainSizes = new HashMap();
		problem = new HashMap();
		
		// Every index from 0 to length - 1 gets an entry, so isDomainSize is true for each
		// variable right after initialisation.
		for(int tmp = 0; tmp < domainSizesIn.length; tmp++)
		{
			domainSizes.put(new Integer(tmp), new Integer(domainSizesIn[tmp]));
		}
	}
}
