/*
 * Command-line tool that either generates random CSP instances and saves them to files, or runs
 * one of fifteen classic solvers over instances named in a list file. `main` writes the parsed
 * options into static fields, and `checkCsp` or `generateCsp` then reads them, so the constructor
 * must lay down the defaults before parsing begins. Generation builds a `CspArray` or `CspHash`
 * and has a model fill it. For model f it keeps adjusting the tightness passed to the model until
 * the measured tightness of the result falls within accuracy of the target. A chosen solver can
 * then test solvability and reject unsolvable instances for a bounded number of tries, and each
 * kept instance is saved under a name expanded from a %-pattern, in matrix or list layout, as a
 * plain, gzipped or zip-collection file. Checking loads each named instance from one zip
 * collection and prints either its solvability or the number of conflict checks the solver needed.
 */
package solbelix;

import gnu.getopt.Getopt;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.logging.Logger;

import solbelix.classic.SolverAbstract;
import solbelix.classic.SolverBackMarkingAndBackJumping;
import solbelix.classic.SolverBackMarkingAndConflictDirectedBackJumping;
import solbelix.classic.SolverBackMarkingAndGraphBasedBackJumping;
import solbelix.classic.SolverConstraintDirectedBackJumping;
import solbelix.classic.SolverForwardCheckingAndBackJumping;
import solbelix.classic.SolverForwardCheckingAndConflictDirectedBackJumping;
import solbelix.classic.SolverForwardCheckingAndGraphBasedBackJumping;
import solbelix.classic.SolverForwardCheckingWithDynamicVariableOrdering;
import solbelix.classic.SolverForwardCheckingWithFullArcConsistency;
import solbelix.classic.SolverGraphBasedBackJumping;
import solbelix.classic.SolverMaintainingArcConsistencyWithDynamicVariableOrdering;
import solbelix.classic.SolverSimpleBackJumping;
import solbelix.classic.SolverSimpleBackMarking;
import solbelix.classic.SolverSimpleBackTracking;
import solbelix.classic.SolverSimpleForwardChecking;
import solbelix.csp.CspAbstract;
import solbelix.csp.CspArray;
import solbelix.csp.CspHash;
import solbelix.exception.CspFileNotInCollectionException;
import solbelix.exception.NotACspFileException;
import solbelix.model.ModelA;
import solbelix.model.ModelAbstract;
import solbelix.model.ModelB;
import solbelix.model.ModelC;
import solbelix.model.ModelD;
import solbelix.model.ModelE;
import solbelix.model.ModelF;
import solbelix.model.ModelG;

/**
 * Command line generator and checker for random csps.
 *
 */
public class SolbeLix {
    /**
     * Connectivity of the network.
     */
    private static double connectivity;
    /**
     * Tightness of the network.
     */
    private static double tightness;
    /**
     * Accuracy to which tightness must be set.
     */
    private static double accuracy;
    /**
     * Number of intervals to be used, when the correct tightness is searched.
     */
    private static double increaseTightness;
    /**
     * Number of intervals when the correct density has to be found.
     */
    private static double increaseDensity;
    /**
     * Number of values of each variable.
     */
    private static int domainSize;
    /**
     * Number of variables in the network.
     */
    private static int numberOfVariables;
    /**
     * String used as name for generated files.
     */
    private static String fileName;
    /**
     * Collection name used to store generated csps.
     */
    private static String collectionName;
    /**
     * Name used for viewing a list of CSPs.
     */
    private static String listPath;
    /**
     * Method of generating csp\'s.
     */
    private static char method;
    /**
     * Method of optimization.
     */
    private static char optimize;
    /**
     * Number of problems to generate.
     */
    private static int numberOfProblems;
    /**
     * Whether a given file has to be checked for its CSP type.
     */
    private static boolean checkCsp;
    /**
     * Type of check to perform on the CSP.
     */
    private static int checkType;
    /**
     * Solver algorithm used for checking the solvability.
     */
    private static int solverAlgorithm;
    /**
     * Need to produce only solvable files?
     */
    private static boolean onlySolvables;
    /**
     * Number of times a csp may be generated to find a solvable one.
     */
    private static int numberOfTries;
    /**
     * Check for tightness accuracy.
     */
    private static boolean checkAccuracy;
    /**
     * Whether a solution test should be executed.
     */
    private static boolean solutionTest;
    /**
     * Save zip using matrix file format?
     */
    private static boolean saveAsMatrix;
    /**
     * Save file as zip?
     */
    private static boolean saveAsZip;
    /**
     * Save file as collection?
     */
    private static boolean saveAsCollection;
    /**
     * Whether to remain quiet in the generating of the problem.
     */
    private static boolean keepQuiet;
    /**
     * Domain is uniformly randomly distributed?
     */
    private static boolean randomDomainSize;
    /**
     * Use a given random seed?
     */
    private static boolean randomSeedSet;
    /**
     * Random seed.
     */
    private static long randomSeed;

