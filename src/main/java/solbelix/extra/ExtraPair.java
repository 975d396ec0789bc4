package solbelix.extra;

/**
 * Class ExtraPair represents a pair of variables.
 *
 */
public class ExtraPair extends ExtraAbstract {
	
	private int variable1;
	private int variable2;
	
	/**
	 * Creates a new instance of ExtraPair.
	 *
	 * @param var1 first variable
	 * @param var2 second variable
	 */
	public ExtraPair(int var1, int var2) {
		variable1 = var1;
		variable2 = var2;		
	}
	
	/**
	 * Creates a new instance of ExtraPair, i.e. a copy of a given ExtraPair.
	 *
	 * @param variablePair the given ExtraPair
	 */
	public ExtraPair(ExtraPair variablePair) {
		this(variablePair.getVariable1(), variablePair.getVariable2());
	}
	
	public Object clone() {
		return new ExtraPair(this);
	}
	
	/**
	 * Returns a hash code computed from both variables.
	 *
	 * @return the hash code of this pair
	 */
	public int hashCode() {
		return variable1 * 100 + variable2;
	}
	
	/**
	 * True whenever two <code>ExtraPair</code> point to the same pair of
	 * variables.
     *
     * @param   object   the reference object with which to compare.
     * @return  <code>true</code> if this object is the same as the obj
     *          argument; <code>false</code> otherwise.
	 */
	public boolean equals(Object object) {
		if (object instanceof ExtraPair) {
			if (((ExtraPair)object).getVariable1() == variable1)
				if (((ExtraPair)object).getVariable2() == variable2)
					return true;
		}
		return false;		
	}
	
	/**
	 * Returns first variable of this pair of variables.
	 *
	 * @return the first variable
	 */    
	public int getVariable1() {
		return variable1;
	}

	/**
	 * Returns the second variable of this pair of variables.
	 *
	 * @return the second variable
	 */    
	public int getVariable2() {
		return variable2;
	}
}
