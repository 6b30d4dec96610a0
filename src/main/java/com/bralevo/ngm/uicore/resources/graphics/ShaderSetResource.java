/*
 * Loads a JSON shader set description, fetches every include and shader text it references as one
 * batch, and registers them with Shaders. Control runs from prepareResource to the JSON handler,
 * then collectResources for each section, then loadTexts and registerShaders, after which the
 * resource is marked ready. The includes and sources maps each hold one text DataResource per id,
 * and both are filled before the batch starts.
 */
package com.bralevo.ngm.uicore.resources.graphics;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.ngm.uicore.project.JMM;
import com.bralevo.ngm.uicore.project.Shaders;
import com.bralevo.ngm.uicore.resources.DataResource;
import com.bralevo.ngm.uicore.resources.LoadableResource;
import com.bralevo.ngm.uicore.resources.ResourcesBatch;
import com.bralevo.utils.collections.apache.CompositeCollection;
import com.bralevo.utils.concurrent.Handler;

import java.util.LinkedHashMap;
import java.util.Map;

public class ShaderSetResource extends LoadableResource {

    private JMObject<JMNode> config;
    /**
     * LinkedHashMap keeps insertion order, so ids are registered in the order collectResources
     * added them.
     */
    private Map<String, DataResource<?>> includes = new LinkedHashMap<>();
    private Map<String, DataResource<?>> sources = new LinkedHashMap<>();
    
    public ShaderSetResource(String url) {
        super(url);
    }
    
    @Override
    protected void prepareResource() {
        DataResource shaders = new DataResource<>(getSourceUrl(), DataResource.DataType.JSON);
        shaders.setDir(getDir());
        shaders.prepare(new Handler<LoadableResource>() {
            @Override
            public void handle(LoadableResource result) {
                if (!result.hasException()) {
                    config = ((DataResource) result).getJSON();
                    // The includes section is optional, while the shaders section is always read.
                    if (config.isObject("includes")) {
                        collectResources(JMM.toObject(config.get("includes")), includes);
                    }
                    collectResources(JMM.toObject(config.get("shaders")), sources);
                    loadTexts();
                } else {
                    ShaderSetResource.this.setException(result.getException());
                }
            }
        });
    }
    
    private void loadTexts() {
        ResourcesBatch batch = new ResourcesBatch() {
            @Override
            protected void finish() {
                // Includes are registered before shader texts, and all registration finishes
                // before setReady, so anything waiting on readiness finds the shaders already
                // registered.
                registerShaders();
                ShaderSetResource.this.setReady();
            }
        };
        // Both maps' values go into a single batch, so finish runs once, after every include and
        // shader text has been processed.
        batch.proceed(new CompositeCollection(includes.values(), sources.values()));
    }

    private void registerShaders() {
        for (String id : includes.keySet()) {
            Shaders.addInclude(id, includes.get(id).getText());
        }
        for (String id : sources.keySet()) {
            Shaders.setShaderText(id, sources.get(id).getText());
        }
    }

    private void collectResources(JMObject<JMNode> cfg, Map<String, DataResource<?>> targetMap) {
        for (String id : cfg.fields()) {
            DataResource<?> res = new DataResource<>(cfg.getString(id), DataResource.DataType.TEXT);
            // Each path listed in the JSON is resolved relative to this shader set's own location.
            res.setLocationRelativeTo(this);
            targetMap.put(id, res);
        }
    }

}
