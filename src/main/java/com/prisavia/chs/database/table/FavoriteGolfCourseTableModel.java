package com.prisavia.chs.database.table;

/**
 * A row of favorite_golf_course: id is the golf course's id and companyId its club's id. id is a
 * primitive, so comparing it with a course's Long id with == compares values.
 */
public class FavoriteGolfCourseTableModel {
    long id;
    long companyId;

    public FavoriteGolfCourseTableModel() {
        super();
    }

    public FavoriteGolfCourseTableModel(long courseId, long companyId) {
        this.id = courseId;
        this.companyId = companyId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public long getCompanyId() {
        return companyId;
    }

    public void setCompanyId(long companyId) {
        this.companyId = companyId;
    }
}
