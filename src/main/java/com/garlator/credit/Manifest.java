/*
 * Holds the MIPUSH_RECEIVE permission name as a compile-time string constant.
 */
package com.garlator.credit;

public final class Manifest {

    public static final class permission {
        public static final String MIPUSH_RECEIVE = "com.garlator.credit.permission.MIPUSH_RECEIVE";
    }
}
