package com.ibm.websphere.query.base;

/**
 * The page of the results a caller wants: pages of pageSize items, numbered from 0.
 */
public class Pagination
{
    private final int pageSize;
    private final int page;

    public Pagination(int pageSize, int page)
    {
        this.pageSize = pageSize;
        this.page = page;
    }

    public int getPageSize()
    {
        return pageSize;
    }

    public int getPage()
    {
        return page;
    }

    public String toString()
    {
        return "Pagination[" + pageSize + ", " + page + "]";
    }
}
