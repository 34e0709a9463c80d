package com.prisavia.chs.handler;

import org.springframework.http.client.ClientHttpResponse;
import org.springframework.util.StreamUtils;
import org.springframework.web.client.ResponseErrorHandler;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Turns every 4xx and 5xx answer into a CustomException holding the status code as a decimal
 * string ("code"), the response text ("body") and the response headers ("header").
 */
public class CustomResponseErrorHandler implements ResponseErrorHandler {

    @Override
    public boolean hasError(ClientHttpResponse response) throws IOException {
        int series = response.getRawStatusCode() / 100;
        return series == 4 || series == 5;
    }

    @Override
    public void handleError(ClientHttpResponse response) throws IOException {
        CustomException exception = new CustomException();
        exception.getProperties().put("code", String.valueOf(response.getRawStatusCode()));
        String body;
        try {
            body = StreamUtils.copyToString(response.getBody(), Charset.forName("UTF-8"));
        } catch (IOException e) {
            // An error answer with no body has no stream to read.
            body = "";
        }
        exception.getProperties().put("body", body);
        exception.getProperties().put("header", response.getHeaders());
        throw exception;
    }
}
