/*
 * Holds a contact's name with two string lists, one of phone numbers and one of active statuses,
 * as a plain Serializable bean. Nothing here checks that the lists are non-null or that their
 * lengths match.
 */
package com.norroria.models;

import androidx.annotation.Keep;

import java.io.Serializable;
import java.util.List;

@Keep
public final class ContactBody implements Serializable {

    private String name;

    private List<String> phone_number;

    private List<String> active_status;

    public ContactBody() {
    }

    public final List<String> getActive_status() {
        return this.active_status;
    }

    public final String getName() {
        return this.name;
    }

    public final List<String> getPhone_number() {
        return this.phone_number;
    }

    public final void setActive_status(List<String> active_status) {
        this.active_status = active_status;
    }

    public final void setName(String name) {
        this.name = name;
    }

    public final void setPhone_number(List<String> phone_number) {
        this.phone_number = phone_number;
    }

    /**
     * Stores the caller's lists by reference, so later changes to those lists show through this
     * object. The no-arg constructor leaves every field null.
     */
    public ContactBody(String name, List<String> phone_number, List<String> active_status) {
        this.name = name;
        this.phone_number = phone_number;
        this.active_status = active_status;
    }
}
