/*
 * Callbacks for adding, updating and deleting the notifications of a displayed list.
 */
package valromex.notification.history.greenapple;

public interface ListDynamics {

    void onAddItem(Service service);

    void onAddItem(Service service, int deleteLimit);

    void onDeleteItem(Service service);

    void onDeleteAllItems();

    void onUpdateItem(Service service);
}
