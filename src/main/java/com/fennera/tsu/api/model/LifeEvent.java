/*
 * Only type and active can be read through getters. employer, school, major and title have no
 * accessors and reach the screen only through the Gson form.
 */
package com.fennera.tsu.api.model;

/**
 * One entry of a user's about page: "work" (employer), "education" (school, major) or
 * "other_event" (title). The about list is built from its Gson form, so the field names are the
 * keys AboutAdapter reads.
 */
public class LifeEvent {

    private String type;
    private boolean active;
    private String employer;
    private String school;
    private String major;
    private String title;

    public String getType() { return type; }

    public boolean isActive() { return active; }
}
