/*
 * Collects label texts around each "toggle_item" widget, for tests of selectable limits. It walks
 * the event manager's registered interaction listeners and keeps the ParentWidgets whose id is
 * "toggle_item". For each one it adds an entry with that id and its group id to the "results"
 * array. getAll and getByKeyword then read the Labeled siblings of that widget, the children of
 * its parent, and fill the entry according to the request.
 */
package com.bralevo.ngm.games.common.table.card.autotest;

import com.bralevo.jmnode.JMNode;
import com.bralevo.jmnode.nodes.JMArray;
import com.bralevo.jmnode.nodes.JMObject;
import com.bralevo.jmnode.nodes.basic.JMBasicArray;
import com.bralevo.jmnode.nodes.basic.JMBasicObject;
import com.bralevo.ngm.uicore.autotest.handlers.GetClickableItemsHandler;
import com.bralevo.ngm.uicore.events.manager.InteractionListener;
import com.bralevo.ngm.uicore.project.Events;
import com.bralevo.ngm.uicore.widget.ParentWidget;
import com.bralevo.ngm.uicore.widget.Widget;
import com.bralevo.ngm.uicore.widget.controls.Labeled;

public class GetSelectableLimitsHandler extends GetClickableItemsHandler{
    @Override
    public JMObject<JMNode> handleRequest(JMObject<JMNode> request) {
        JMObject<JMNode> result = new JMBasicObject<JMNode>();
        JMArray<JMObject> resultArray = new JMBasicArray<JMObject>();
        result.put("results", resultArray);
        // Only widgets registered as interaction listeners are seen, so a toggle item not
        // registered with the event manager is not reported.
        for (InteractionListener l : Events.getEventManager().getListeners()) {
            if (l instanceof ParentWidget) {
                ParentWidget w = (ParentWidget) l;
                if ("toggle_item".equals(w.getId())) {
                    JMObject<JMNode> widgetResult = new JMBasicObject<JMNode>();
                    widgetResult.put("widgetId", w.getId());
                    widgetResult.put("widgetGroup", w.getGroupId());

                    getAll(request, w, widgetResult);
                    getByKeyword(request, w, widgetResult);

                    resultArray.add(widgetResult);
                }
            }
        }
        return result;
    }

    /**
     * Request keys "0", "1", "2" and so on supply keywords and are read in order until the first
     * missing index, so a gap ends the scan: with "0" and "2" only "0" is used. For each keyword,
     * the texts of sibling Labeled widgets whose id contains it are joined into a string such as
     * "[5, 10, 25]" and stored under the keyword itself. No match gives "[]".
     */
    protected void getByKeyword(JMObject<JMNode> request, ParentWidget w, JMObject<JMNode> widgetResult) {
        for (int num = 0; ; num++) {//will run until no more parameters passed
            String paramName = num + "";
            if (!request.contains(paramName)) {
                break;
            }
            StringBuilder data = new StringBuilder("[");
            Boolean firstElement = true;
            for (Widget child : w.getParent().getChildren()) {
                if (child.getId().contains(request.getString(paramName)) && child instanceof Labeled) {
                    if (!firstElement) {
                        data.append(", ");
                    }
                    data.append(((Labeled) child).getText());
                    firstElement = false;
                }
            }
            data.append("]");
            widgetResult.put(request.getString(paramName), data.toString());
        }
    }

    /**
     * Runs only when "widgetSelector" is "getAll". Each sibling Labeled widget with non-empty text
     * is stored under "0", "1" and so on, counted over the texts kept, so skipped empty labels
     * leave no gaps.
     */
    protected void getAll(JMObject<JMNode> request, ParentWidget w, JMObject<JMNode> widgetResult) {
        if (request.contains("widgetSelector") && request.getString("widgetSelector").equals("getAll")) {
            int num = 0;
            for (Widget child : w.getParent().getChildren()) {
                if (child instanceof Labeled && !((Labeled) child).getText().isEmpty()) {
                    widgetResult.put(num++ + "", ((Labeled) child).getText());
                }
            }
        }
    }
}
