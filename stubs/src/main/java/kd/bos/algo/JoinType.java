// Stand-in for the host platform's join type.
package kd.bos.algo;

/**
 * This stub enum has no constants, so only null can be passed as a join type, unlike the platform
 * enum, which offers join kinds such as INNER and LEFT.
 */
public enum JoinType {
}
