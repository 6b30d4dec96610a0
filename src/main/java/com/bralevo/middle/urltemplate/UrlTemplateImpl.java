/*
 * Expands placeholders in an http or https URL by splitting it into authority, path segments and
 * query parameters, resolving each part through UrlTagHandler methods and reassembling the pieces
 * into one string. At construction every tag annotation on UrlTagHandler is read into a map from
 * tag to method; each processUrl call then picks a handler for the URL id, finds a tag per segment
 * or parameter and calls the mapped method reflectively. The three resolved parts are joined with
 * Single.zip, the work is subscribed on the io scheduler and the result is delivered on the
 * Android main thread. A part with no matching tag, or whose lookup fails, keeps its original
 * text.
 */
package com.bralevo.middle.urltemplate;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Pair;

import com.bralevo.middle.MiddleLayer;
import com.bralevo.middle.model.config.UrlsConfig;
import com.bralevo.unified.commons.UrlType;
import com.bralevo.unified.utils.Logger;

import io.reactivex.Observable;
import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.functions.Function3;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.PatternSyntaxException;

public class UrlTemplateImpl implements UrlTemplate {

    private final Context context;
    private final MiddleLayer middleLayer;
    /**
     * The only authority placeholder recognised; it is also the text passed to findTagByParameter
     * to locate the domain tag.
     */
    private final String DOMAIN_PLACEHOLDER = "{domain}";

    /**
     * Filled once by init from the constructor and only read afterwards; a method appears under
     * every tag name it carries.
     */
    private Map<UrlTag, Method> handlerMethods = new HashMap<>();

    public UrlTemplateImpl(Context context, MiddleLayer middleLayer) {
        this.context = context;
        this.middleLayer = middleLayer;
        // Must run before any processUrl call, since every tag lookup reads handlerMethods.
        init();
    }

