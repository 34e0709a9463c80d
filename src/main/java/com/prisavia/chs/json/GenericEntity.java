package com.prisavia.chs.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Root of the JSON entities: the server's id, JSON property "id". The id is boxed, so a new or
 * unknown entity has a null id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GenericEntity {
    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }
}
