/*
 * Mutable bean for one stored notification, filled field by field through setters.
 * NotificationHelper compares its package and text fields to detect repeats, and it uses its
 * package, texts and post time to build the exported summary.
 */
package valromex.notification.history.greenapple;

/**
 * One stored notification: a row of the notifications or the archived table.
 */
public class Service {
  /**
   * Row id; it is 0 on a new Service until set_id assigns it. It is separate from notificationId.
   */
  private long _id;
  private String packageName;
  private String title;
  /**
   * The inbox lines joined by newlines, or the big text when there are none, as CaptureTest
   * expects, for example "Hi\nLunch?".
   */
  private String textLines;
  private String text;
  private String subText;
  private String tickerText;
  /**
   * Encoded image bytes, not a Bitmap; CaptureTest decodes them back with BitmapFactory.
   */
  private byte[] largeIcon;
  private byte[] smallIcon;
  /**
   * The id the posting app gave its notification. Two stored rows may share it.
   */
  private int notificationId;
  /**
   * Milliseconds since the epoch, the form Date and DateUtils take in the helpers.
   */
  private long postTime;
  private int status;

  public Service() {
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

  public String getTitle() {
    return title;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getTextLines() {
    return textLines;
  }

  public void setTextLines(String textLines) {
    this.textLines = textLines;
  }

  public String getText() {
    return text;
  }

  public void setText(String text) {
    this.text = text;
  }

  public String getSubText() {
    return subText;
  }

  public void setSubText(String subText) {
    this.subText = subText;
  }

  public String getTickerText() {
    return tickerText;
  }

  public void setTickerText(String tickerText) {
    this.tickerText = tickerText;
  }

  public byte[] getLargeIcon() {
    // Returns the array itself, so changes made by the caller reach this object.
    return largeIcon;
  }

  public void setLargeIcon(byte[] largeIcon) {
    this.largeIcon = largeIcon;
  }

  public byte[] getSmallIcon() {
    return smallIcon;
  }

  public void setSmallIcon(byte[] smallIcon) {
    this.smallIcon = smallIcon;
  }

  public int getNotificationId() {
    return notificationId;
  }

  public void setNotificationId(int notificationId) {
    this.notificationId = notificationId;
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
}
