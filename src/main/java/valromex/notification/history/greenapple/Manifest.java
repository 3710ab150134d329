/*
 * Holds this package's custom C2D_MESSAGE permission name as a string constant.
 */
package valromex.notification.history.greenapple;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE = "valromex.notification.history.greenapple.permission.C2D_MESSAGE";
    }
}
