/*
 * Holds an owner, a listener, a params map and a key for one asynchronous result. On success, b
 * casts the result to String and forwards it with the stored values to s00.e. On failure, a
 * reports the throwable through t_2.q().w under a fixed tag.
 */
package com.google.android.gms.internal.ads;

import java.util.Map;

import x6.t_2;

final class o00 implements ah3 {
    final s00 d;
    final y6.a_2 a;
    final Map b;
    final String c;

    o00(final s00 owner, final y6.a_2 listener, final Map params, final String key) {
        this.d = owner;
        this.a = listener;
        this.b = params;
        this.c = key;
    }

    @Override
    public final void a(final Throwable throwable) {
        t_2.q().w(throwable, "OpenGmsgHandler.attributionReportingManager");
    }

    @Override
    public final void b(final Object o) {
        final String result = (String) o;
        s00.e(d, result, a, b, c);
    }
}
