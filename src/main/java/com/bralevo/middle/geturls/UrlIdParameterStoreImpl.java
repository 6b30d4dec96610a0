package com.bralevo.middle.geturls;

import android.net.Uri;

import com.bralevo.middle.data.Repository;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Keeps extra query parameters per url id and merges them into urls. The map is synchronized, and
 * compound steps additionally lock on it.
 */
public final class UrlIdParameterStoreImpl implements UrlIdParameterStore
{
    /**
     * Object to store url parameters
     */
    private final Map<String, Map<String, String>> urlIdsParameterMap;
    /**
     * Repository to get UrlsConfig
     */
    private final Repository repository;

    public UrlIdParameterStoreImpl(final Repository repository)
    {
        this.repository = repository;
        urlIdsParameterMap = Collections.synchronizedMap(new HashMap<String, Map<String,String>>());
    }

    /**
     * Returns url with parameters added
     *
     * @param urlId the url id
     * @param url   the url to append parameters
     * @return the url with parameters in string representation
     */
    @Override
    public String processUrlId(final String urlId, final String url)
    {
        String result;
        // A url id with no stored parameters gets its url back unchanged.
        if (urlIdsParameterMap.containsKey(urlId))
        {
            result = applyUrlIdParameters(urlId, url);
        }
        else
        {
            result = url;
        }
        return result;
    }

    /**
     * Adds new parameters for the url id, and for its mapped url id, to the existing ones.
     *
     * @param urlId         the url id
     * @param parametersMap the parameters map (must not be null)
     */
    @Override
    public void addUrlIdParameters(final String urlId, final Map<String, String> parametersMap)
    {
        // Held across both additions so applyUrlIdParameters cannot read between them. Parameters
        // are also stored under the mapped id because GetUrlsImpl processes urls under the mapped
        // url type.
        synchronized (urlIdsParameterMap)
        {
            addUrlIdParametersInternal(urlId, parametersMap);
            if (repository.getUrlsConfig() != null && repository.getUrlsConfig().containsKey(urlId))
                addUrlIdParametersInternal(repository.getUrlsConfig().get(urlId), parametersMap);
        }
    }

    private void addUrlIdParametersInternal(String urlId, Map<String, String> parametersMap)
    {
        final Map<String, String> urlIdParameterMap;
        if (!urlIdsParameterMap.containsKey(urlId))
        {
            urlIdParameterMap = new HashMap<>();
            urlIdsParameterMap.put(urlId, urlIdParameterMap);
        }
        else
        {
            urlIdParameterMap = urlIdsParameterMap.get(urlId);
        }

        // Values for existing names are replaced; stored names absent from parametersMap are kept.
        for (Map.Entry<String, String> parameterToAdd : parametersMap.entrySet())
        {
            urlIdParameterMap.put(parameterToAdd.getKey(), parameterToAdd.getValue());
        }
    }

    /**
     * Clears the url parameters stored for the url id
     *
     * @param urlId the url id to be cleared
     */
    @Override
    public void clearUrlIdParameters(final String urlId)
    {
        synchronized (urlIdsParameterMap)
        {
            urlIdsParameterMap.remove(urlId);
        }
    }

    /**
     * Applies  parameters to the url based on the parameters
     * map and the map stored internally and returns a url.
     *
     * @param urlId  the given urlId
     * @param url the url to append parameters
     * @return string result
     */
    private String applyUrlIdParameters(String urlId, String url)
    {
        final Uri parsedUri = Uri.parse(url);

        // Existing query parameters are gathered first, and only the first value of a repeated
        // name survives. Stored parameters then override same-name ones. For example, "?a=1&b=2"
        // with stored {b=3, c=4} gives a=1, b=3, c=4, in HashMap iteration order rather than the
        // original order.
        Map<String, String> extraParams = new HashMap<>();

        for (String queryParam : parsedUri.getQueryParameterNames())
        {
            extraParams.put(queryParam, parsedUri.getQueryParameter(queryParam));
        }

        Uri.Builder resultUrlBuilder = parsedUri.buildUpon();
        resultUrlBuilder.clearQuery();

        // Locked so add or clear cannot change the stored map while it is read.
        synchronized (urlIdsParameterMap)
        {
            final Map<String, String> storedParameters = urlIdsParameterMap.get(urlId);
            if (storedParameters == null)
            {
                return url;
            }
            for (Map.Entry<String, String> urlIdParameter : storedParameters.entrySet())
            {
                extraParams.put(urlIdParameter.getKey(), urlIdParameter.getValue());
            }
            for (Map.Entry<String, String> extraParam : extraParams.entrySet())
            {
                resultUrlBuilder.appendQueryParameter(extraParam.getKey(), extraParam.getValue());
            }
        }

        return resultUrlBuilder.build().toString();
    }
}
