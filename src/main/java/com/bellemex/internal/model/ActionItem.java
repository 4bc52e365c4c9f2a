/*
 * Extends the base item's URL, name and autoplay flag with fullscreen and closable flags, plus a
 * width and height kept as strings.
 */
package com.bellemex.internal.model;

/**
 * Composite Item that holds actionable type Item information
 */
public class ActionItem extends BaseItem {

  private boolean fullscreen;
  private String width;
  private String height;
  private boolean closable;

  /**
   * These setters are private, so the constructor is the only way to set the added fields, while
   * the inherited fields stay changeable through the public base setters.
   */
  public ActionItem(String url, boolean fullscreen, String width, String height, boolean closable, boolean autoPlay, String name) {
    setUrl(url);
    setFullscreen(fullscreen);
    setWidth(width);
    setHeight(height);
    setClosable(closable);
    setAutoPlay(autoPlay);
    setName(name);
  }

  public boolean isFullscreen() {
    return fullscreen;
  }

  private void setFullscreen(boolean fullscreen) {
    this.fullscreen = fullscreen;
  }

  public String getWidth() {
    return width;
  }

  private void setWidth(String width) {
    this.width = width;
  }

  public String getHeight() {
    return height;
  }

  private void setHeight(String height) {
    this.height = height;
  }

  public boolean isClosable() {
    return closable;
  }

  private void setClosable(boolean closable) {
    this.closable = closable;
  }

}