    /**
     * This class\' logger.
     */
    static Logger log = Logger.getLogger(
            "solbelix");

    /**
     * Set the default values of all options.
     */
    public SolbeLix() {
	// The defaults live in static fields, so each construction resets every value set before it;
	// that is why `main` constructs first and parses options second.
	connectivity = 0.5;
	tightness = 0.5;
	accuracy = 0.001;
	numberOfVariables = 20;
	domainSize = 20;
	onlySolvables = false;
	// This count decides nothing unless -S sets `onlySolvables`, and -S then replaces it with its
	// own count of at least one.
	numberOfTries = 1;
	numberOfProblems = 1;
	randomDomainSize = false;
	randomSeedSet = false;
	randomSeed = 1;
	increaseTightness = 0.1;
	increaseDensity = 0.1;
	// No option sets this to false, so model f always searches for the target tightness; -a only
	// changes the width of the accepted band.
	checkAccuracy = true;
	checkCsp = false;
	checkType = 1;
	keepQuiet = false;
	saveAsMatrix = true;
	saveAsZip = false;
	saveAsCollection = false;
	collectionName = "collection.zip";
	// The pattern is expanded for each saved problem; with all defaults, problem 0 of model f
	// becomes 00.mf_v20_d20_c_t0.5_c0.5_sX.csp.
	fileName = "%x.%Sm%m_v%n_d%d_%r_t%t_c%c_s%s.csp";
	listPath = "";
	method = 'f';
	optimize = 'a';
	solutionTest = false;
	// Solver 11 is the letter k of -R; both solver selections below also fall back to the same
	// solver class for any unlisted number.
	solverAlgorithm = 11;
    }

