/*
 * Carries a paged search to the server as JSON. criteria is written as whatever object T the
 * caller puts in, beside the paging and sort settings read through the getters.
 */
package com.prisavia.chs.utilities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A paged search request: the criteria, the page wanted (from 1), its size and the sort.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaginatedSearchCriteria<T> {

    private T criteria;
    /**
     * Both are boxed, so an unset page or size stays null. Pages count from 1, so the first page
     * is 1, not 0.
     */
    private Integer currentPage;
    private Integer rowsPerPage;
    /**
     * This is a primitive, so it is false, an ascending sort, until it is set.
     */
    private boolean sortDesc;
    /**
     * Names the property to sort by, and sortDesc gives only the direction.
     */
    private String sortField;

    public T getCriteria() {
        return criteria;
    }

    public void setCriteria(T criteria) {
        this.criteria = criteria;
    }

    public Integer getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(Integer currentPage) {
        this.currentPage = currentPage;
    }

    public Integer getRowsPerPage() {
        return rowsPerPage;
    }

    public void setRowsPerPage(Integer rowsPerPage) {
        this.rowsPerPage = rowsPerPage;
    }

    public boolean isSortDesc() {
        return sortDesc;
    }

    public void setSortDesc(boolean sortDesc) {
        this.sortDesc = sortDesc;
    }

    public String getSortField() {
        return sortField;
    }

    public void setSortField(String sortField) {
        this.sortField = sortField;
    }
}