    /**
     * URL for particular {@param urlId} may require processing, e.g. its various query parameters may contain placeholders.
     * These are pre-defined placeholders, like {token} or {deviceModel}, and each placeholder is matched to some method, that
     * can fetch actual value for {urlId} and return it as Single.
     * Processed URL is returned.
     */
    @Override
    public Single<String> processUrl(String urlId, String url, Map<String, String> extraPlaceholders) {
        Single<String> result;

        // Anything not starting with http in any letter case is returned untouched and emitted on
        // the subscriber's thread; https also passes this test and is expanded.
        if (url != null && !url.toLowerCase().startsWith("http")) {
            result = Single.just(url);
        } else {
            // A pipe right after a closing bracket becomes an ampersand, so a value like a=[x]|b=y
            // parses as two query parameters a and b instead of one.
            String replaced = url != null ? url.replace("]|", "]&") : url;
            Uri patternUrl = Uri.parse(replaced);

            final UrlTagHandler handler;

            // The id configured for the IMS JSON URL type is compared case-insensitively with
            // urlId to pick the handler variant; both variants receive the extra placeholders.
            String jsonConfigUrlId = getUrlMapping(UrlType.IMS_URL_JSON.id());
            if (jsonConfigUrlId.equalsIgnoreCase(urlId)) {
                handler = new ExternalJsonAwareTagHandler(context, middleLayer, extraPlaceholders);
            } else {
                handler = new UrlTagHandlerImpl(context, middleLayer, extraPlaceholders);
            }

            // zip waits for authority, path and query and passes them in this order to the
            // Function3 below; an error in any part fails the whole result.
            result = Single.zip(

                    //authority
                    Single.just(patternUrl.getAuthority())
                            .flatMap(new Function<String, Single<String>>() {
                                @Override
                                public Single<String> apply(String s) {
                                    Single<String> authorityReplacement;

                                    // Without the placeholder an empty string is emitted, which
                                    // the next step reads as keeping the authority unchanged.
                                    if (!patternUrl.getAuthority().contains(DOMAIN_PLACEHOLDER)) {
                                        authorityReplacement = Single.just("");
                                    } else {
                                        UrlTag tag = findTagByParameter(DOMAIN_PLACEHOLDER);
                                        authorityReplacement = valueForUrlTag(handler, tag, DOMAIN_PLACEHOLDER);
                                    }
                                    return authorityReplacement;
                                }
                            })
                            .map(new Function<String, String>() {
                                @Override
                                public String apply(String domain) {
                                    // An empty handler value for the domain also lands here,
                                    // leaving the authority as parsed with the placeholder text
                                    // still in it.
                                    if (!TextUtils.isEmpty(domain)) {
                                        return patternUrl.getAuthority().replace(DOMAIN_PLACEHOLDER, domain);
                                    } else {
                                        return patternUrl.getAuthority();
                                    }
                                }
                            })
                    ,

                    //path
                    Observable.fromIterable(patternUrl.getPathSegments())
                            .flatMap(new Function<String, Observable<String>>() {
                                @Override
                                public Observable<String> apply(String pathSegment) {
                                    // getPathSegments yields decoded segments, so the fallback is
                                    // re-encoded; a segment with no path-variable tag comes back
                                    // encoded, e.g. a b becomes a%20b.
                                    UrlTag tag = findTag(patternUrl, pathSegment, true);
                                    return valueForUrlTag(handler, tag, Uri.encode(pathSegment)).toObservable();
                                }
                            })
                            .toList()
                            .map(new Function<List<String>, Uri.Builder>() {
                                @Override
                                public Uri.Builder apply(List<String> pathSegments) {
                                    Uri.Builder builder = new Uri.Builder();
                                    // Scheme and authority here are the parsed ones; the combiner
                                    // later overwrites the authority with the domain-resolved
                                    // value.
                                    builder.scheme(patternUrl.getScheme());
                                    builder.encodedAuthority(patternUrl.getAuthority());
                                    for (String segment : pathSegments) {
                                        builder.appendEncodedPath(segment);
                                    }

                                    // if url ends with '/' but getPathSegments() does not include
                                    // empty last segment, the closing '/' is added here
                                    if (patternUrl.getPath().endsWith("/")) {
                                        builder.appendEncodedPath("");
                                    }

                                    return builder;
                                }
                            })

                    ,


                    // params
                    Observable.fromIterable(patternUrl.getQueryParameterNames())
                            .flatMap(new Function<String, Observable<Pair<String, String>>>() {
                                @Override
                                public Observable<Pair<String, String>> apply(final String paramName) {

                                    // Query tags are tested against the parameter's value, not its
                                    // name, so for token={token} it is the text {token} that must
                                    // match.
                                    UrlTag tag = findTag(patternUrl, paramName, false);
                                    // Only the first value of a repeated name is read, and
                                    // getQueryParameterNames lists each name once, so repeated
                                    // parameters collapse to one.
                                    String queryParameter = patternUrl.getQueryParameter(paramName);
                                    return valueForUrlTag(handler, tag, queryParameter)
                                            .map(new Function<String, Pair<String, String>>() {
                                                @Override
                                                public Pair<String, String> apply(String replacedValue) {
                                                    return new Pair<>(paramName, replacedValue);
                                                }
                                            })
                                            .toObservable();
                                }
                            })
                            .toList()
                            .map(new Function<List<Pair<String, String>>, Uri>() {
                                @Override
                                public Uri apply(List<Pair<String, String>> pairs) {
                                    Uri.Builder queryBuilder = new Uri.Builder();
                                    for (Pair<String,String> pair : pairs) {
                                        // appendQueryParameter encodes both name and value, so
                                        // handler values are expected unencoded.
                                        queryBuilder.appendQueryParameter(pair.first, pair.second);
                                    }
                                    return queryBuilder.build();
                                }
                            })
                    ,

                    new Function3<String, Uri.Builder, Uri, String>() {
                        @Override
                        public String apply(String authority, Uri.Builder pathBuilder, Uri query) {
                            // The resolved authority replaces the one set on the path builder, and
                            // the fragment is copied unchanged from the parsed URL.
                            Uri uri = pathBuilder.encodedAuthority(authority)
                                    .encodedQuery(query.getEncodedQuery())
                                    .encodedFragment(patternUrl.getEncodedFragment())
                                    .build();
                            return uri.toString();
                        }
                    }

            )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            ;
        }

        return result;
    }