    /**
     * Parse options and features, create a Csp and save it to a file.
     *
     * @param args command line argiments
     */
    public static void main(final String[] args) {
	// Creating the instance here, before the loop, keeps the constructor from overwriting values
	// the options set.
	SolbeLix mainCsp = new SolbeLix();
	int c;
	// A colon after a letter marks an option that takes an argument; q, h, z, r and T are bare
	// flags.
	Getopt ch = new Getopt(
		"SolbeLix", args, "qS:hzv:d:rt:c:s:f:p:m:" +
		    "o:C:O:R:Ta:A:l:");

	// A letter missing from the option string, or one without its required argument, comes back as
	// a value that no case matches, so the default branch prints it and exits with status 1.
	while ((c = ch.getopt()) != -1) {
	    switch (c) {
	    case -1:
		break;
	    case 'A':
		checkCsp = true;
		// -A switches the run from generating to checking; the number is validated only later, in
		// `checkCsp`. A non-numeric argument here, or in any other numeric option, throws
		// `NumberFormatException` and ends the program.
		checkType = new Integer(ch.getOptarg()).intValue();
		break;
	    case 'C':
		collectionName = ch.getOptarg();
		// With -C set, every save goes into this zip, and it takes precedence over -z in
		// `generateCsp`.
		saveAsCollection = true;
		break;
	    case 'O':
		String saveMethodString = ch.getOptarg();
		// Only arguments longer than one character are rejected here; the first character is then
		// matched below.
		if (saveMethodString.length() > 1) {
		    System.out.println(
			    "Only a single char is needed for -O");
		    System.exit(1);
		}
		char saveMethodChar = saveMethodString.charAt(0);
		switch (saveMethodChar) {
		case 'm':
		    saveAsMatrix = true;
		    break;
		case 'l':
		    saveAsMatrix = false;
		    break;
		default:
		    System.out.println(
			    saveMethodChar + " is not a valid option for -O");
		    System.exit(1);
		}
		break;
	    case 'R':
		String solverString = ch.getOptarg();
		if (solverString.length() > 1) {
		    System.out.println(
			    "Only a single character is needed for -R");
		    System.exit(1);
		}
		char solverChar = solverString.charAt(0);
		// The letters a to o map in order to solver numbers 1 to 15, the same numbering that
		// `checkCsp` and `generateCsp` use; for example, -R d gives 4, simple forward checking.
		switch (solverChar) {
		case 'a':
		    solverAlgorithm = 1;
		    break;
		case 'b':
		    solverAlgorithm = 2;
		    break;
		case 'c':
		    solverAlgorithm = 3;
		    break;
		case 'd':
		    solverAlgorithm = 4;
		    break;
		case 'e':
		    solverAlgorithm = 5;
		    break;
		case 'f':
		    solverAlgorithm = 6;
		    break;
		case 'g':
		    solverAlgorithm = 7;
		    break;
		case 'h':
		    solverAlgorithm = 8;
		    break;
		case 'i':
		    solverAlgorithm = 9;
		    break;
		case 'j':
		    solverAlgorithm = 10;
		    break;
		case 'k':
		    solverAlgorithm = 11;
		    break;
		case 'l':
		    solverAlgorithm = 12;
		    break;
		case 'm':
		    solverAlgorithm = 13;
		    break;
		case 'n':
		    solverAlgorithm = 14;
		    break;
		case 'o':
		    solverAlgorithm = 15;
		    break;
		default:
		    System.out.println(
			    solverChar + " is not a valid option for -R");
		    System.exit(1);
		}
		break;
	    case 'S':
		onlySolvables = true;
		// -S turns on the solvability test even without -T and caps how many csps one problem may
		// use; with -S 3, the third csp is saved even when it is unsolvable.
		numberOfTries = new Integer(ch.getOptarg()).intValue();
		if (numberOfTries < 1) {
		    System.out.println(
			    "-S option needs a positive number of tries");
		    System.exit(1);
		}
		break;
	    case 'T':
		solutionTest = true;
		break;
	    case 'd':
		domainSize = new Integer(ch.getOptarg()).intValue();
		break;
	    case 'f':
		fileName = ch.getOptarg();
		break;
	    case 'h':
		printHelp();
		// Printing help exits with status 1, so no generation or check follows.
		System.exit(1);
		break;
	    case 'c':
		connectivity = new Double(ch.getOptarg()).doubleValue();
		break;
	    case 'm':
		String methodString = ch.getOptarg();
		if (methodString.length() > 1) {
		    System.out.println(
			    "Only a single char is needed for -m.");
		    System.exit(1);
		}
		char methodChar = methodString.charAt(0);
		// Accepted letters are copied unchanged, so after parsing `method` is always one of a to g
		// and the model switch in `generateCsp` never needs its fallback for command-line input.
		switch (methodChar) {
		case 'a':
		    method = 'a';
		    break;
		case 'b':
		    method = 'b';
		    break;
		case 'c':
		    method = 'c';
		    break;
		case 'd':
		    method = 'd';
		    break;
		case 'e':
		    method = 'e';
		    break;
		case 'f':
		    method = 'f';
		    break;
		case 'g':
		    method = 'g';
		    break;
		default:
		    System.out.println(
			    methodChar + " is not a valid option for -m.");
		    System.exit(1);
		}
		break;
	    case 'o':
		String optimizeString = ch.getOptarg();
		if (optimizeString.length() > 1) {
		    System.out.println(
			    "Only a single char is needed for -o.");
		    System.exit(1);
		}
		char optimizeChar = optimizeString.charAt(0);
		// a selects `CspArray` and h selects `CspHash` for every csp built or loaded in this run.
		switch (optimizeChar) {
		case 'a':
		    optimize = 'a';
		    break;
		case 'h':
		    optimize = 'h';
		    break;
		default:
		    System.out.println(
			    optimizeChar + " is not a valid option for -o.");
		    System.exit(1);
		}
		break;
	    case 'p':
		numberOfProblems = new Integer(ch.getOptarg()).intValue();
		break;
	    case 'q':
		keepQuiet = true;
		break;
	    case 'r':
		randomDomainSize = true;
		break;
	    case 's':
		randomSeedSet = true;
		// Problem k is seeded with this value plus k, so each problem of a run can be reproduced
		// on its own.
		randomSeed = new Long(ch.getOptarg()).longValue();
		break;
	    case 't':
		tightness = new Double(ch.getOptarg()).doubleValue();
		break;
	    case 'a':
		// Only the band width changes here; `checkAccuracy` is already true.
		checkAccuracy = true;
		accuracy = new Double(ch.getOptarg()).doubleValue();
		break;
	    case 'v':
		numberOfVariables = new Integer(ch.getOptarg()).intValue();
		break;
	    case 'z':
		saveAsZip = true;
		break;
	    case 'l':
		listPath = ch.getOptarg();
		break;
	    default:
		System.out
			.println("getopt() returned " + c);
		System.exit(1);
	    }
	}

	// `checkCsp` exits with status -1 when no list path was given with -l.
	if (checkCsp) {
	    mainCsp.checkCsp();
	} else {
	    mainCsp.generateCsp();
	}
    }

