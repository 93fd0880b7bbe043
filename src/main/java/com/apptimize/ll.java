/*
 * Creates, on API 14 and up, an object that registers a jx wrapping itself on the Application
 * through c9, and keeps a list of g_ listeners added through a(g_). The static factory is the only
 * way to build one, because the constructor is private. The factory returns null when the platform
 * is older than API 14 or when the context's application context is not an Application. In the
 * latter case it first passes the tag a and the string c to al_2.p. a(Activity) does nothing.
 */
package com.apptimize;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Build;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class ll implements b_ {
    private static final String c;
    private static final String a;
    /**
     * CopyOnWriteArrayList lets the list be iterated while listeners are being added without
     * ConcurrentModificationException, and each iteration sees a snapshot.
     */
    List<g_> b = new CopyOnWriteArrayList<>();

    static {
        char[] chars = "".toCharArray();
        int index = 0;
        // each character is XOR-ed with a repeating five-value key; the loop runs at least once
        do {
            int key;
            switch (index % 5) {
                case 0:
                    key = 88;
                    break;
                case 1:
                    key = 48;
                    break;
                case 2:
                    key = 13;
                    break;
                case 3:
                    key = 40;
                    break;
                default:
                    key = 53;
                    break;
            }
            chars[index] = (char) (key ^ chars[index]);
            index++;
        } while (chars.length > index);
        c = new String(chars).intern();
        // a is the class's simple name and is passed as the first argument to al_2.p in the
        // factory.
        a = ll.class.getSimpleName();
    }

    public static ll a(Context context) {
        ll tracker;
        // Below API 14 no instance is made, so callers must handle a null result.
        if (Build.VERSION.SDK_INT < 14) {
            tracker = null;
        } else {
            Context applicationContext = context.getApplicationContext();
            // Only an Application can reach the private constructor. Any other application context
            // yields null.
            if (applicationContext instanceof Application) {
                tracker = new ll((Application) applicationContext);
            } else {
                al_2.p(a, c);
                tracker = null;
            }
        }
        return tracker;
    }

    private ll(Application application) {
        // The Application and a new jx built from this object and a null second argument are
        // handed to c9.
        c9._access$200(application, new jx(this, null));
    }

    @Override
    public synchronized void a(g_ listener) {
        b.add(listener);
    }

    @Override
    public void a(Activity activity) {}
}
