/*
 * Starts a throwaway HttpServer on a free loopback port before each test and stops it afterwards.
 * GET requests go through the RestTemplate of a ScorecardHandler. The request path encodes the
 * reply: the first segment is the status code, an optional second segment is the body, and every
 * reply carries an X-Trace header. errorFor expects the template to throw CustomException, and the
 * tests check that status, body and headers are copied into it, while a 200 reply returns its
 * body.
 */
package com.prisavia.chs.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.springframework.http.HttpHeaders;
import org.springframework.web.client.RestTemplate;

/**
 * The error handler as the handlers install it (RestHandler.getRestTemplate), against a server on
 * the loopback address that answers /{status} with that status and, past 200, an optional body.
 */
public class CustomResponseErrorHandlerTest {

    private HttpServer server;
    private String base;
    /**
     * Built from a handler with a placeholder token, so requests run through the same error
     * handler the handlers install.
     */
    private final RestTemplate template = new ScorecardHandler("[T]").getRestTemplate();

    @Before
    public void start() throws IOException {
        // Port 0 lets the system pick a free port; a backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String[] path = exchange.getRequestURI().getPath().split("/");
                // "/401/denied".split("/") gives ["", "401", "denied"], so index 1 holds the
                // status and index 2 the body.
                int status = Integer.parseInt(path[1]);
                byte[] body = path.length > 2 ? path[2].getBytes(StandardCharsets.UTF_8) : new byte[0];
                exchange.getResponseHeaders().add("X-Trace", "t1");
                // For sendResponseHeaders, -1 means no body follows and 0 means chunked, so an
                // empty body must be sent with -1.
                exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
                OutputStream out = exchange.getResponseBody();
                out.write(body);
                out.close();
            }
        });
        server.start();
        // The port is read only after creation, because the system chose it.
        base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stop() {
        server.stop(0);
    }

    private CustomException errorFor(String path) {
        try {
            template.getForObject(base + path, String.class);
        } catch (CustomException e) {
            return e;
        }
        // fail always throws; the return null below only satisfies the compiler.
        fail(path + " threw nothing");
        return null;
    }

    @Test
    public void errorStatusesBecomeCustomExceptions() {
        CustomException clientError = errorFor("401/denied");
        assertEquals("401", clientError.getErrorCode());
        // Body and headers reach the exception through its properties map, under the keys "body"
        // and "header".
        assertEquals("denied", clientError.getProperties().get("body"));
        assertEquals("t1", ((HttpHeaders) clientError.getProperties().get("header")).getFirst("X-Trace"));

        // A server error without a body has no stream to read: the body is empty, not a failure.
        CustomException serverError = errorFor("503");
        assertEquals("503", serverError.getErrorCode());
        assertEquals("", serverError.getProperties().get("body"));
    }

    @Test
    public void successPassesThrough() {
        assertEquals("fine", template.getForObject(base + "200/fine", String.class));
    }
}