    /**
     * Print help text.
     */
    public static void printHelp() {
	// The -R letters listed here follow the same order as the mapping in `main`.
	System.out.println(
		"Java Csp Generator, Copyright (C) " +
		    "J.Q. Sample.");
	System.out.println("This program comes as-is and " +
		"with ABSOLUTELY NO WARRANTY.");
	System.out.println();
	System.out.println("Options:");
	System.out.println("    -ar    Accuracy, only used for " +
		"generating model F (default 0.001)");
	System.out.println("    -cr    Chance of generating a " +
		"constraint (model a-d) or p of the");
	System.out.println("           geometric distribution " +
		"(model g) (default: 0.5)");
	System.out.println("    -dn    Size of domain of variables " +
		"(default: 20)");
	System.out.println("    -ms    Method used " +
		"for generating the random problem {a-g} " +
		"(default: f)");
	System.out.println("    -fs    String used as filename for " +
		"the output");
	System.out.println("           The following strings will be " +
		"replaced in the filename:");
	System.out.println("           %x    number of generated file.");
	System.out.println("           %S    whether generated file is " +
		"solvable or unsolvable.");
	System.out.println("                 only when -S and -T " +
		"options are in use.");
	System.out
		.println("           %r    'r' for random domainsize, " +
			"'c' for constant domainsize.");
	System.out
		.println("           %m    method used for generating " +
			"file.");
	System.out.println("           %n    number of variables.");
	System.out.println("           %d    domainsize.");
	System.out.println("           %t    given tightness.");
	System.out.println("           %c    given connectivity.");
	System.out.println("           %s    random seed used.");
	System.out.println("           Default name used: %x.%S.m%m_v%n" +
		"_d%d_%r_t%t_c%c_s%s.csp(.gz)");
	System.out.println("    -h     Print help and version.");
	System.out.println("    -pn    Number of problems to generate " +
		"(default: 1)");
	System.out.println("    -q     Keep quiet");
	System.out.println("    -r     Choose random size of domain " +
		"for each variable");
	System.out.println("    -sn    Seed for the random generator " +
		"(default: 1)");
	System.out.println("    -tr    Chance of generating a conflict" +
		"; tightness (default: 0.5)");
	System.out.println("    -Sn    Produce only solvable instances, " +
		"can take forever!");
	System.out.println("           (integer n = 1) Argument is " +
		"the number of times a csp");
	System.out.println("           should be generated");
	System.out.println("    -T     Test every instance to see if " +
		"it has a solution.");
	System.out.println("    -vn    Number of variables " +
		"(default: 20)");
	System.out.println("    -os    Use simple array (a) or hashmap (h)" +
		" to store csp internally.");
	System.out.println("           (default: a).");
	System.out.println("    -Os    Save in matrix format (m) or " +
		"list format (l), default matrix.");
	System.out.println("           (default: m).");
	System.out.println("    -z     Gzip csp file (.gz " +
		"automagically attached).");
	System.out.println("    -Cs    Create or add csp file " +
		"to zip collection.");
	System.out.println("           Adding csps to large collections " +
		"is inefficient!");

	System.out.println("    -Rn    Run which classical algorithm " +
		"to check whether the");
	System.out.println("           CSP is solvable or not " +
		"(default: FC & CBJ):");
	System.out.println("           a   SimpleBackTracking");
	System.out.println("           b   SimpleBackMarking");
	System.out.println("           c   SimpleBackJumping");
	System.out.println("           d   SimpleForwardChecking");
	System.out.println("           e   BackMarkingAndBackJumping");
	System.out.println("           f   "
		+ "BackMarkingAndConflictDirectedBackJumping");
	System.out.println("           g   "
		+ "BackMarkingAndGraphBasedBasedBackJumping");
	System.out.println("           h   ConstraintDirectedBackJumping");
	System.out.println("           i   GraphBasedBackJumping");
	System.out.println("           j   "
		+ "ForwardCheckingAndBackJumping");
	System.out.println("           k   "
		+ "ForwardCheckingAndConflictDirectedBackJumping");
	System.out.println("           l   "
		+ "ForwardCheckingAndGraphBasedBackJumping");
	System.out.println("           m   "
		+ "ForwardCheckingWithDynamicVariableOrdering");
	System.out.println("           n   "
		+ "ForwardCheckingWithFullArcConsistency");
	System.out.println("           o   "
		+ "MaintainingArcConsistencyWithDynamicVariableOrdering");
	System.out.println("    -An    Perform a check on the CSP list:");
	System.out.println("           1   Use -R algorithm "
		+ "to check for solvability");
	System.out.println("           2   Use -R algorithm "
		+ "to calculate conflict checks needed");
	System.out.println("    -ls    String indicating list path "
		+ "for checking CSPs.");
    }

