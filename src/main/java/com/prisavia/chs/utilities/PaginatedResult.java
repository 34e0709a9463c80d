/*
 * Binds one page of a search answer from JSON. T is erased at run time, so the reader needs the
 * full type, such as PaginatedResult<Company>, for the list items to bind as T and not as maps.
 */
package com.prisavia.chs.utilities;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * One page of a search answer. Pages start at 1.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PaginatedResult<T> {

    private List<T> result;
    /**
     * Both are boxed and stay null when left out. With pages from 1, the last page is reached when
     * currentPage equals totalPages.
     */
    private Integer currentPage;
    private Integer totalPages;

    public List<T> getResult() {
        return result;
    }

    public void setResult(List<T> result) {
        this.result = result;
    }

    public Integer getCurrentPage() {
        return currentPage;
    }

    public void setCurrentPage(Integer currentPage) {
        this.currentPage = currentPage;
    }

    public Integer getTotalPages() {
        return totalPages;
    }

    public void setTotalPages(Integer totalPages) {
        this.totalPages = totalPages;
    }
}
