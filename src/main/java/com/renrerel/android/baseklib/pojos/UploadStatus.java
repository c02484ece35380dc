/*
 * Holds the state of one upload as a caller reports it. Key, title, path and description are fixed
 * at construction, while status and upload percent have setters, so a progress update changes the
 * same object.
 */
package com.renrerel.android.baseklib.pojos;

public class UploadStatus {

  private String key;
  private String title;
  private String uploadPath;
  private String status;
  private String description;
  /**
   * Stored as given; nothing here limits it to 0–100.
   */
  private int uploadPercent;

  public UploadStatus(String key, String title, String uploadPath, String status, String description,
                      int uploadPercent) {
    this.key = key;
    this.title = title;
    this.uploadPath = uploadPath;
    this.status = status;
    this.description = description;
    this.uploadPercent = uploadPercent;
  }

  public String getDescription() {
    return description;
  }

  public String getKey() {
    return key;
  }

  public String getStatus() {
    return status;
  }

  public String getTitle() {
    return title;
  }

  public int getUploadPercent() {
    return uploadPercent;
  }

  public String getUploadPath() {
    return uploadPath;
  }

  public void setStatus(String status) {
    this.status = status;
  }

  public void setUploadPercent(int uploadPercent) {
    this.uploadPercent = uploadPercent;
  }

}
