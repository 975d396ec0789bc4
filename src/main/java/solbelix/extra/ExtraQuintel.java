package solbelix.extra;

/**
 * Class ExtraQuintel represents a pair of variables together with a value
 * for each of them.
 *
 */
public class ExtraQuintel extends ExtraAbstract  {
	
	private int variable1;
	private int variable2;
	private int value1;
	private int value2;
	
	/**
	 * Creates a new instance of <code>ExtraQuintel</code>.
	 *
	 * @param var1 the first variable
	 * @param var2 the second variable
	 * @param val1 the value of the first variable
	 * @param val2 the value of the second variable
	 */
	public ExtraQuintel(int var1, int var2, int val1, int val2) {
		variable1 = var1;
		variable2 = var2;
		value1 = val1;
		value2 = val2;		
	}
	
	/**
	 * Creates a new instance of ExtraQuintel, i.e. a copy of a given
	 * ExtraQuintel.
	 *
	 * @param quintel the given ExtraQuintel
	 */
	public ExtraQuintel(ExtraQuintel quintel) {
		this(quintel.getVariable1(), quintel.getVariable2(), 
		     quintel.getValue1(), quintel.getValue2());
	}
	
	public Object clone() {
		return new ExtraQuintel(this);
	}
	
	/**
	 * Returns a hash code computed from both variables and both values.
	 *
	 * @return the hash code of this quintel
	 */
	public int hashCode() {
		return variable2 * 1000000 + variable1 * 10000 + value1 * 100 + value2;
	}
	
	/**
	 * True whenever two <code>ExtraQuintel</code> point to the same pair of
	 * variables with the same pair of values.
     *
     * @param   object   the reference object with which to compare.
     * @return  <code>true</code> if this object is the same as the obj
     *          argument; <code>false</code> otherwise.
	 */
	public boolean equals(Object object) {
		if (object instanceof ExtraQuintel) {
			if (((ExtraQuintel)object).getVariable1() == variable1)
				if (((ExtraQuintel)object).getVariable2() == variable2)
					if (((ExtraQuintel)object).getValue1() == value1)
						if (((ExtraQuintel)object).getValue2() == value2)
							return true;				
		}
		return false;		
	}
	
	/**
	 * Returns the first variable of these quintel of variables and values.
	 *
	 * @return  the first variable
	 */    
	public int getVariable1() {
		return variable1;
	}

	/**
	 * Returns the second variable of these quintel of variables and values.
	 *
	 * @return  the second variable
	 */    
	public int getVariable2() {
		return variable2;
	}
	
	/**
	 * Returns the first value of these quintel of variables and values.
	 *
	 * @return  the first value
	 */    
	public int getValue1() {
		return value1;
	}
	
	/**
	 * Returns the second value of these quintel of variables and values.
	 *
	 * @return  the second value
	 */    
	public int getValue2() {
		return value2;
	}
}
