/*
 * Declares the action bar styling hooks and the resource release call that activities such as
 * BlacklistActivity implement.
 */
package valromex.notification.history.greenapple;

public interface ActivityDynamics {

    void setCustomStyle(String actionbarColor);

    void setActionBarCustomStyle(String actionbarColor);

    void setBottomActionBarCustomStyle();

    void releaseResources();

}
