/*
 * Plain bean for one blacklisted package. The one-argument constructor sets only the package name,
 * so _id and status stay 0 until their setters run.
 */
package valromex.notification.history.greenapple;

/**
 * One blacklist entry: a package whose notifications are no longer captured.
 */
public class App {
  /**
   * Row id; it is 0 on a new App until set_id assigns it.
   */
  private long _id;
  private String packageName;
  private int status;

  public App() {
  }

  public App(String packageName) {
    this.packageName = packageName;
  }

  public long get_id() {
    return _id;
  }

  public void set_id(long _id) {
    this._id = _id;
  }

  public String getPackageName() {
    return packageName;
  }

  public void setPackageName(String packageName) {
    this.packageName = packageName;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }
}
