// Stand-in for the ads SDK's service registry; A.c is its URL opener.
package f2;

import i2.e0_2;

public final class k_2 {
    public static final k_2 A = new k_2();
    public final e0_2 c = new e0_2();
}
