/*
 * Declares the app's C2D_MESSAGE permission name as a string constant for code to reference.
 */
package org.telsania.danieltigerforparents;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "org.telsania.danieltigerforparents.permission.C2D_MESSAGE";
    }
}