    /**
     * Methods with a single UrlTagAnnotation and methods with a UrlTags group are both registered;
     * a method carrying both gets every tag.
     */
    private void init() {
        for (Method m : UrlTagHandler.class.getDeclaredMethods()) {
            UrlTagAnnotation urlTagAnnotation = m.getAnnotation(UrlTagAnnotation.class);
            if (urlTagAnnotation != null) {
                UrlTag tag = new UrlTag(urlTagAnnotation.value(), urlTagAnnotation.isAsync(), urlTagAnnotation.isPathVariable());
                handlerMethods.put(tag, m);
            }
            UrlTags urlTagsAnnotation = m.getAnnotation(UrlTags.class);
            if (urlTagsAnnotation != null) {
                for (UrlTagAnnotation tagAnnotation : urlTagsAnnotation.value()) {
                    UrlTag tag = new UrlTag(tagAnnotation.value(), tagAnnotation.isAsync(), tagAnnotation.isPathVariable());
                    handlerMethods.put(tag, m);
                }
            }
        }
    }

    /**
     * Returns the configured alias for urlId when the urls config has one, otherwise urlId itself,
     * including when the config is null.
     */
    private String getUrlMapping(String urlId) {
        UrlsConfig urlsConfig = middleLayer.getRepository().getUrlsConfig();

        if (urlsConfig != null && urlsConfig.containsKey(urlId)) {
            urlId = urlsConfig.get(urlId);
        }

        return urlId;
    }

    /**
     * Falls back to a Single of defaultValue when there is no tag, no mapped method or a
     * reflection failure, and errors emitted by a handler's Single are also turned into
     * defaultValue.
     */
    private Single<String> valueForUrlTag(UrlTagHandler tagHandler, UrlTag urlTag, final String defaultValue) {
        Single<String> result = Single.just(defaultValue);
        if (urlTag != null) {
            Method method = handlerMethods.get(urlTag);
            if (method != null) {
                try {

                    Function<Throwable, String> retunDefaultOnError = new Function<Throwable, String>() {
                        @Override
                        public String apply(Throwable throwable) {
                            return defaultValue;
                        }
                    };

                    // Async methods return a Single that is used as-is; sync methods run right
                    // here inside the calling flatMap and their String is wrapped.
                    if (urlTag.isAsync()) {
                        result = ((Single)method.invoke(tagHandler)).onErrorReturn(retunDefaultOnError);
                    } else{
                        result = Single.just((String)method.invoke(tagHandler)).onErrorReturn(retunDefaultOnError);
                    }

                } catch (IllegalAccessException e) {
                    // The failure is only logged and result keeps the default value set above.
                    Logger.e(e);
                } catch (InvocationTargetException e) {
                    Logger.e(e);
                }
            }
        }
        return result;
    }

    /**
     * Returns the one tag of the requested kind that matches: path tags test the segment text,
     * query tags test the parameter's value.
     */
    private UrlTag findTag(Uri uri, String paramName, boolean forPathVariable) {
        UrlTag tag = null;
        for (UrlTag urlTag : handlerMethods.keySet()) {
            if (forPathVariable != urlTag.isPathVariable()) {
                continue;
            }
            String value = urlTag.isPathVariable() ? paramName : uri.getQueryParameter(paramName);
            if (urlTag.matches(value)) {
                if (tag == null) {
                    tag = urlTag;
                } else {
                    // Because findTag runs inside a flatMap function, this exception reaches the
                    // subscriber as an error of the whole processUrl Single.
                    throw new RuntimeException("More than one urlTag for placeholder");
                }
            }
        }
        return tag;
    }

    /**
     * Unlike findTag, this ignores the path-variable flag and tests paramName itself against every
     * tag; a PatternSyntaxException from one tag is logged and that tag is skipped.
     */
    private UrlTag findTagByParameter(String paramName){
        UrlTag tag = null;
        for (UrlTag urlTag : handlerMethods.keySet()) {
            try {
                if (urlTag.matches(paramName)) {
                    if (tag == null) {
                        tag = urlTag;
                    } else {
                        throw new RuntimeException("More than one urlTag for placeholder");
                    }
                }
            } catch (PatternSyntaxException syntaxException) {
                //report exception
                Logger.e(syntaxException);
            }
        }
        return tag;
    }
}
