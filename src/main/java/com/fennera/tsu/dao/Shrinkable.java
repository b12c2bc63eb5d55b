package com.fennera.tsu.dao;

import java.io.Serializable;

/**
 * Serializable expand state for text that can be collapsed. It starts collapsed, with the line
 * count not yet measured.
 */
public class Shrinkable implements Serializable {

  /**
   * -1 means the line count has not been computed yet.
   */
  private int nbLines = -1;

  private Boolean is_Expanded = false;

  public Shrinkable() {}

  /**
   * @return the is_Expanded
   */
  public Boolean is_Expanded() {
    return is_Expanded;
  }

  /**
   * @param is_Expanded the is_Expanded to set
   */
  public void setIs_Expanded(Boolean is_Expanded) {
    this.is_Expanded = is_Expanded;
  }

  /**
   * @return the nbLines
   */
  public int getNbLines() {
    return nbLines;
  }

  /**
   * @param nbLines the nbLines to set
   */
  public void setNbLines(int nbLines) {
    this.nbLines = nbLines;
  }
}
