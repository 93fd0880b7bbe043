/*
 * Runnable whose run method does nothing when Apptimize.x.a returns true for the VERBOSE level.
 * Otherwise it passes a[0] to al_2.p if Apptimize.d is null, or calls a().g() on Apptimize.d. The
 * static block builds the two strings in a by XOR-ing each character with a key that repeats every
 * five positions.
 */
package com.apptimize;

final class l1 implements Runnable {
    private static final String[] a;

    static {
        String[] encoded = {"", ""};
        String[] decoded = new String[2];
        // Each entry of encoded is turned into the entry at the same index in decoded, so a[0] and
        // a[1] line up with encoded's order.
        for (int n = 0; n < encoded.length; n++) {
            char[] chars = encoded[n].toCharArray();
            int index = 0;
            // each character is XOR-ed with a repeating five-value key; the loop runs at least once
            do {
                int key;
                switch (index % 5) {
                    case 0:
                        key = 25;
                        break;
                    case 1:
                        key = 51;
                        break;
                    case 2:
                        key = 81;
                        break;
                    case 3:
                        key = 20;
                        break;
                    default:
                        key = 96;
                        break;
                }
                chars[index] = (char) (key ^ chars[index]);
                index++;
            } while (chars.length > index);
            // Interning makes equal results share one String instance.
            decoded[n] = new String(chars).intern();
        }
        a = decoded;
    }

    @Override
    public void run() {
        // A true result from Apptimize.x.a with tag Apptimize.s and a[1] skips all remaining work.
        // A null Apptimize.x goes straight to the inner branch.
        if (Apptimize.x == null || !Apptimize.x.a(ApptimizeOptions.LogLevel.VERBOSE, Apptimize.s, a[1])) {
            // Without Apptimize.d, a[0] goes to al_2.p so that d is never dereferenced while null.
            if (Apptimize.d == null) {
                al_2.p(Apptimize.s, a[0]);
            } else {
                Apptimize.d.a().g();
            }
        }
    }
}
