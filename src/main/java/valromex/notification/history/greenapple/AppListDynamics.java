/*
 * Callbacks for deleting one App entry, or all entries, from a displayed list.
 */
package valromex.notification.history.greenapple;

public interface AppListDynamics {

    void onDeleteItem(App clickedApp);

    void onDeleteAllItems();
}
