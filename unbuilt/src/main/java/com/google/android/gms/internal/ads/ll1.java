/*
 * On each k0 event, passes the left and top of the event's rect d, together with false, to u0 on
 * the controller returned by o.E().
 */
package com.google.android.gms.internal.ads;

import android.graphics.Rect;

public final class ll1 implements ml {
    public final xm0 o;

    public ll1(xm0 o) {
        this.o = o;
    }

    @Override
    public final void k0(ll event) {
        mo0 controller = o.E();
        Rect bounds = event.d;
        controller.u0(bounds.left, bounds.top, false);
    }
}
