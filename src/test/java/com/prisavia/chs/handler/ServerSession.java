package com.prisavia.chs.handler;

import com.prisavia.chs.AppConstants;
import com.prisavia.chs.TestApp;
import com.prisavia.chs.json.LoginCredential;
import com.prisavia.chs.utilities.PaginatedSearchCriteria;

import java.time.LocalDate;
import java.time.ZoneId;

/**
 * What the handler tests share: a login through AccountHandler against a freshly loaded server,
 * and the instants the data file's "days ago" stand for (midnight in Asia/Singapore).
 */
final class ServerSession {

    private ServerSession() {
    }

    static LoginCredential credential(String username, String password) {
        LoginCredential credential = new LoginCredential();
        credential.setUsername(username);
        credential.setPassword(password);
        return credential;
    }

    /** Reloads the server's data and returns the token of CRalex (golfer 1). */
    static String logIn() {
        TestApp.resetServer();
        return new AccountHandler().doLogin(credential(TestApp.PREFIX + TestApp.USERNAME, TestApp.PASSWORD));
    }

    /** A page of criteria as the app's list screens send them. */
    static <T> PaginatedSearchCriteria<T> page(T criteria, int page, boolean sortDesc, String sortField) {
        PaginatedSearchCriteria<T> search = new PaginatedSearchCriteria<>();
        search.setCriteria(criteria);
        search.setCurrentPage(page);
        search.setRowsPerPage(AppConstants.ROWS_PER_PAGE);
        search.setSortDesc(sortDesc);
        search.setSortField(sortField);
        return search;
    }

    static long daysAgo(int days) {
        ZoneId singapore = ZoneId.of("Asia/Singapore");
        return LocalDate.now(singapore).minusDays(days).atStartOfDay(singapore).toInstant().toEpochMilli();
    }
}
