/*
 * Callbacks for adding, updating and deleting the package groups of a displayed list.
 */
package valromex.notification.history.greenapple;

public interface GroupListDynamics {

    void onAddItem(String packageName);

    void onUpdateItem(Group group);

    void onDeleteItem(Group group);

    void onDeleteAllItems();
}
