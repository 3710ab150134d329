package valromex.notification.history.greenapple;

/**
 * One package's row on the main screen: its notification count and latest post time. The title
 * holds the app label once the list has resolved it.
 */
public class Group {
  private String packageName;
  private long postTime;
  private int status;
  private long count;
  private String title;

  public Group() {
  }

  public String getPackageName() {
    return packageName;
  }

  public void setPackageName(String packageName) {
    this.packageName = packageName;
  }

  public long getPostTime() {
    return postTime;
  }

  public void setPostTime(long postTime) {
    this.postTime = postTime;
  }

  public int getStatus() {
    return status;
  }

  public void setStatus(int status) {
    this.status = status;
  }

  public long getCount() {
    return count;
  }

  public void setCount(long count) {
    this.count = count;
  }

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  /**
   * The row's text line: the package name, which still tells the row apart when the app is not
   * installed and has no label.
   */
  public String getText() {
    return packageName;
  }
}
