/*
 * Mutable request body that the setters fill in field by field. The copy constructor takes over
 * all three fields, so a paging source can change its own copy without touching the caller's.
 * getPages takes a snapshot of number and size; later setter calls do not change a Pages already
 * returned.
 */
package com.selretia.hormuudapp.core;

/**
 * Paging request body: page number and size, plus an optional token. getPages gives the paging
 * part alone, for endpoints that take nothing else.
 */
public class PageArgs {

  private int pageNumber;
  private int pageSize;
  private String token;

  public PageArgs() {
  }

  public PageArgs(PageArgs other) {
    pageNumber = other.pageNumber;
    pageSize = other.pageSize;
    token = other.token;
  }

  public int getPageNumber() {
    return pageNumber;
  }

  public void setPageNumber(int pageNumber) {
    this.pageNumber = pageNumber;
  }

  public int getPageSize() {
    return pageSize;
  }

  public void setPageSize(int pageSize) {
    this.pageSize = pageSize;
  }

  public String getToken() {
    return token;
  }

  public void setToken(String token) {
    this.token = token;
  }

  /**
   * Each call builds a new Pages and leaves the token out.
   */
  public Pages getPages() {
    return new Pages(pageNumber, pageSize);
  }

  public static class Pages {
    private final int pageNumber;
    private final int pageSize;

    public Pages(int pageNumber, int pageSize) {
      this.pageNumber = pageNumber;
      this.pageSize = pageSize;
    }

    public int getPageNumber() {
      return pageNumber;
    }

    public int getPageSize() {
      return pageSize;
    }
  }
}
