package com.lorvoria.editlive.custom;

import com.lorvoria.editlive.common.CustomViewInfo;
import com.lorvoria.editlive.java2.editor.DocumentParser;
import com.lorvoria.editlive.view.ViewAnnotation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.swing.text.html.HTML;

/**
 * Holds the custom views registered per tag, the view for unregistered custom tags and the view
 * annotations registered per tag name.
 */
public final class CustomTagController {
    /**
     * LinkedHashMap keeps registration order for callers that iterate the views.
     */
    private final Map<HTML.Tag, CustomViewInfo> customViews = new LinkedHashMap<HTML.Tag, CustomViewInfo>();
    /**
     * Keyed by the lower-cased tag name; both methods that touch it hold this object's lock.
     */
    private final Map<String, List<CustomViewInfo>> annotations = new HashMap<String, List<CustomViewInfo>>();
    private Class<?> unregisteredTagView;
    private Object unregisteredTagData;

    /** The tag object the parser gives elements of that name (one object per name), read like SPAN from now on. */
    public HTML.Tag getDeclaredCustomTag(final String name) {
        final HTML.Tag tag = app.editor.CustomHtmlTag.tagFor(name);
        // Runs on every call; the tag's own string, not the given name, is what gets declared.
        DocumentParser.declareLike("span", tag.toString());
        return tag;
    }

    /** The registered custom views by tag, in registration order. */
    public Map<HTML.Tag, CustomViewInfo> getCustomViews() {
        return customViews;
    }

    /** The view class for custom tags nobody registered, or null for the placeholder image. */
    public Class<?> getUnregisteredCustomTagView() {
        return unregisteredTagView;
    }

    public Object getUnregisteredCustomTagExtraData() {
        return unregisteredTagData;
    }

    /**
     * Adds an annotation for every view of the tag; views already shown pick it up when they next
     * read their attributes.
     */
    public synchronized void registerViewAnnotation(final String tag, final Class<? extends ViewAnnotation> annotationClass, final Object argument) {
        // Lower-cased so a lookup with any case of the tag name finds it.
        final String key = tag.toLowerCase();
        List<CustomViewInfo> list = annotations.get(key);
        if (list == null) {
            list = new ArrayList<CustomViewInfo>();
            annotations.put(key, list);
        }
        // Duplicates are not checked: registering the same class twice adds it twice.
        list.add(new CustomViewInfo(annotationClass, argument, 0, 0));
    }

    /** The annotations registered for the tag name so far, in registration order; null for none. */
    public synchronized List<CustomViewInfo> getViewAnnotationsForTag(final String tag) {
        final List<CustomViewInfo> list = tag == null ? null : annotations.get(tag.toLowerCase());
        // A copy, so callers can iterate it while more are registered; null, not an empty list,
        // when none are.
        return list == null ? null : Collections.unmodifiableList(new ArrayList<CustomViewInfo>(list));
    }
}
