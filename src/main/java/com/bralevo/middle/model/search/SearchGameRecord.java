package com.bralevo.middle.model.search;

import java.util.Date;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A game the player opened from search, with the time of the last such search.
 */
public class SearchGameRecord extends RealmObject {

    @PrimaryKey
    private String id;

    private Date lastSearchedDate;

    public SearchGameRecord() {
    }

    public SearchGameRecord(String id, Date lastSearchedDate) {
        this.id = id;
        this.lastSearchedDate = lastSearchedDate;
    }

    public String getId() {
        return id;
    }

    public Date getLastSearchedDate() {
        return lastSearchedDate;
    }
}