    /**
     * Check the csps named in the list file with the chosen solver.
     */
    public static void checkCsp() {
	// Holds the instance names read from the list file, in file order.
	List problemInstances = new ArrayList();
	if (!listPath.equals("")) {
	    try {
		BufferedReader in = new BufferedReader(
			new FileReader(listPath));
		// The first line of the list file names the zip collection and replaces any -C value, and
		// each later line names one instance inside it. An empty file leaves `collectionName` null
		// and the list empty, so nothing gets checked.
		collectionName = in.readLine();
		String line;
		while ((line = in.readLine()) != null) {
		    problemInstances.add(line);
		}
		in.close();
	    } catch (FileNotFoundException e) {
		System.out.println(
			"FileNotFoundException caught trying to find list file!");
		System.exit(-1);
	    } catch (IOException e) {
		System.out.println(
			"IOException caught while reading list file!");
		System.exit(-1);
	    }
	} else {
	    System.out.println(
		    "Checking CSPs needs a CSP list to work!");
	    System.exit(-1);
	}

	for (int checkInstance = 0; checkInstance < problemInstances.size();
	     checkInstance++) {
	    CspAbstract csp = null;
	    // Each instance gets a fresh csp object of the kind chosen with -o.
	    if (optimize == 'a') {
		csp = new CspArray();
	    } else {
		csp = new CspHash();
	    }
	    try {
		// Any load failure ends the run with status -1, so later instances in the list are not
		// checked.
		csp.loadZipCollection(
			(String) problemInstances.get(checkInstance),
			collectionName);
	    } catch (IOException e) {
		System.out.println("IOException caught " +
			"while trying to load a CSP from a zip collection!");
		System.exit(-1);
	    } catch (NotACspFileException e) {
		System.out.println("NotACspFileException caught " +
			"while trying to load a CSP from a zip collection!");
		System.exit(-1);
	    } catch (CspFileNotInCollectionException e) {
		System.out.println("CspFileNotInCollectionException caught " +
			"while trying to load a CSP from a zip collection!");
		System.exit(-1);
	    }
	    SolverAbstract solver;
	    // Same number-to-solver mapping as the -R parsing; 11 and any unlisted number both give
	    // forward checking with conflict-directed back jumping.
	    switch (solverAlgorithm) {
	    case 1:
		solver = new SolverSimpleBackTracking(csp);
		break;
	    case 2:
		solver = new SolverSimpleBackMarking(csp);
		break;
	    case 3:
		solver = new SolverSimpleBackJumping(csp);
		break;
	    case 4:
		solver = new SolverSimpleForwardChecking(csp);
		break;
	    case 5:
		solver = new SolverBackMarkingAndBackJumping(csp);
		break;
	    case 6:
		solver = new SolverBackMarkingAndConflictDirectedBackJumping(
			csp);
		break;
	    case 7:
		solver = new SolverBackMarkingAndGraphBasedBackJumping(csp);
		break;
	    case 8:
		solver = new SolverConstraintDirectedBackJumping(csp);
		break;
	    case 9:
		solver = new SolverGraphBasedBackJumping(csp);
		break;
	    case 10:
		solver = new SolverForwardCheckingAndBackJumping(csp);
		break;
	    case 11:
		solver = new SolverForwardCheckingAndConflictDirectedBackJumping(
			csp);
		break;
	    case 12:
		solver = new SolverForwardCheckingAndGraphBasedBackJumping(csp);
		break;
	    case 13:
		solver =
			new SolverForwardCheckingWithDynamicVariableOrdering(csp);
		break;
	    case 14:
		solver = new SolverForwardCheckingWithFullArcConsistency(csp);
		break;
	    case 15:
		solver =
			new SolverMaintainingArcConsistencyWithDynamicVariableOrdering(
				csp);
		break;
	    default:
		solver = new SolverForwardCheckingAndConflictDirectedBackJumping(
			csp);
		break;
	    }

	    // Type 1 prints the solvability result. Type 2 runs the solver first so the conflict-check
	    // count reflects a finished search, then prints that count. Any other type is reported
	    // only after the first instance has loaded, and an empty list never reports it.
	    if (checkType == 1) {
		System.out.println("Solvability check: " +
			problemInstances.get(checkInstance) + ": " +
			solver.isSolvable());
	    } else if (checkType == 2) {
		solver.isSolvable();
		System.out.println("Conflict checks check: " +
			problemInstances.get(checkInstance) + ": " +
			solver.getNumberOfConflictChecks());
	    } else {
		System.out.println("Incorrect checktype given!");
		System.exit(-1);
	    }
	}

    }

