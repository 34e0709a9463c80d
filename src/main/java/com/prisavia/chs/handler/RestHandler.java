/*
 * Base for the REST handlers, holding an optional auth token and building the template and headers
 * that each subclass request uses.
 */
package com.prisavia.chs.handler;

import java.util.Arrays;

import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.web.client.RestTemplate;

public abstract class  RestHandler {
    private String authToken;



    public RestHandler() {
    }

    public RestHandler(String authToken) {
        this.authToken = authToken;
    }

    public RestTemplate getRestTemplate() {
        // A fresh template is built on every call, so nothing is shared or reused between
        // requests.
        RestTemplate restTemplate = new RestTemplate();
        restTemplate.setErrorHandler(new CustomResponseErrorHandler());
        MappingJackson2HttpMessageConverter converter = new MappingJackson2HttpMessageConverter();
        // Adding octet-stream lets a JSON body that the server labels as binary still be read as
        // JSON.
        converter.setSupportedMediaTypes(Arrays.asList(MediaType.APPLICATION_JSON, MediaType.APPLICATION_OCTET_STREAM));
        restTemplate.getMessageConverters().add(converter);
        restTemplate.getMessageConverters().add(new StringHttpMessageConverter());
        return restTemplate;
    }

    public HttpHeaders getAuthHeader() {
        HttpHeaders headers = new HttpHeaders();
        headers.setContentType(MediaType.APPLICATION_JSON);
        // A null or empty token sends neither header; otherwise the same token goes out in both.
        if (authToken!=null && !authToken.isEmpty()) {
            headers.set("Authorization", "Bearer " + authToken);
            headers.set("X-AUTH-TOKEN",authToken);
        }
        // Asks the server to close the connection after each response.
        headers.set("Connection", "Close");
        return headers;
    }
}
