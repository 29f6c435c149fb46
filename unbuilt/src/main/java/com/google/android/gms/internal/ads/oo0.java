/*
 * An immutable value whose private kind field a ranges from 0 to 5, with c and b set only by the
 * kind-1 factory b. c(settings) tests r, w and v in that order, so r and w both true gives kind 3,
 * and none set gives kind 1 carrying t and q. The predicates f, g, h, i and j test kinds 0, 2, 5,
 * 3 and 4; no predicate tests kind 1.
 */
package com.google.android.gms.internal.ads;

public final class oo0 {
    public final int c;
    public final int b;
    private final int a;

    public static oo0 c(final y6.s4_2 settings) {
        if (settings.r) {
            return new oo0(3, 0, 0);
        }
        if (settings.w) {
            return new oo0(2, 0, 0);
        }
        if (settings.v) {
            return a();
        }
        return b(settings.t, settings.q);
    }

    private oo0(final int a, final int c, final int b) {
        this.a = a;
        this.c = c;
        this.b = b;
    }

    public static oo0 a() {
        return new oo0(0, 0, 0);
    }

    /**
     * The constructor takes (a, c, b), so firstValue lands in c and secondValue in b; for example,
     * b(320, 50) gives c=320 and b=50.
     */
    public static oo0 b(final int firstValue, final int secondValue) {
        return new oo0(1, firstValue, secondValue);
    }

    public static oo0 d() {
        return new oo0(5, 0, 0);
    }

    public static oo0 e() {
        return new oo0(4, 0, 0);
    }

    public final boolean f() {
        return this.a == 0;
    }

    public final boolean g() {
        return this.a == 2;
    }

    public final boolean h() {
        return this.a == 5;
    }

    public final boolean i() {
        return this.a == 3;
    }

    public final boolean j() {
        return this.a == 4;
    }
}
