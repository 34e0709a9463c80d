/*
 * Checks ClubCourseHandler's listing and lookup calls against the seeded server data. Each handler
 * is built from a fresh login token, except the public club list, which uses the tokenless
 * constructor. Results are compared by position, which pins the server's ordering of clubs, of
 * local and overseas courses, of tees, and of each tee's holes. The names helper reduces a course
 * list to its names so that orderings compare as lists.
 */
package com.prisavia.chs.handler;

import static org.junit.Assert.assertEquals;

import com.prisavia.chs.enumtype.GenderType;
import com.prisavia.chs.json.Company;
import com.prisavia.chs.json.CourseTee;
import com.prisavia.chs.json.GolfCourse;
import com.prisavia.chs.json.TeeHole;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** ClubCourseHandler against the replacement server (data: stubs/server/data.json). */
@RunWith(RobolectricTestRunner.class)
public class CourseCallsTest {

    @Test
    public void clubsForMembersAndGuests() {
        List<Company> clubs = new ClubCourseHandler(ServerSession.logIn()).doGetAllCompany();
        // The member list holds 5 clubs, the resorts among them; they differ only by a null
        // membership type, as checked at index 3.
        assertEquals(5, clubs.size());
        assertEquals("CR", clubs.get(0).getPrefix());
        assertEquals("CRGC", clubs.get(0).getShortName());
        // the resorts are not member clubs
        assertEquals(null, clubs.get(3).getSgaMembershipType());
        // No token is passed, so the public call must also answer a guest, with the same 5 clubs.
        assertEquals(5, new ClubCourseHandler().doGetAllCompanyForPublic().size());
    }

    @Test
    public void localAndOverseasCoursesByClubThenName() {
        String token = ServerSession.logIn();
        List<GolfCourse> local = new ClubCourseHandler(token).doGetAllCourseLocal("1");
        // Names are compared in order, club first and then name; the first entry is a nine-hole
        // course, as the next line checks.
        assertEquals(Arrays.asList("Lakes Nine", "Valley Course", "Harbour Course", "Orchid Course"), names(local));
        assertEquals(9, local.get(0).getCourseLength());
        List<GolfCourse> overseas = new ClubCourseHandler(token).doGetAllCourseOverseas();
        // Overseas courses are fetched without any club argument.
        assertEquals(Arrays.asList("Pines Nine", "Lagoon Links"), names(overseas));
        assertEquals("OVR", overseas.get(0).getLocationType().getLabel());
    }

    @Test
    public void teesOfACourseWithTheirHolesInHoleOrder() {
        List<CourseTee> tees = new ClubCourseHandler(ServerSession.logIn()).doGetAllTee("1");
        assertEquals(3, tees.size());
        CourseTee blue = tees.get(0);
        assertEquals("Blue", blue.getName());
        assertEquals(GenderType.F, tees.get(2).getGender());
        // BigDecimal equality includes scale, so the rating must arrive as exactly 72.4, not
        // 72.40.
        assertEquals(new BigDecimal("72.4"), blue.getCourseRating());
        assertEquals(131, blue.getSlopeRating());
        // The hole pars below add up to 36 on the front nine and 36 on the back, giving this total
        // of 72.
        assertEquals(72, blue.getTotalPar());
        assertEquals(36, blue.getBackNinePar());
        List<Integer> holeNos = new ArrayList<>(), pars = new ArrayList<>();
        for (TeeHole hole : blue.getTeeHoles()) {
            holeNos.add(hole.getHoleNo());
            pars.add(hole.getPar());
        }
        assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17, 18), holeNos);
        assertEquals(Arrays.asList(4, 5, 4, 3, 4, 4, 3, 5, 4, 4, 4, 3, 5, 4, 4, 3, 5, 4), pars);
        // Index 4 is hole 5, whose hole index is 1.
        assertEquals(1, blue.getTeeHoles().get(4).getHoleIndex());
    }

    @Test
    public void courseById() {
        // The id is passed as a string; the returned course must carry its club as a nested
        // company.
        GolfCourse course = new ClubCourseHandler(ServerSession.logIn()).doGetCourse("6");
        assertEquals("Pines Nine", course.getName());
        assertEquals(9, course.getCourseLength());
        assertEquals("Highland Pines Golf Resort", course.getCompany().getName());
    }

    /**
     * The original order is kept, so assertions compare order as well as content.
     */
    private static List<String> names(List<GolfCourse> courses) {
        List<String> names = new ArrayList<>();
        for (GolfCourse course : courses) {
            names.add(course.getName());
        }
        return names;
    }
}
