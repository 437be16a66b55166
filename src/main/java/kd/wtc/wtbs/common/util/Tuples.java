/*
 * Immutable two- and three-element tuples with public fields item1, item2 and item3.
 */
package kd.wtc.wtbs.common.util;

import java.io.Serializable;
import java.util.Objects;

/**
 * Holds only the nested tuple types; the private constructor means no Tuples object is ever
 * created.
 */
public final class Tuples {

    private Tuples() {
    }

    /**
     * Callers read the public final fields directly; equals compares item1 and item2 with
     * Objects.equals, so null matches only null.
     */
    public static class Tuple2<T1, T2> implements Serializable {

        private static final long serialVersionUID = 3652384021915726651L;

        public final T1 item1;
        public final T2 item2;

        public Tuple2(T1 item1, T2 item2) {
            this.item1 = item1;
            this.item2 = item2;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // A Tuple2 never equals a Tuple or a Tuple3 holding the same items, since neither of
            // those is a Tuple2.
            if (!(o instanceof Tuple2)) {
                return false;
            }
            Tuple2<?, ?> other = (Tuple2<?, ?>) o;
            return Objects.equals(item1, other.item1) && Objects.equals(item2, other.item2);
        }

        @Override
        public int hashCode() {
            // Agrees with equals; for example, two Tuple2("a", null) objects give the same hash.
            return Objects.hash(item1, item2);
        }

        @Override
        public String toString() {
            // Null items print as "null", so Tuple2(1, null) prints as "(1, null)".
            return "(" + item1 + ", " + item2 + ")";
        }
    }

    /**
     * Keeps the same rules as Tuple2 with a third item; all three items count in equals, hashCode
     * and toString.
     */
    public static class Tuple3<T1, T2, T3> implements Serializable {

        private static final long serialVersionUID = -4519273095837148806L;

        public final T1 item1;
        public final T2 item2;
        public final T3 item3;

        public Tuple3(T1 item1, T2 item2, T3 item3) {
            this.item1 = item1;
            this.item2 = item2;
            this.item3 = item3;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            // A Tuple2 whose items match the first two items here still never equals this Tuple3.
            if (!(o instanceof Tuple3)) {
                return false;
            }
            Tuple3<?, ?, ?> other = (Tuple3<?, ?, ?>) o;
            return Objects.equals(item1, other.item1) && Objects.equals(item2, other.item2)
                    && Objects.equals(item3, other.item3);
        }

        @Override
        public int hashCode() {
            return Objects.hash(item1, item2, item3);
        }

        @Override
        public String toString() {
            return "(" + item1 + ", " + item2 + ", " + item3 + ")";
        }
    }
}
