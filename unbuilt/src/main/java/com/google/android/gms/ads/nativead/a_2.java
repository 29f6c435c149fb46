/*
 * A FrameLayout that stores media content and an image scale type and relays each one to a
 * listener registered through a or b. The flags p and r record that a value was set, so a listener
 * registered later is given the stored value at once, even if that value is null. setMediaContent
 * also offers this view to the content's delegate and removes all child views when the delegate
 * returns false or throws RemoteException.
 */
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.os.RemoteException;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.internal.ads.hx;
import com.google.android.gms.internal.ads.kh0;

import f7.d_2;
import f7.e_2;

import q6.n_2;

public class a_2 extends FrameLayout {
    private ImageView.ScaleType q;
    private boolean r;
    private n_2 o;
    private boolean p;
    private e_2 t;
    private d_2 s;

    public a_2(Context context) {
        super(context);
    }

    /**
     * Replays the stored scale type only if setImageScaleType has already run.
     */
    protected final synchronized void b(e_2 listener) {
        t = listener;
        if (r) {
            listener.a.c(q);
        }
    }

    protected final synchronized void a(d_2 listener) {
        s = listener;
        if (p) {
            listener.a.b(o);
        }
    }

    public void setImageScaleType(ImageView.ScaleType scaleType) {
        // The flag is set before the listener call, so a later b still replays the value.
        r = true;
        q = scaleType;
        e_2 scaleListener = t;
        if (scaleListener != null) {
            scaleListener.a.c(scaleType);
        }
    }

    public void setMediaContent(n_2 mediaContent) {
        p = true;
        o = mediaContent;
        d_2 mediaListener = s;
        if (mediaListener != null) {
            mediaListener.a.b(mediaContent);
        }
        if (mediaContent != null) {
            try {
                hx delegate = mediaContent.a();
                if (delegate != null) {
                    boolean handled = false;
                    // c() is checked before b(), so when both are true only r0 is tried.
                    if (mediaContent.c()) {
                        handled = delegate.r0(x7.b_2.E2(this));
                    } else if (mediaContent.b()) {
                        handled = delegate.W(x7.b_2.E2(this));
                    }
                    // A true result leaves the existing children in place. A null mediaContent
                    // still reaches the listener but removes nothing.
                    if (handled) {
                        return;
                    }
                    removeAllViews();
                }
            } catch (RemoteException e) {
                removeAllViews();
                kh0.e("", e);
            }
        }
    }

    public n_2 getMediaContent() {
        return o;
    }
}
