/*
 * Plain holder for one settings row: a section title, an item title and a subtitle, set together
 * in the constructor and changeable one by one through setters whose names keep the fields' m
 * prefix.
 */
package com.renrerel.common.ui.views;

public class SettingsItem {
  private String mSectionTitle;
  private String mSettingsItemTitle;
  private String mSettingsItemSubTitle;

  /**
   * No argument is checked, so any of the three may be null.
   */
  public SettingsItem(String sectionTitle, String settingsItemTitle, String settingsItemSubTitle) {
    this.mSectionTitle = sectionTitle;
    this.mSettingsItemTitle = settingsItemTitle;
    this.mSettingsItemSubTitle = settingsItemSubTitle;
  }

  public String getmSectionTitle() {
    return mSectionTitle;
  }

  public void setmSectionTitle(String mSectionTitle) {
    this.mSectionTitle = mSectionTitle;
  }

  public String getmSettingsItemSubTitle() {
    return mSettingsItemSubTitle;
  }

  public void setmSettingsItemSubTitle(String mSettingsItemSubTitle) {
    this.mSettingsItemSubTitle = mSettingsItemSubTitle;
  }

  public String getmSettingsItemTitle() {
    return mSettingsItemTitle;
  }

  public void setmSettingsItemTitle(String mSettingsItemTitle) {
    this.mSettingsItemTitle = mSettingsItemTitle;
  }
}
