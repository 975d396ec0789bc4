package solbelix.model;

import java.util.Random;
import java.util.logging.Logger;

import solbelix.csp.CspAbstract;
import solbelix.exception.AddExistingEntityException;
import solbelix.exception.ArgumentOutOfBoundsException;
import solbelix.exception.InvalidArgumentOrderException;
import solbelix.exception.RemoveNonExistingEntityException;

/**
 * This class is an abstract superclass for models of random CSP generation.
 * Models take the CSP by reference and produces a problem in this given CSP
 * by the produceProblem method.
 * @see ModelA
 *
 */
public abstract class ModelAbstract {
	// the csp instance that is filled with the problem
	private CspAbstract csp;		
	
	/**
	 * Creates a new instance of a model operating on the given CSP.
	 * The CSP is assumed to be passed by reference.
	 * In addition, this constructor is only called for calls by the super 
	 * constructor.
	 *
	 * @param csp the CSP instance to use
	 */
	public ModelAbstract(CspAbstract csp) {
		this.csp = csp;
	}

	/**
	 * Produces a problem with the given parameters.
	 * It is assumed that the CSP is passed by reference previously.
	 * 
	 * @param maximumDomainSize the maximum domain size
	 * @param uniformDomainSize a flag to indicate, whether the domain size
	 *        is uniform, i.e., all domains have the same size, or whether
	 *        the size may differ from one domain to another
	 * @param numberOfVariables the number of variables in the CSP
	 * @param density the percentage of constraints in the constraint graph
	 * @param tightness the percentage of disallowed value pairs
	 * @param random reference to a random number generator
	 * @see solbelix.model.ModelA for an implementation of this method
	 */
	public abstract void produceProblem(int maximumDomainSize, 
	                                    boolean uniformDomainSize, 
	                                    int numberOfVariables, double density, 
	                                    double tightness, Random random);

	/**
	 * Returns the number of constraints of the CSP.
	 *
	 * @return number of constraints of the CSP
	 * @see CspAbstract for a list of retrievable CSP elements.
	 */
	protected int getNumberOfConstraints() {
		return csp.getNumberOfConstraints();
	}
	
	/**
	 * Returns the number of variables of the CSP.
	 *
	 * @return number of variables of the CSP
	 * @see CspAbstract for a list of retrievable CSP elements.
	 */
	protected int getNumberOfVariables() {
		return csp.getNumberOfVariables();
	}
	
	/**
	 * Adds a given domain size to the CSP.
	 * For any error in the call, the system exits with a -1 code.
	 * 
	 * @param variable the variable for which the domain size shall be added
	 * @param domainSize the domain size of the variable
	 */
	protected void addDomainSize(int variable, int domainSize) {
		try {
			csp.addDomainSize(variable, domainSize);
		} catch (ArgumentOutOfBoundsException e) {
			e.printStackTrace(System.err);
			System.exit(-1);
		}
	}

	/**
	 * Returns the domain size of a given variable.
	 * For any error in the call, the system exits with a -1 code.
	 * 
	 * @param variable variable of which the domain size is to be retrieved
	 * @return the domain size of the variable
	 */
	protected int getDomainSize(int variable) {
		int result = 0;
		try {
			result = csp.getDomainSize(variable);
		} catch (ArgumentOutOfBoundsException e) {
			e.printStackTrace(System.err);
			System.exit(-1);		
		}
		return result;
	}

	/**
	 * Returns the number of value pairs between the first variables, i.e.,
	 * the number of conflicts at tightness 1.
	 *
	 * @param numberOfVariables the number of variables to count pairs of
	 * @return the sum of the products of the domain sizes of all pairs
	 */
	protected long getNumberOfValuePairs(int numberOfVariables) {
		long result = 0;
		for (int var1 = 0; var1 < numberOfVariables - 1; var1++) {
			for (int var2 = var1 + 1; var2 < numberOfVariables; var2++) {
				result += getDomainSize(var1) * getDomainSize(var2);
			}
		}
		return result;
	}

	/**
	 * Returns true whenever there is a constraint between two given variables
	 * in the CSP.
	 * For any error in the call, the system exits with a -1 code.
	 *
	 * @param var1 the first variable
	 * @param var2 the second variable
	 * @return true for an existing constraint, false otherwise
	 */
	protected boolean isConstraint(int var1, int var2) {
		boolean result = true;
		try {
			result = csp.isConstraint(var1, var2);
		} catch (ArgumentOutOfBoundsException e) {
			e.printStackTrace(System.err);
			System.exit(-1);
		} catch (InvalidArgumentOrderException e) {
			e.printStackTrace(System.err);
			System.exit(-1);
		}
		return result;
	}
	
	/**
	 * Removes the constraint between the two given variables in the CSP.
	 * For any error in the call, the system exits with a -1 code.
	 *
	 * @param var1 the first variable
	 * @param var2 the second variable
	 */
	protected void removeConstraint(int var1, int var2) {
		try {
			csp.removeConstraint(var1, var2);
		} catch (ArgumentOutOfBoundsException e) {
			e.printStackTrace(System.err);
			System.exit(-1);
		} catch (InvalidArgumentOrderException e) {
			e.printStackTrace(System.err);
			System.exit(-1);
		} catch (RemoveNonExistingEntityException e) {
			e.printStackTrace(System.err);
			System.exit(-1);
		}
	}

	/**
	 * Returns true whenever there is a conflict between two given values.
	 * For any error in the call, the system exits with a -1 code.
	 *
	 * @param var1 the first variable
	 * @param var2 the second variable
	 * @param val1 the value of the first variable
	 * @param val2 the value of the second variable
	 * @return true for an existing conflict, false otherwise
	 */
	protected boolean isConflict(int var1, int var2, int val1, int val2) {
		boolean result = true;
		try {
			result = csp.isConflict(var1, var2, val1, val2);
		} catch (ArgumentOutOfBoundsException e) {
			e.printStackTrace(System.err);
			System.exit(-1);
		} catch (InvalidArgumentOrderException e) {
			e.printStackTrace(System.err);
			System.exit(-1);
		}
		return result;
	}
	
	/**
	 * Adds a conflict between the two given values of the two given variables
	 * in the CSP.
	 * For any error in the call, the system exits with a -1 code.
	 *
	 * @param var1 the first variable
	 * @param var2 the second variable
	 * @param val1 the value of the first variable
	 * @param val2 the value of the second variable
	 */
	protected void addConflict(int var1, int var2, int val1, int val2) {
		try {
			csp.addConflict(var1, var2, val1, val2);
		} catch (ArgumentOutOfBoundsException e) {
			e.printStackTrace(System.err);
			System.exit(-1);
		} catch (InvalidArgumentOrderException e) {
			e.printStackTrace(System.err);
			System.exit(-1);
		} catch (AddExistingEntityException e) {
			e.printStackTrace(System.err);
			System.exit(-1);
		}
	}
	
	static Logger log = Logger.getLogger("solbelix.model");	
}
