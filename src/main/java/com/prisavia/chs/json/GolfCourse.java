/*
 * Holds one golf course with its owning company, location type, length, and active and favourite
 * flags. It also provides two static comparators for ordering lists of courses. When read, the
 * names of the two nines are built from the course name rather than taken from the stored values.
 */
package com.prisavia.chs.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Comparator;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GolfCourse extends TrackEntity {

    private Company company;
    private boolean isActive;
    private boolean isFavorite;
    private String name;
    private int courseLength;
    private LkupType locationType;
    private String frontNineName;
    private String backNineName;

    public boolean isFavorite() {
        return isFavorite;
    }

    public void setFavorite(boolean isFavorite) {
        this.isFavorite = isFavorite;
    }

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        isActive = active;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCourseLength() {
        return courseLength;
    }

    public void setCourseLength(int courseLength) {
        this.courseLength = courseLength;
    }

    public Company getCompany() {
        return company;
    }

    public void setCompany(Company company) {
        this.company = company;
    }

    public LkupType getLocationType() {
        return locationType;
    }

    public void setLocationType(LkupType locationType) {
        this.locationType = locationType;
    }

    public void setFrontNineName(String frontNineName) {
        this.frontNineName = frontNineName;
    }

    public void setBackNineName(String backNineName) {
        this.backNineName = backNineName;
    }

    /**
     * Ignores the frontNineName field and appends " Out" to the course name, so "Lakeside" gives
     * "Lakeside Out". A null name gives "null Out" through string concatenation.
     */
    public String getFrontNineName() {
        return name + " Out";
    }

    /**
     * Built the same way: "Lakeside" gives "Lakeside In", whatever setBackNineName stored.
     */
    public String getBackNineName() {
        return name + " In";
    }

    // Sort by club name, then by course name
    public static Comparator<GolfCourse> ClubCourseNameComparator = new Comparator<GolfCourse>() {
        @Override
        public int compare(GolfCourse lhs, GolfCourse rhs) {
            // Both courses need a non-null company. The company-name comparison decides the order
            // unless it returns 0, in which case the course names break the tie.
            int compare = lhs.getCompany().getName().compareTo(rhs.getCompany().getName());

            if (compare == 0) {
                compare = lhs.getName().compareTo(rhs.getName());
            }
            return compare;
        }
    };

    // Sort favorites first
    public static Comparator<GolfCourse> ClubCourseFavoriteComparator = new Comparator<GolfCourse>() {
        @Override
        public int compare(GolfCourse lhs, GolfCourse rhs) {
            // Returns -1 when only lhs is a favourite, 1 when only rhs is, and 0 otherwise.
            // Favourites therefore sort first, and a stable sort such as List.sort keeps the
            // earlier order within each group.
            return (rhs.isFavorite() ? 1 : 0) - (lhs.isFavorite() ? 1 : 0);
        }
    };

}
