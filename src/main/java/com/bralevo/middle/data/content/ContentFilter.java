/*
 * Declares filtering over FilteredItem values. There are synchronous forms for one item or a list,
 * reactive forms taking one item, a collection or an observable of collections, and a list form
 * that takes a caller-supplied Predicate.
 */
package com.bralevo.middle.data.content;

import com.bralevo.unified.commons.model.filter.FilteredItem;

import io.reactivex.Observable;

import java.util.Collection;
import java.util.List;

public interface ContentFilter {

    interface Predicate<T extends FilteredItem> {
        boolean call(T item);
    }

    class ItemNotAllowedException extends Exception {}

    <T extends FilteredItem> T filter(T item);

    <T extends FilteredItem> Observable<T> filterItem(final T item);

    <T extends FilteredItem> List<T> filterItems(List<T> items);

    <T extends FilteredItem> List<T> filterItems(List<T> items, Predicate<T> predicate);

    <T extends FilteredItem> Observable<List<T>> filter(Collection<T> items);

    <T extends FilteredItem> Observable<List<T>> filter(final Observable<Collection<T>> items);
}
