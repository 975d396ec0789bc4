/*
 * Declares a package-private class that has no fields or methods.
 */
package solbelix.classic;

class SolverForwardCheckingWithFullArcConsistencyClosure {
}
