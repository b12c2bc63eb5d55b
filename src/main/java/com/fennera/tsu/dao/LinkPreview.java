package com.fennera.tsu.dao;

import java.io.Serializable;

/**
 * Serializable holder for a post's link preview. The image width and height are kept as the
 * strings sent by the server, not as numbers.
 */
public class LinkPreview implements Serializable {

  /**
   * Assigned from System.nanoTime() by the feed parser, so it is unique per parse only and is not
   * a server id.
   */
  private Long id;

  private String link_description;

  private String link_title;

  private String link;

  private String link_image_path;

  private String link_image_width;

  private String link_image_height;

  public LinkPreview() {}

  public LinkPreview(Long id) {
    this.id = id;
  }

  /**
   * Takes all fields at once. The argument order matters because most parameters share the String
   * type and are easy to swap.
   */
  public LinkPreview(Long id, String link_description, String link_title, String link, String link_image_path, String link_image_width, String link_image_height) {
    this.id = id;
    this.link_description = link_description;
    this.link_title = link_title;
    this.link = link;
    this.link_image_path = link_image_path;
    this.link_image_width = link_image_width;
    this.link_image_height = link_image_height;
  }

  /**
   * @return the id
   */
  public Long getId() {
    return id;
  }

  /**
   * @param id the id to set
   */
  public void setId(Long id) {
    this.id = id;
  }

  /**
   * @return the link_description
   */
  public String getLink_description() {
    return link_description;
  }

  /**
   * @param link_description the link_description to set
   */
  public void setLink_description(String link_description) {
    this.link_description = link_description;
  }

  /**
   * @return the link_title
   */
  public String getLink_title() {
    return link_title;
  }

  /**
   * @param link_title the link_title to set
   */
  public void setLink_title(String link_title) {
    this.link_title = link_title;
  }

  /**
   * @return the link
   */
  public String getLink() {
    return link;
  }

  /**
   * @param link the link to set
   */
  public void setLink(String link) {
    this.link = link;
  }

  /**
   * @return the link_image_path
   */
  public String getLink_image_path() {
    return link_image_path;
  }

  /**
   * @param link_image_path the link_image_path to set
   */
  public void setLink_image_path(String link_image_path) {
    this.link_image_path = link_image_path;
  }

  /**
   * @return the link_image_width
   */
  public String getLink_image_width() {
    return link_image_width;
  }

  /**
   * @param link_image_width the link_image_width to set
   */
  public void setLink_image_width(String link_image_width) {
    this.link_image_width = link_image_width;
  }

  /**
   * @return the link_image_height
   */
  public String getLink_image_height() {
    return link_image_height;
  }

  /**
   * @param link_image_height the link_image_height to set
   */
  public void setLink_image_height(String link_image_height) {
    this.link_image_height = link_image_height;
  }

}
