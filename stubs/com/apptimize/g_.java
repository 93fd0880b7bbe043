// Stand-in for the Apptimize SDK, which no registry serves.
package com.apptimize;

/**
 * Stand-in for the Apptimize SDK's listener that the activity tracker keeps.
 */
interface g_ {
    void g();
}
