/*
 * Holds this app's C2D_MESSAGE permission name as a string constant.
 */
package com.brisato.t_bayarcell;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE ="com.brisato.t_bayarcell.permission.C2D_MESSAGE";
    }
}
