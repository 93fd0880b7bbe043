// Stand-in for the Apptimize SDK, which no registry serves.
package com.apptimize;

import android.app.Activity;

/**
 * Stand-in for the Apptimize SDK's activity tracker contract, which ll implements.
 */
interface b_ {
    void a(g_ listener);

    void a(Activity activity);
}
