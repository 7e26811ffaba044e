/*
 * Stand-in for FPMatch, the host-side template matcher of the dalvevio fingerprint module SDK,
 * which no registry serves. It compares templates byte for byte.
 */
package com.dalvevio.fpcore;

import java.util.Arrays;

public class FPMatch {
    private static FPMatch instance;

    public static FPMatch getInstance() {
        if (instance == null) {
            instance = new FPMatch();
        }
        return instance;
    }

    public int InitMatch() {
        return 0;
    }

    /**
     * Score 100 for identical templates, else 0.
     */
    public int MatchTemplate(byte[] templateA, byte[] templateB) {
        return Arrays.equals(templateA, templateB) ? 100 : 0;
    }
}
