/*
 * Rewrites a binary CSP in place by deleting and inserting randomly chosen constraints and
 * conflicts. The public method runs four steps in a fixed order: swap a share of constraints,
 * shift the density, swap a share of conflicts, then shift the tightness. Each step calls a
 * private remove or add helper. Each helper builds a list of candidates once from the CSP's
 * current state. It then picks entries from that list with the shared Random and drops each picked
 * entry so it is not chosen twice. Any out-of-range or misordered index from the CSP ends the JVM
 * with status -1.
 */
package solbelix.update;

import java.util.LinkedList;
import java.util.Random;

import solbelix.csp.CspAbstract;
import solbelix.exception.AddExistingEntityException;
import solbelix.exception.ArgumentOutOfBoundsException;
import solbelix.exception.InvalidArgumentOrderException;
import solbelix.exception.RemoveNonExistingEntityException;
import solbelix.extra.ExtraPair;
import solbelix.extra.ExtraQuintel;

/**
 * Provides an interface to update a Binary CSP.
 */
public class UpdateCsp extends UpdateAbstract {
	/**
	 * Base constructor.
	 */
	public UpdateCsp() {
	}
	/**
	 * 
	 * @param csp The CSP to update
	 * @param deltaDensity Difference in density (between 0 and 1) between new and old CSP
	 * @param deltaTightness Difference in tightness (between 0 and 1) between new and old CSP
	 * @param changeConstraints Changed percentage (between 0 and 1) of constraints between new and old CSP
	 * @param changeConflicts Changed percentage (between 0 and 1) of conflicts between new and old CSP
	 * @param random Random generator
	 * @throws AddExistingEntityException When constraints needs to be added to the CSP, but already exist in the CSP
	 * @throws RemoveNonExistingEntityException When constraints needs to be removed from the CSP, but do not exist in the CSP
	 */
	public void updateCsp(CspAbstract csp
						, double deltaDensity
						, double deltaTightness
						, double changeConstraints
						, double changeConflicts
					, Random random)
		throws AddExistingEntityException, RemoveNonExistingEntityException {
		// Tightness is read once, before anything is removed, so every constraint added later in
		// this call gets conflicts at the CSP's starting ratio rather than at one the removals
		// have altered.
		double currentTightness;
		double numberOfConstraints, numberOfConflicts;
		double maxNumberOfConstraints;
		int maxNumberOfConflicts;

		// Measure current tightness of CSP
		currentTightness = csp.getTightness();

		// Remove (changeConstraints.numberOfConstraints) constraints
		numberOfConstraints = changeConstraints * csp.getNumberOfConstraints();
		
		// Removal runs first, so the pool of non-constraints that addConstraints builds afterwards
		// includes the pairs just removed. Both helpers round the count, so a share of 0.25 of 9
		// constraints (2.25) swaps 2.
		removeConstraints(csp, numberOfConstraints, random);
		// Add (changeConstraints.numberOfConstraints) constraints
		addConstraints(csp, numberOfConstraints, currentTightness, random);
		// Remove/Add (deltaDensity.maxNumberOfConstraints) constraints
		//   Calculate maximum number of constraints
		maxNumberOfConstraints = csp.getNumberOfVariables() * (csp.getNumberOfVariables() -1) * 0.5;
		//   Number of constraints to add/remove
		numberOfConstraints = deltaDensity * maxNumberOfConstraints;
		//   If too many constraints to add
		if((numberOfConstraints + csp.getNumberOfConstraints()) > maxNumberOfConstraints) {
			// This caps growth at a full graph. For example, with 10 variables the maximum is 45;
			// with 40 current constraints, a deltaDensity of 0.3 asks for 13.5 more, and this cuts
			// the request to 5.
			numberOfConstraints = maxNumberOfConstraints - csp.getNumberOfConstraints();
		}
		//   If too many constraints to remove
		if((numberOfConstraints + csp.getNumberOfConstraints()) < 0) {
			// This floors shrinking at zero constraints. For example, a deltaDensity of -1 with 9
			// constraints gives -45, which becomes -9, so every constraint is removed.
			numberOfConstraints = (-1) * csp.getNumberOfConstraints();
		}
		//    Add constraints
		if(numberOfConstraints > 0) {
			// The sign selects the single helper that runs. A request that rounds to zero inside
			// the helper changes nothing.
			addConstraints(csp, numberOfConstraints, currentTightness, random);
		}
		//    Remove constraints
		if(numberOfConstraints < 0) {
			// A worked case: 9 constraints out of 45 and a deltaDensity of 0.3 give 13.5, which
			// rounds to 14 added, for a density of 23/45, about 0.51.
			removeConstraints(csp, Math.abs(numberOfConstraints), random);
		}
		// Remove (changeConflicts.numberOfConflicts) conflicts
		numberOfConflicts = changeConflicts * csp.getNumberOfConflicts();
		// The same rounded count is removed and then added. Removal draws from conflicts on any
		// variable pair, while addition draws only from free value pairs of current constraints.
		removeConflicts(csp, numberOfConflicts, random);
		// Add (changeConflicts.numberOfConflicts) conflicts
		addConflicts(csp, numberOfConflicts, random);
		// Add/Remove (deltaTightness.maxNumberOfConflicts) conflicts
		//   Calculate maximum number of conflicts
		maxNumberOfConflicts = 0;
		// The maximum counts only constrained pairs, as they stand after the density step. For
		// example, constraints over domains 3×4 and 5×5 give 12 + 25 = 37 possible conflicts.
		for(int counter1 = 0; counter1 < csp.getNumberOfVariables(); counter1++) {
			for(int counter2 = counter1 + 1; counter2 < csp.getNumberOfVariables(); counter2++) {
				boolean tmpIsConstraint = true;
				try {
					tmpIsConstraint = csp.isConstraint(counter1, counter2);
				} catch (ArgumentOutOfBoundsException e) {
					e.printStackTrace(System.err);
					// Every checked CSP exception in this class is handled the same way: the stack
					// trace goes to standard error and the process exits with -1, so callers never
					// see these exceptions.
					System.exit(-1);
				} catch (InvalidArgumentOrderException e) {
					e.printStackTrace(System.err);
					System.exit(-1);
				}
				if(tmpIsConstraint) {
					try {
						maxNumberOfConflicts += csp.getDomainSize(counter1) * csp.getDomainSize(counter2);
					} catch (ArgumentOutOfBoundsException e) {
						e.printStackTrace(System.err);
						System.exit(-1);
					}
				}
			}
		}
		//   Number of conflicts to add/remove
		numberOfConflicts = deltaTightness * maxNumberOfConflicts;
		//   If too many conflicts to add
		if((numberOfConflicts + csp.getNumberOfConflicts()) > maxNumberOfConflicts) {
			// This caps growth at the maximum. For example, with a maximum of 37, 20 current
			// conflicts and a deltaTightness of 0.8, the request of 29.6 becomes 17.
			numberOfConflicts = maxNumberOfConflicts - csp.getNumberOfConflicts();
		}
		//   If too many conflicts to remove
		if((numberOfConflicts + csp.getNumberOfConflicts()) < 0) {
			// This floors shrinking at zero conflicts. A deltaTightness of -1 always lands here
			// and removes every conflict.
			numberOfConflicts = (-1) * csp.getNumberOfConflicts();
		}
		//   Add conflicts
		if(numberOfConflicts > 0) {
			addConflicts(csp, numberOfConflicts, random);
		}
		//   Remove conflicts
		if(numberOfConflicts < 0) {
			removeConflicts(csp, Math.abs(numberOfConflicts), random);
		}
	}
	/**
	 * Passes zero for both deltas, so only the constraint swap and the conflict swap change the
	 * CSP.
	 */
	public void updateCsp(CspAbstract csp
						, double changeConstraints
						, double changeConflicts
					, Random random)
		throws AddExistingEntityException, RemoveNonExistingEntityException {
		updateCsp(csp, 0.0, 0.0, changeConstraints, changeConflicts, random);
	}
	/**
	 * 
	 * @param selectConstraints Number of constraints to be removed
	 * @param random Random generator
	 */
	private void removeConstraints(CspAbstract csp
								, double selectConstraints
							, Random random)
		throws RemoveNonExistingEntityException {
		// Pairs come from one snapshot list and are deleted from it as they are used, so no pair
		// is removed twice. If the count exceeds the number of constraints, the list empties and
		// random.nextInt(0) throws IllegalArgumentException.
		LinkedList constraintsInCsp;
		ExtraPair tmpPair;
		// Math.round rounds half up, so 2.5 becomes 3 and 2.49 becomes 2. A count that rounds to
		// zero or below skips the whole body.
		selectConstraints = Math.round(selectConstraints);
		if(selectConstraints > 0) {
			constraintsInCsp = getConstraints(csp);
			for(int counter = 0; counter < selectConstraints; counter++) {
				tmpPair = (ExtraPair) constraintsInCsp.get(random.nextInt(constraintsInCsp.size()));
				constraintsInCsp.remove(tmpPair);
				try {
					csp.removeConstraint(tmpPair.getVariable1(), tmpPair.getVariable2());
				} catch (ArgumentOutOfBoundsException e) {
					e.printStackTrace(System.err);
					System.exit(-1);
				} catch (InvalidArgumentOrderException e) {
					e.printStackTrace(System.err);
					System.exit(-1);
				}
			}
		}
	}
	/**
	 * Each chosen non-constraint becomes a constraint and is then filled with conflicts at the
	 * given tightness. The same empty-list rule as in removeConstraints applies if the count
	 * exceeds the free pairs.
	 */
	private void addConstraints(CspAbstract csp
							, double selectConstraints
							, double tightness
						, Random random)
		throws AddExistingEntityException {
		LinkedList constraintsNotInCsp;
		ExtraPair tmpPair;
		selectConstraints = Math.round(selectConstraints);
		if(selectConstraints > 0) {
			constraintsNotInCsp = getNonConstraints(csp);
			for(int counter = 0; counter < selectConstraints; counter++) {
				tmpPair = (ExtraPair) constraintsNotInCsp.get(random.nextInt(constraintsNotInCsp.size()));
				constraintsNotInCsp.remove(tmpPair);
				try {
					csp.addConstraint(tmpPair.getVariable1(), tmpPair.getVariable2());
				} catch (ArgumentOutOfBoundsException e) {
					e.printStackTrace(System.err);
					System.exit(-1);
				} catch (InvalidArgumentOrderException e) {
					e.printStackTrace(System.err);
					System.exit(-1);
				}
				// Calculate number of conflicts within new constraint
				double numberOfConflicts = 0;
				try {
					// For example, a tightness of 0.3 with domains of 4 and 5 gives round(6.0) = 6
					// conflicts for the new constraint.
					numberOfConflicts = Math.round(tightness * csp.getDomainSize(tmpPair.getVariable1()) * csp.getDomainSize(tmpPair.getVariable2()));
				} catch (ArgumentOutOfBoundsException e) {
					e.printStackTrace(System.err);
					System.exit(-1);
				}
				// Add conflicts to new constraint
				while(numberOfConflicts > 0) {
					int value1 = 0, value2 = 0;
					try {
						value1 = random.nextInt(csp.getDomainSize(tmpPair.getVariable1()));
						value2 = random.nextInt(csp.getDomainSize(tmpPair.getVariable2()));
					} catch (ArgumentOutOfBoundsException e) {
						e.printStackTrace(System.err);
						System.exit(-1);
					}
					// Is the conflict already in the CSP?
					boolean tmpIsConflict = true;
					try {
						tmpIsConflict = csp.isConflict(tmpPair.getVariable1(), tmpPair.getVariable2(), value1, value2);
					} catch (ArgumentOutOfBoundsException e) {
						e.printStackTrace(System.err);
						System.exit(-1);
					} catch (InvalidArgumentOrderException e) {
						e.printStackTrace(System.err);
						System.exit(-1);
					}
					if(!tmpIsConflict) {
						// Conflict not yet in the CSP, so add the conflict
						try {
							csp.addConflict(tmpPair.getVariable1(), tmpPair.getVariable2(), value1, value2);
						} catch (ArgumentOutOfBoundsException e) {
							e.printStackTrace(System.err);
							System.exit(-1);
						} catch (InvalidArgumentOrderException e) {
							e.printStackTrace(System.err);
							System.exit(-1);
						}
						numberOfConflicts--;
					}
				}
			}
		}
	}
	/**
	 * Conflicts are picked from one snapshot of all conflicts, and each is dropped from that list
	 * after use. Asking for more than exist empties the list, and nextInt(0) then throws.
	 */
	private void removeConflicts( CspAbstract csp
								, double numberOfConflictsChanged
								, Random random)
		throws RemoveNonExistingEntityException {
		LinkedList conflictsInCsp;
		ExtraQuintel tmpQuintel;
		numberOfConflictsChanged = Math.round(numberOfConflictsChanged);
		if(numberOfConflictsChanged > 0) {
			conflictsInCsp = getConflicts(csp);
			for(int counter = 0; counter < numberOfConflictsChanged; counter++) {
				tmpQuintel = (ExtraQuintel) conflictsInCsp.get(random.nextInt(conflictsInCsp.size()));
				// Remove conflict on selected constraint
				try {
					csp.removeConflict(tmpQuintel.getVariable1(), tmpQuintel.getVariable2(), tmpQuintel.getValue1(), tmpQuintel.getValue2());
					// The constraint stays when its last conflict goes
					if(!csp.isConstraint(tmpQuintel.getVariable1(), tmpQuintel.getVariable2())) {
						// Restoring the pair here means this method never changes
						// getNumberOfConstraints, so the conflict swap leaves density as the
						// density step set it.
						csp.addConstraint(tmpQuintel.getVariable1(), tmpQuintel.getVariable2());
					}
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
				conflictsInCsp.remove(tmpQuintel);
			}
		}
	}
	/**
	 * Candidates are the free value pairs of existing constraints only, so adding conflicts never
	 * creates a constraint or changes density.
	 */
	private void addConflicts(CspAbstract csp
							, double numberOfConflictsChanged
					, Random random) throws AddExistingEntityException {
		LinkedList conflictsNotInCsp;
		ExtraQuintel tmpQuintel;
		numberOfConflictsChanged = Math.round(numberOfConflictsChanged);
		if(numberOfConflictsChanged > 0) {
			conflictsNotInCsp = getNonConflicts(csp);
			for(int counter = 0; counter < numberOfConflictsChanged; counter++) {
				// The picked quintel is removed from the list only after it is added to the CSP,
				// which keeps later draws from selecting it again.
				tmpQuintel = (ExtraQuintel) conflictsNotInCsp.get(random.nextInt(conflictsNotInCsp.size()));
				try {
					csp.addConflict(tmpQuintel.getVariable1(), tmpQuintel.getVariable2(), tmpQuintel.getValue1(), tmpQuintel.getValue2());
				} catch (ArgumentOutOfBoundsException e) {
					e.printStackTrace(System.err);
					System.exit(-1);
				} catch (InvalidArgumentOrderException e) {
					e.printStackTrace(System.err);
					System.exit(-1);
				}
				conflictsNotInCsp.remove(tmpQuintel);
			}
		}
	}
	/**
	 * Returns the <B>v1, v2</B> tuples of all constraints.
	 * Starts searching for constraints at the pair v1 = 0 & v2 = v1 + 1 = 1
	 * @return List with all constraints
	 */
	private LinkedList getConstraints(CspAbstract csp) {
		// Pairs are listed with variable1 < variable2, ascending, and each unordered pair appears
		// once. The other list builders use the same ordering.
		LinkedList tmpList = new LinkedList();
		for(int counter1 = 0; counter1 < csp.getNumberOfVariables(); counter1++) {
			for(int counter2 = counter1 + 1; counter2 < csp.getNumberOfVariables(); counter2++) {
				boolean tmpIsConstraint = true;
				try {
					tmpIsConstraint = csp.isConstraint(counter1, counter2);
				} catch (ArgumentOutOfBoundsException e) {
					e.printStackTrace(System.err);
					System.exit(-1);
				} catch (InvalidArgumentOrderException e) {
					e.printStackTrace(System.err);
					System.exit(-1);
				}
				if(tmpIsConstraint) {
					tmpList.add(new ExtraPair(counter1, counter2));
				}
			}
		}
		return(tmpList);
	}
	private int getNumberOfConflicts(CspAbstract csp, LinkedList setOfConstraints) {
		int tmpNumberOfConflicts = 0;
		int variable1, variable2, domainSize1, domainSize2;
		for(int counter = 0; counter < setOfConstraints.size(); counter++) {
			variable1 = ((ExtraPair) setOfConstraints.get(counter)).getVariable1();
			variable2 = ((ExtraPair) setOfConstraints.get(counter)).getVariable2();
			domainSize1 = 0;
			domainSize2 = 0;
			try {
				domainSize1 = csp.getDomainSize(variable1);
				domainSize2 = csp.getDomainSize(variable2);
			} catch (ArgumentOutOfBoundsException e) {
				e.printStackTrace(System.err);
				System.exit(-1);
			}
			for(int counter1 = 0; counter1 < domainSize1; counter1++) {
				for(int counter2 = 0; counter2 < domainSize2; counter2++) {
					boolean tmpIsConflict = true;
					try {
						tmpIsConflict = csp.isConflict(variable1, variable2, counter1, counter2);
					} catch (ArgumentOutOfBoundsException e) {
						e.printStackTrace(System.err);
						System.exit(-1);
					} catch (InvalidArgumentOrderException e) {
						e.printStackTrace(System.err);
						System.exit(-1);
					}
					if(tmpIsConflict) {
						tmpNumberOfConflicts++;
					}
				}
			}
		}
		return(tmpNumberOfConflicts);
	}
	/**
	 * Returns the list (in <B>v1,v2</B> pairs) of non-constraints
	 * @return List of non-constraints
	 */
	private LinkedList getNonConstraints(CspAbstract csp) {
		// This is the complement of getConstraints over the same ordered pairs, and it is the pool
		// addConstraints draws from.
		LinkedList tmpList = new LinkedList();
		for(int counter1 = 0; counter1 < csp.getNumberOfVariables(); counter1++) {
			for(int counter2 = counter1 + 1; counter2 < csp.getNumberOfVariables(); counter2++) {
				boolean tmpIsConstraint = true;
				try {
					tmpIsConstraint = csp.isConstraint(counter1, counter2);
				} catch (ArgumentOutOfBoundsException e) {
					e.printStackTrace(System.err);
					System.exit(-1);
				} catch (InvalidArgumentOrderException e) {
					e.printStackTrace(System.err);
					System.exit(-1);
				}
				if(!tmpIsConstraint) {
					tmpList.add(new ExtraPair(counter1, counter2));
				}
			}
		}
		return(tmpList);
	}
	/**
	 * Returns all conflicts (in <B>v1, v2, val1, val2</B> quintels).
	 * @return LinkedList Set of all conflicts
	 */
	private LinkedList getConflicts(CspAbstract csp) {
		// Every variable pair is scanned, whether or not it is a constraint, so removeConflicts
		// may pick any conflict the CSP reports.
		LinkedList tmpList = new LinkedList();
		int variable1, variable2;
		int domainSize1, domainSize2;
		for(variable1 = 0; variable1 < csp.getNumberOfVariables(); variable1++) {
			for(variable2 = variable1 + 1; variable2 < csp.getNumberOfVariables(); variable2++) {
				domainSize1 = 0;
				domainSize2 = 0;
				try {
					domainSize1 = csp.getDomainSize(variable1);
					domainSize2 = csp.getDomainSize(variable2);
				} catch (ArgumentOutOfBoundsException e) {
					e.printStackTrace(System.err);
					System.exit(-1);
				}
				for(int value1 = 0; value1 < domainSize1; value1++) {
					for(int value2 = 0; value2 < domainSize2; value2++) {
						boolean tmpIsConflict = true;
						try {
							tmpIsConflict = csp.isConflict(variable1, variable2, value1, value2);
						} catch (ArgumentOutOfBoundsException e) {
							e.printStackTrace(System.err);
							System.exit(-1);
						} catch (InvalidArgumentOrderException e) {
							e.printStackTrace(System.err);
							System.exit(-1);
						}
						if(tmpIsConflict) {
							tmpList.add(new ExtraQuintel(variable1, variable2, value1, value2));
						}  
					}
				}
			}
		}
		return(tmpList);
	}
	/**
	 * Returns all non-conflicts (in v1, v2, val1, val2 quintels).
	 * @return LinkedList Set of all non-conflicts
	 */
	private LinkedList getNonConflicts(CspAbstract csp) {
		// Only pairs that are constraints are expanded into value pairs. Unconstrained pairs add
		// nothing to the list, whatever their domains.
		LinkedList tmpList = new LinkedList();
		for(int variable1 = 0; variable1 < csp.getNumberOfVariables(); variable1++) {
			for(int variable2 = variable1 + 1; variable2 < csp.getNumberOfVariables(); variable2++) {
				boolean tmpIsConstraint = true;
				try {
					tmpIsConstraint = csp.isConstraint(variable1, variable2);
				} catch (ArgumentOutOfBoundsException e) {
					e.printStackTrace(System.err);
					System.exit(-1);
				} catch (InvalidArgumentOrderException e) {
					e.printStackTrace(System.err);
					System.exit(-1);
				}
				if(tmpIsConstraint) {
					int domainSize1 = 0;
					int domainSize2 = 0;
					try {
						domainSize1 = csp.getDomainSize(variable1);
						domainSize2 = csp.getDomainSize(variable2);
					} catch (ArgumentOutOfBoundsException e) {
						e.printStackTrace(System.err);
						System.exit(-1);
					}
					for(int value1 = 0; value1 < domainSize1; value1++) {
						for(int value2 = 0; value2 < domainSize2; value2++) {
							boolean tmpIsConflict = true;
							try {
								tmpIsConflict = csp.isConflict(variable1, variable2, value1, value2);
							} catch (ArgumentOutOfBoundsException e) {
								e.printStackTrace(System.err);
								System.exit(-1);
							} catch (InvalidArgumentOrderException e) {
								e.printStackTrace(System.err);
								System.exit(-1);
							}
							if(!tmpIsConflict) {
								tmpList.add(new ExtraQuintel(variable1, variable2, value1, value2));
							}
						}
					}
				}
			}
		}
		return(tmpList);
	}
}
