/*
 * Stand-in for the game engine (headless, no drawing): a text or JSON file, read through Resources.loadText.
 */
package com.bralevo.ngm.uicore.resources;

import com.bralevo.exceptions.DataException;
import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.ngm.uicore.project.JMM;
import com.bralevo.ngm.uicore.project.Resources;
import com.bralevo.utils.concurrent.Callback;

public class DataResource<T> extends LoadableResource {

    public enum DataType {
        TEXT, JSON
    }

    private final DataType type;
    private String text;
    private JMObject<JMNode> json;

    public DataResource(String url, DataType type) {
        super(url);
        this.type = type;
    }

    public DataType getType() {
        return type;
    }

    @Override
    protected void prepareResource() {
        Resources.loadText(getSourceUrl(), new Callback<String>() {
            @Override
            public void onSuccess(String result) {
                text = result;
                if (type == DataType.JSON) {
                    json = JMM.parse(result);
                    if (json == null) {
                        setException(new DataException("Not a JSON object: " + getSourceUrl()));
                        return;
                    }
                }
                setReady();
            }

            @Override
            public void onFailure(Throwable cause) {
                setException(cause);
            }
        });
    }

    public String getText() {
        return text;
    }

    @SuppressWarnings("unchecked")
    public <J extends JMObject<JMNode>> J getJSON() {
        return (J) json;
    }

    @SuppressWarnings("unchecked")
    public T getData() {
        return (T) (type == DataType.JSON ? json : text);
    }
}
