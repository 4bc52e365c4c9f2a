package com.bellemex.internal.model;

/**
 * Composite Item that holds actionable type Item information
 */
public class ActionItem extends BaseItem {

  private boolean autoPlay;
  private String title;
  private String subtitle;
  private boolean closable;

  public ActionItem(String label, boolean autoPlay, String title, String subtitle, boolean closable, boolean enabled, String url) {
    setLabel(label);
    setAutoPlay(autoPlay);
    setTitle(title);
    setSubtitle(subtitle);
    setClosable(closable);
    setEnabled(enabled);
    setUrl(url);
  }

  public boolean isAutoPlay() {
    return autoPlay;
  }

  private void setAutoPlay(boolean autoPlay) {
    this.autoPlay = autoPlay;
  }

  public String getTitle() {
    return title;
  }

  private void setTitle(String title) {
    this.title = title;
  }

  public String getSubtitle() {
    return subtitle;
  }

  private void setSubtitle(String subtitle) {
    this.subtitle = subtitle;
  }

  public boolean isClosable() {
    return closable;
  }

  private void setClosable(boolean closable) {
    this.closable = closable;
  }

}
