/*
 * Holds one permission name string as a public constant.
 */
package apra.master.driver;

public final class Manifest {

    public static final class permission {
        public static final String C2D_MESSAGE = "apra.master.driver.permission.C2D_MESSAGE";
    }
}
