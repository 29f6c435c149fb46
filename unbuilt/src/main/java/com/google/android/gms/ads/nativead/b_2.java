/*
 * An abstract type with two empty nested classes, a callback interface that receives a b_2, and
 * four abstract accessors for subclasses to supply.
 */
package com.google.android.gms.ads.nativead;

import q6.v_2;

public abstract class b_2 {

    public abstract static class a_2 {
    }

    public abstract static class b_3 {
    }

    public interface c_2 {
        void a(b_2 ad);
    }

    protected abstract Object d();

    public abstract String a();

    public abstract String b();

    public abstract v_2 c();
}