    /**
     * Generate a Csp problem.
     */
    public static void generateCsp() {
	// Each problem runs its own tightness search and may retry, and the problem is finished once
	// exactly one csp for it has been saved.
	for (int problemNumber = 0; problemNumber < numberOfProblems;
	     problemNumber++) {
	    if (!keepQuiet) {
		System.out.println(
			"Creating problem number " + problemNumber + ".");
	    }
	    if (!keepQuiet) {
		System.out.println("Initialising random generator.");
	    }

	    Random randomGenerator;

	    // A set seed gives each problem its own reproducible generator; otherwise the generator is
	    // unseeded and %s in the name becomes X.
	    if (randomSeedSet) {
		randomGenerator =
			new Random(
				randomSeed + problemNumber);
	    } else {
		randomGenerator = new Random();
	    }

	    // Starts true and changes only when a solver runs, so without -T or -S it never blocks a
	    // save or marks a name unsolvable.
	    boolean solvable = true;

	    if (!keepQuiet) {
		System.out.print("Generating csp");
	    }

	    // `tmpTightness` is the parameter handed to the model, while `tightness` stays the target
	    // the measured result is compared with. It is not reset when the outer loop restarts, so a
	    // retry begins from the last adjusted value.
	    double tmpTightness = tightness;

	    // A per-problem copy, so every problem starts with the full try budget.
	    int tmpNumberOfTries = numberOfTries;
	    boolean saved = false;

	    // A rejected unsolvable csp restarts the tightness search.
	    do {
		// `change` is the step added to or subtracted from `tmpTightness`; every new search starts
		// it at 0.1.
		double change = 0.1;
		// Starting at the target makes the first crossing product zero, so the first csp never
		// counts as an overshoot.
		double lastTightness = tightness;
		// overshoots of the target left before a smaller change
		int overshoots = 200;
		// Without accuracy checking the loop runs once, because `searching` is already false when
		// the save block is reached.
		boolean searching = checkAccuracy;

		do {
		    // Every variable gets the same domain size here; the random-domain choice reaches the
		    // model only as the inverted flag in `produceProblem`.
		    int[] domainSizes = new int[numberOfVariables];
		    for (int counter = 0;
			 counter < numberOfVariables;
			 counter++) {
			domainSizes[counter] = domainSize;
		    }
		    CspAbstract csp;
		    if (optimize == 'a') {
			csp =
				new CspArray(domainSizes);
		    } else {
			csp =
				new CspHash(domainSizes);
		    }

		    ModelAbstract model;
		    // A new csp and model are built on each pass, so every attempt starts empty and uses
		    // the current `tmpTightness`.
		    switch (method) {
		    case 'a':
			model =
				new ModelA(csp);
			break;
		    case 'b':
			model =
				new ModelB(csp);
			break;
		    case 'c':
			model =
				new ModelC(csp);
			break;
		    case 'd':
			model =
				new ModelD(csp);
			break;
		    case 'e':
			model =
				new ModelE(csp);
			break;
		    case 'f':
			model =
				new ModelF(csp);
			break;
		    case 'g':
			model =
				new ModelG(csp);
			break;
		    default:
			model =
				new ModelF(csp);
			break;
		    }
		    model.produceProblem(
			    domainSize, !randomDomainSize,
			    numberOfVariables, connectivity,
			    tmpTightness, randomGenerator);

		    if (!keepQuiet) {
			System.out.print(".");
		    }

		    // count overshoots: a target that no tightness near it
		    // reaches narrows the steps after some of them
		    if ((csp.getTightness() - tightness)
			* (lastTightness - tightness) < 0) {
			// The product is negative only when this csp and the previous one lie on opposite
			// sides of the target; with target 0.5, a measured 0.52 after 0.47 gives 0.02 × -0.03
			// < 0.
			overshoots--;
		    }
		    // Remembered for the crossing test on the next pass.
		    lastTightness = csp.getTightness();

		    // The step shrinks tenfold once the result is nearer the target than one step, or
		    // after 200 crossings. With target 0.5, a measured 0.46 and change 0.1, the gap of
		    // 0.04 turns change into 0.01 before the adjustment below applies it.
		    if (Math.abs(csp.getTightness() - tightness)
			< change || overshoots == 0) {
			change /= 10;
			overshoots = 200;
		    }

		    // Moves the model parameter toward the target by the current step; an exact hit leaves
		    // it unchanged.
		    if (csp.getTightness() < tightness) {
			tmpTightness += change;
		    }
		    if (csp.getTightness() > tightness) {
			tmpTightness -= change;
		    }

		    // The csp is accepted when its measured tightness lies in the closed band around the
		    // target, 0.499 to 0.501 for target 0.5 and accuracy 0.001. The search also gives up
		    // and accepts the current csp once the step has shrunk below 1e-7.
		    if (csp.getTightness() >= tightness - accuracy
			&& csp.getTightness() <= tightness + accuracy
			|| change < 0.0000001) {
			searching = false;
		    }

		    // Only model f keeps iterating; for any other model, the first csp goes straight to
		    // testing and saving.
		    if (!searching || method != 'f') {
			if (!keepQuiet) {
			    System.out.print("[c=" + csp.getDensity()
				    + ", t=" + csp.getTightness() + "]");
			}

			// -S forces a solver run even without -T, because the save decision needs the result.
			if (solutionTest || onlySolvables) {
			    SolverAbstract solver;
			    if (solverAlgorithm == 1) {
				solver = new SolverSimpleBackTracking(csp);
			    } else if (solverAlgorithm == 2) {
				solver = new SolverSimpleBackMarking(csp);
			    } else if (solverAlgorithm == 3) {
				solver = new SolverSimpleBackJumping(csp);
			    } else if (solverAlgorithm == 4) {
				solver = new SolverSimpleForwardChecking(csp);
			    } else if (solverAlgorithm == 5) {
				solver = new SolverBackMarkingAndBackJumping(csp);
			    } else if (solverAlgorithm == 6) {
				solver = new SolverBackMarkingAndConflictDirectedBackJumping(csp);
			    } else if (solverAlgorithm == 7) {
				solver = new SolverBackMarkingAndGraphBasedBackJumping(csp);
			    } else if (solverAlgorithm == 8) {
				solver = new SolverConstraintDirectedBackJumping(csp);
			    } else if (solverAlgorithm == 9) {
				solver = new SolverGraphBasedBackJumping(csp);
			    } else if (solverAlgorithm == 10) {
				solver = new SolverForwardCheckingAndBackJumping(csp);
			    } else if (solverAlgorithm == 11) {
				solver = new SolverForwardCheckingAndConflictDirectedBackJumping(csp);
			    } else if (solverAlgorithm == 12) {
				solver = new SolverForwardCheckingAndGraphBasedBackJumping(csp);
			    } else if (solverAlgorithm == 13) {
				solver = new SolverForwardCheckingWithDynamicVariableOrdering(csp);
			    } else if (solverAlgorithm == 14) {
				solver = new SolverForwardCheckingWithFullArcConsistency(csp);
			    } else if (solverAlgorithm == 15) {
				solver = new SolverMaintainingArcConsistencyWithDynamicVariableOrdering(csp);
			    } else {
				solver = new SolverForwardCheckingAndConflictDirectedBackJumping(csp);
			    }
			    // Every test overwrites `solvable`, so both the save condition and the %S
			    // expansion see this csp's own result.
			    solvable = solver.isSolvable();
			    if (!keepQuiet) {
				System.out
					.print("(" + solver.
					    getNumberOfConflictChecks()
					    + ")");
			    }
			}

			// Counts each finished csp, tested or not, though only with -S does the count affect
			// anything.
			tmpNumberOfTries--;

			// A csp is saved when solvability is not required, when it is solvable, or when the
			// tries are used up. With -S 2, an unsolvable first csp is dropped and the outer loop
			// starts a new search, and the second csp is saved whatever its result.
			if (!onlySolvables || solvable
			    || tmpNumberOfTries == 0) {
			    if (!keepQuiet) {
				System.out.println();
			    }

			    if (!keepQuiet) {
				System.out.println("Saving csp.");
			    }

			    StringBuffer bufferFileName =
				    new StringBuffer(fileName);

			    // The scan stops one short of the end, so a '%' always has a following letter to
			    // read. The length is re-read on each pass because replacements change it, and an
			    // unknown letter after '%' is left as it stands.
			    for (int pos = 0;
				 pos < bufferFileName.length() - 1;
				 pos++) {
				if (bufferFileName.charAt(pos) == '%') {
				    if (bufferFileName.charAt(pos + 1) == 'x') {
					// Numbers below 10 are padded to two digits, so 3 becomes 03 while 12 stays
					// 12.
					if (problemNumber < 10) {
					    bufferFileName
						    .replace(
							    pos, pos + 2,
							    "0" + problemNumber);
					} else {
					    bufferFileName.replace(
						    pos, pos + 2,
						    "" + problemNumber);
					}
				    } else if (bufferFileName.charAt(pos + 1)
					== 'S') {
					// Without a solvability test, %S is removed, and stepping `pos` back makes the
					// next pass examine the character that moved into this slot.
					if (!solutionTest && !onlySolvables) {
					    bufferFileName.replace(pos, pos + 2,
						    "");
					    pos--;
					} else if (solvable) {
					    bufferFileName.replace(
						    pos, pos + 2, "solvable.");
					} else {
					    bufferFileName.replace(
						    pos, pos + 2, "unsolvable.");
					}
				    } else if (bufferFileName.charAt(pos + 1)
					== 'r') {
					if (randomDomainSize) {
					    bufferFileName.replace(pos, pos + 2,
						    "r");
					} else {
					    bufferFileName.replace(pos, pos + 2,
						    "c");
					}
				    } else if (bufferFileName.charAt(pos + 1)
					== 'm') {
					bufferFileName.replace(pos, pos + 2,
						"" + method);
				    } else if (bufferFileName.charAt(pos + 1)
					== 'n') {
					bufferFileName.replace(pos, pos + 2,
						"" + numberOfVariables);
				    } else if (bufferFileName.charAt(pos + 1)
					== 'd') {
					bufferFileName.replace(pos, pos + 2,
						"" + domainSize);
				    } else if (bufferFileName.charAt(pos + 1)
					== 't') {
					// The name records the requested tightness, not the measured one.
					bufferFileName.replace(pos, pos + 2,
						"" + tightness);
				    } else if (bufferFileName.charAt(pos + 1)
					== 'c') {
					bufferFileName.replace(pos, pos + 2,
						"" + connectivity);
				    } else if (bufferFileName.charAt(pos + 1)
					== 's') {
					if (randomSeedSet) {
					    bufferFileName.replace(pos, pos + 2,
						    "" + (randomSeed + problemNumber));
					} else {
					    // An unseeded run writes X, since no seed value is known to record.
					    bufferFileName.replace(pos, pos + 2,
						    "X");
					}
				    }
				}
			    }

			    String usedFileName = bufferFileName.toString();

			    // The layout is chosen first (matrix or list), then the destination: a collection
			    // wins over -z, and -z appends .gz to the name. Any `IOException` prints its trace
			    // and ends the run with status -1.
			    if (saveAsMatrix) {
				if (saveAsCollection) {
				    try {
					csp.saveZipCollectionMatrix(
						usedFileName, collectionName);
				    } catch (IOException e) {
					e.printStackTrace(
						System.err);
					System.exit(-1);
				    }
				} else if (saveAsZip) {
				    try {
					csp.saveZipMatrix(
						usedFileName + ".gz");
				    } catch (IOException e) {
					e.printStackTrace(
						System.err);
					System.exit(-1);
				    }
				} else {
				    try {
					csp.saveMatrix(usedFileName);
				    } catch (IOException e) {
					e.printStackTrace(
						System.err);
					System.exit(-1);
				    }
				}
			    } else {
				if (saveAsCollection) {
				    try {
					csp.saveZipCollectionList(
						usedFileName, collectionName);
				    } catch (IOException e) {
					e.printStackTrace(
						System.err);
					System.exit(-1);
				    }
				} else if (saveAsZip) {
				    try {
					csp.saveZipList(
						usedFileName + ".gz");
				    } catch (IOException e) {
					e.printStackTrace(
						System.err);
					System.exit(-1);
				    }
				} else {
				    try {
					csp.saveList(usedFileName);
				    } catch (IOException e) {
					e.printStackTrace(
						System.err);
					System.exit(-1);
				    }
				}
			    }
			    // Ends the outer retry loop for this problem.
			    saved = true;
			}
			// The inner search always ends once a csp reaches this block; if that csp was
			// rejected, the outer loop begins a new search with a fresh step and overshoot count.
			searching = false;
		    }
		} while (searching);
	    } while (!saved);
	}
    }
}
