/*
 * The wtc copy of commons-lang3's Pair: a pair of a left and a right element; it is the
 * commons-lang3 Pair, so equality, hashing and ordering are commons-lang3's.
 */
package kd.wtc.wtbs.common.util.third.tuple;

public abstract class Pair<L, R> extends org.apache.commons.lang3.tuple.Pair<L, R> {

    private static final long serialVersionUID = 1L;
}
